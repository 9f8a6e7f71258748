/*
 * Draws the connecting lines of a family tree behind the item views of a RecyclerView, and swaps
 * in an empty view when the adapter has no items. Node positions come from a TreeLayout given
 * through setTreeLayout. paintEdges walks the tree from the root, shifts each node's bounds by the
 * scroll offsets dx and dy, and draws parent-to-child connectors and spouse markers. Every line
 * goes through getPaintablePoints, which clips it to the visible window last set with
 * updateVisibleWindowBoundaries, so callers should update both the offsets and that window before
 * a redraw. An AdapterDataObserver keeps the empty view in step with the item count.
 */
package com.belnovan.fb.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belnovan.fb.model.FamilyTreeNode;
import com.belnovan.fb.org.abego.treelayout.Rectangle2D;
import com.belnovan.fb.org.abego.treelayout.TreeForTreeLayout;
import com.belnovan.fb.org.abego.treelayout.TreeLayout;

import java.util.ArrayList;
import java.util.Arrays;

import dimens.DrawDimens;

public class TreeRecyclerView extends EmptyRecyclerView {

    /**
     * Extra horizontal shift applied to a child's marriage line and markers, and to the bar's end
     * when a node has one child; resetInstanceVariables puts it back to 0.
     */
    private  int initialMarriageLineOffset =0 ;
    private int initialChildLineOffset =-20;

    private TreeLayout<FamilyTreeNode> treeLayout;

    /**
     * Scroll offsets added to every layout coordinate before drawing; updateDxDy accumulates into
     * them and resetInstanceVariables restores -20 and 0.
     */
    private int dx=-20;
    private int dy=0;

    /**
     * Visible window in the same shifted coordinates as the drawn points; getPaintablePoints and
     * isDrawableCircleCenter test against it, and all four stay 0 until
     * updateVisibleWindowBoundaries is called.
     */
    private int visibleWindowLeftXVal;
    private int visibleWindowRightXVal;
    private int visibleWindowTopYVal;
    private int visibleWindowBottomYVal;

    private Paint mPaint;

    public TreeRecyclerView(Context context) {
        super(context);
        init(null, 0);


        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(5);

        mPaint.setColor(Color.WHITE);
    }

    public void setTreeLayout(TreeLayout<FamilyTreeNode> treeLayout) {
        this.treeLayout = treeLayout;
    }

    public TreeLayout<FamilyTreeNode> getTreeLayout() {
        return treeLayout;
    }

    private View emptyView;
    /**
     * Inserts, removes and full changes re-check whether the empty view should show; moves and
     * in-place range changes are not overridden here.
     */
    private final RecyclerView.AdapterDataObserver observer =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    checkIfEmpty();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    checkIfEmpty();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    checkIfEmpty();
                }
            };

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer is detached from the outgoing adapter first, so that adapter's later
        // changes no longer toggle this view's visibility.
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        // Runs at once so visibility matches the new adapter's current count; with a null adapter
        // nothing changes.
        checkIfEmpty();
    }

    @Override
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * Shows exactly one of the two views: the empty view when the adapter has zero items, this
     * list otherwise. Nothing happens until both an empty view and an adapter are set.
     */
    @Override
    void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }



    public TreeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);


        setWillNotDraw(false);
        init(attrs, 0);
    }

    public TreeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Lines are drawn before the children, so the item views paint over them where they overlap.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawLines(canvas);
        super.dispatchDraw(canvas);
    }

    public void drawLines(Canvas canvas) {
        if(treeLayout == null){
            // no tree layout set yet, hence just return.
            return;
        }
        // Drawing starts at the root, and paintEdges recurses through every non-leaf node below
        // it.
        paintEdges(canvas, getTree().getRoot());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Whenever focus window sets, we need to draw lines.
        if(hasWindowFocus){
            invalidate();
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        //whenever the view is being attached, we need to re-draw the lines.
        invalidate();
    }

    /**
     * Restores the offsets to the same values the field initializers give; the visible window
     * bounds are left as they are.
     */
    public void resetInstanceVariables(){
        initialMarriageLineOffset =0 ;
        initialChildLineOffset =-20;

        dx=-20;
        dy=0;


    }

    /**
     * Draws the lines for one node, then recurses into its children, covering the subtree in
     * pre-order. A new Paint is made per call, and its colour is switched for the pink and blue
     * markers and set back to grey before any further line uses it.
     */
    private void paintEdges(Canvas canvas, FamilyTreeNode treeNode){
        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setColor(Color.rgb(96,96,96));
        tPaint.setStrokeWidth(3);
        tPaint.setStyle(Paint.Style.STROKE);
        Rectangle2D.Double nodeBounds = getBoundsOfNode(treeNode);

        double parentX=0, parentY=0 ;
        // The parent point is the node's centre shifted by the scroll offsets; the riser from the
        // children's bar ends here.
        parentX = nodeBounds.getCenterX() + dx;
        parentY = nodeBounds.getCenterY() + dy;

        // For a node with spouses, a horizontal line is centred on it and spans its width less the
        // spouse gap: with width 200 and spouseGap 40 it runs from centre-80 to centre+80.
        if(treeNode.getSpouses().size()>0) {
            //now paint horizontal lines if any spouse exists;
            int[] points = getPaintablePoints((int) nodeBounds.getCenterX() + dx - ((int) nodeBounds.getWidth() - DrawDimens.spouseGap) / 2, (int) nodeBounds.getCenterY() + dy, (int) nodeBounds.getCenterX() + dx + ((int) nodeBounds.getWidth() - DrawDimens.spouseGap) / 2, (int) nodeBounds.getCenterY() + dy);

            if(points != null){
                canvas.drawLine(points[0], points[1], points[2], points[3], tPaint);
            }

            //now draw male, female nodes. ;
            tPaint.setColor(Color.rgb(255,175,175));
            int centerX, centerY;
            // Two circles of radius 10 sit 5 pixels either side of the centre, pink on the left
            // and blue on the right, so they overlap in the middle.
            centerX = (int) nodeBounds.getCenterX() + dx - 5;
            centerY = (int) nodeBounds.getCenterY() + dy;

            // The circle is drawn when any of its four extreme points lies in the visible window.
            if(isDrawableCircleCenter(centerX, centerY)){
                canvas.drawCircle(centerX, centerY, 10, tPaint);
            }



            tPaint.setColor(Color.BLUE);
            centerX = (int) nodeBounds.getCenterX() + dx + 5;
            centerY = (int) nodeBounds.getCenterY() + dy;
            if(isDrawableCircleCenter(centerX, centerY)){
                canvas.drawCircle(centerX, centerY, 10, tPaint);
            }

            tPaint.setColor(Color.rgb(96,96,96));




        }


        if(!getTree().isLeaf(treeNode)){
            //let's paint all the lines to branch out the children ;

            ArrayList<FamilyTreeNode> children =  new ArrayList<>();
            // Children are copied into a list because the tree gives only an Iterable, while the
            // loop below needs indexing and a count.
            for(FamilyTreeNode child: getChildren(treeNode)){
                children.add(child);
            }


            // Holds the x where each child's drop line meets the bar, before the scroll offset is
            // added; sorting it later yields the bar's ends.
            int[] childrenXCoordinates = new int[children.size()];
            for(int i=0;i<children.size();i++){
                Rectangle2D.Double childNodeBounds = getBoundsOfNode(children.get(i));

                childrenXCoordinates[i] = (int) (childNodeBounds.getCenterX());
                if(children.get(i).getSpouses().size()>0){
                    // For a child with spouses, the drop point is left of centre by (width +
                    // spouseGap)/4, which equals getX() + (width - spouseGap)/4 as used for the
                    // line below: with x 100, width 200 and gap 40, both give 140 against a centre
                    // of 200. The line rises from the child's centre to half a level gap above its
                    // top.
                    childrenXCoordinates[i] = (int) childNodeBounds.getCenterX() - ((int) childNodeBounds.getWidth() + DrawDimens.spouseGap) / 4;
                    //draw line from center to child.
                    int[] points = getPaintablePoints((int) childNodeBounds.getX() + dx + ((int) childNodeBounds.getWidth() - DrawDimens.spouseGap) /4, (int) childNodeBounds.getCenterY() + dy, (int) childNodeBounds.getX() + dx + ((int) childNodeBounds.getWidth() - DrawDimens.spouseGap) / 4, (int) (childNodeBounds.getCenterY() + (dy) - childNodeBounds.getHeight()/2 - DrawDimens.levelGap/2));

                    if(points != null){
                        canvas.drawLine(points[0], points[1], points[2], points[3], tPaint);
                    }

                    // A marriage line of spouseGap length is centred on the child, shifted by
                    // initialMarriageLineOffset, and carries the same pair of markers as the
                    // parent.
                    int[] points2 = getPaintablePoints((int) childNodeBounds.getCenterX() + initialMarriageLineOffset + dx - DrawDimens.spouseGap/2, (int) childNodeBounds.getCenterY() + dy, (int) childNodeBounds.getCenterX() + initialMarriageLineOffset + dx + DrawDimens.spouseGap/2, (int) childNodeBounds.getCenterY() + dy);

                    if(points2 != null){
                        canvas.drawLine(points2[0], points2[1], points2[2], points2[3], tPaint);
                    }
                    //now draw male, female nodes. ;
                    tPaint.setColor(Color.rgb(255,175,175));
                    int centerX, centerY;
                    centerX = (int) childNodeBounds.getCenterX() + initialMarriageLineOffset + dx - 5;
                    centerY = (int) childNodeBounds.getCenterY() + dy;
                    if(isDrawableCircleCenter(centerX, centerY)){
                        canvas.drawCircle(centerX, centerY, 10, tPaint);
                    }

                    tPaint.setColor(Color.BLUE);
                    centerX = (int) childNodeBounds.getCenterX() + initialMarriageLineOffset + dx + 5;
                    centerY = (int) childNodeBounds.getCenterY() + dy;
                    if(isDrawableCircleCenter(centerX, centerY)){
                        canvas.drawCircle(centerX, centerY, 10, tPaint);
                    }

                    tPaint.setColor(Color.rgb(96,96,96));

                }
                else{

                    // A child without spouses gets its drop line at its centre, from the centre up
                    // to half a level gap above its top.
                    int[] points = getPaintablePoints((int) childNodeBounds.getCenterX() + dx, (int) childNodeBounds.getCenterY() + dy, (int) childNodeBounds.getCenterX() + dx, (int) (childNodeBounds.getCenterY() + (dy) - childNodeBounds.getHeight()/2 - DrawDimens.levelGap/2));

                    if(points != null){
                        canvas.drawLine(points[0], points[1], points[2], points[3], tPaint);
                    }
                }

            }
            // After sorting, the first and last entries are the leftmost and rightmost drop
            // points, whatever order the tree lists the children in.
            Arrays.sort(childrenXCoordinates);
            int leftX = childrenXCoordinates[0]; //0th element is left most.
            int rightX = childrenXCoordinates[children.size() -1]; //last element is right most.

            Rectangle2D.Double leftMostChild= getBoundsOfNode(children.get(0));
            Rectangle2D.Double rightMostChild= getBoundsOfNode(children.get(children.size() -1));


            // The bar's heights come from the first and last children in list order. The bar is
            // drawn only when the two are equal, because getPaintablePoints returns null for a
            // line that is neither horizontal nor vertical.
            int leftMostChildYCoordinate = (int) (leftMostChild.getCenterY() + (dy) - leftMostChild.getHeight()/2 - DrawDimens.levelGap/2);
            int rightMostChildYCoordinate = (int) (rightMostChild.getCenterY() + (dy) - rightMostChild.getHeight()/2 - DrawDimens.levelGap/2);


            //draw horizontal lines connecting both the endcaps.
            if(children.size() == 1){
                // With one child and the offset at 0, the bar runs from its drop point to its
                // centre: a child with spouses (width 200, gap 40) gets a 60-pixel bar, and one
                // without spouses gets a zero-length one.
                rightX = (int) leftMostChild.getCenterX() + initialMarriageLineOffset;


            }


                // dx is added here because the stored x values and the single-child end are
                // unshifted.
                int[] points = getPaintablePoints(leftX+dx, leftMostChildYCoordinate, rightX+dx, rightMostChildYCoordinate);
                if(points != null){
                    canvas.drawLine(points[0], points[1], points[2], points[3], tPaint);
                }



            //now draw line from end caps joint to parent node.
            int[] points1 = getPaintablePoints((int) (parentX), leftMostChildYCoordinate, (int) (parentX), (int) (parentY));
            // The riser joins the bar's height to the parent's centre at parentX, which already
            // includes dx.
            if(points1 != null){
                canvas.drawLine(points1[0], points1[1], points1[2], points1[3], tPaint);
            }

            // Leaves end the recursion because the isLeaf check skips this whole block for them.
            for(FamilyTreeNode child: getChildren(treeNode)){
                paintEdges(canvas, child);
            }

        }

    }

    /**
     * Coordinates from the layout's bounds map are in layout space, without dx or dy.
     */
    private Rectangle2D.Double getBoundsOfNode(FamilyTreeNode node) {
        return treeLayout.getNodeBounds().get(node);
    }
    private Iterable<FamilyTreeNode> getChildren(final FamilyTreeNode node) {
        return getTree().getChildren(node);
    }
    private TreeForTreeLayout<FamilyTreeNode> getTree(){
        return (treeLayout.getTree());
    }

    /**
     * Exact int comparison; a zero-length line passes both this and the vertical test and is
     * handled as horizontal.
     */
    private boolean isLineHorizontal(int x1, int y1, int x2, int y2){
        if(y1==y2)
            return true;
        else
            return false;
    }

    private boolean isLineVertical(int x1, int y1, int x2, int y2){
        if(x1==x2)
            return true;
        return false;
    }

    /** function checks for both the points, if they are on affected area or not.
     * if both are on affect area, we skip the line drawing.
     * else if horizontal lines, function determines horizontal coordinates, which fall into affected area,
     * minimize their value.
     * else if vertical it will do similar operation.
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return the clipped line as {x1, y1, x2, y2}, or null if nothing is to be drawn
     */
    private int[] getPaintablePoints(int x1, int y1, int x2, int y2){
        // If both ends lie on any of the four lines through the window's edges, nothing is drawn;
        // for example, a horizontal line whose y equals the window top is dropped.
        if(isPointOnBoundaryVisibleWindow(x1,y1) && isPointOnBoundaryVisibleWindow(x2,y2)){
            return null;
        }
        else if(isLineHorizontal(x1, y1, x2, y2)){
            // Horizontal case: an end outside the window is clamped to the left or right edge
            // according to the line's direction. With a window from 0 to 1000 and a line from
            // (500,100) to (1500,100), the result is (500,100)-(1000,100).
            if(isPointWithinVisibleWindow(x1, y1)){
                if(isPointWithinVisibleWindow(x2, y2)){
                    return new int[]{x1, y1, x2, y2};
                } else{
                    if(x1 == visibleWindowRightXVal)
                        return null;
                    return new int[]{x1, y1, ((x2 <= x1) ? visibleWindowLeftXVal: visibleWindowRightXVal), y2};
                }

            } else if(isPointWithinVisibleWindow(x2, y2)){
                // here point 1 is not with in the display window coordinates.

                if(x2 == visibleWindowLeftXVal)
                    return null;
                return new int[]{((x2 <= x1) ? visibleWindowRightXVal: visibleWindowLeftXVal), y1, x2, y2};
            }

            else if(y1 >= visibleWindowTopYVal && y1<=visibleWindowBottomYVal){
                // this means, a horizontal line is passing within the borders of affected area and visible area.
                // but points lie outside screen.
                if(x1 <= visibleWindowLeftXVal && x2 >= visibleWindowRightXVal){
                    // Both ends outside: the line is kept only when x1 is at or left of the left
                    // edge and x2 is at or right of the right edge, and then it spans the full
                    // window width.
                    return new int[]{visibleWindowLeftXVal, y1, visibleWindowRightXVal, y2};
                }
            }
        }
        else if(isLineVertical(x1, y1, x2, y2)){
            // The vertical case mirrors the horizontal one, clamping y to the top or bottom edge.
            if(isPointWithinVisibleWindow(x1, y1)){
                if(isPointWithinVisibleWindow(x2, y2)){
                    return new int[]{x1, y1, x2, y2};
                }
                else{
                    if(y1 == visibleWindowBottomYVal)
                        return null;
                    return new int[]{x1, y1, x2, ((y1 > y2) ? visibleWindowTopYVal: visibleWindowBottomYVal)};
                }

            }else if(isPointWithinVisibleWindow(x2, y2)){
                //y1 is not with in the affect Area.
                if(y2 == visibleWindowTopYVal)
                    return null;
                return new int[]{x1, ((y1 >= y2) ? visibleWindowBottomYVal: visibleWindowTopYVal), x2, y2};
            }

            else if(x1 >= visibleWindowLeftXVal && x1 <=visibleWindowRightXVal){
                // this means, a vertical line is passing within the borders of affected area and visible area.
                // but points lie outside screen.
                if(y1<= visibleWindowTopYVal && y2>= visibleWindowBottomYVal){
                    // As in the horizontal case, the line must run from at or above the top to at
                    // or below the bottom, and then it covers the full window height.
                    return new int[]{x1, visibleWindowTopYVal, x2, visibleWindowBottomYVal};
                }
            }
        }
        // Lines wholly outside, lines only partly crossing with both ends out, and slanted lines
        // all end here with null, which callers take as nothing to draw.
        return null;
    }


    /**
     * Edges are inclusive, so a point on the boundary counts as inside.
     */
    private boolean isPointWithinVisibleWindow(int x1, int y1){
        if((x1 >=visibleWindowLeftXVal && x1<=visibleWindowRightXVal) && (y1 >=visibleWindowTopYVal && y1<=visibleWindowBottomYVal))
            return true;
        else
            return false;
    }

    /**
     * True when the point lies on any of the four lines through the window's edges, even far
     * outside the window itself.
     */
    private boolean isPointOnBoundaryVisibleWindow(int x1, int y1){
        if(x1 ==visibleWindowLeftXVal || x1==visibleWindowRightXVal || y1 ==visibleWindowTopYVal || y1 ==visibleWindowBottomYVal)
            return true;
        else
            return false;
    }


    /**
     * Updates dx and dy for scrolling changes.
     *
     * @param xDiff change in x coordinates
     * @param yDiff change in y coordinates
     */
    public void updateDxDy(int xDiff, int yDiff){

        // Offsets accumulate, so callers pass the change since the last call, not an absolute
        // scroll position.
        dx+=xDiff;
        dy+=yDiff;
    }

    /**
     * The values are compared with points that already include dx and dy.
     */
    public void updateVisibleWindowBoundaries(int left, int right, int top, int bottom){
        visibleWindowLeftXVal = left;
        visibleWindowRightXVal = right;
        visibleWindowTopYVal = top;
        visibleWindowBottomYVal = bottom;
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

    }

    /**
     * Tests the four points one radius (10) from the centre, matching the radius passed to
     * drawCircle.
     */
    private boolean isDrawableCircleCenter(int x, int y) {
        return isPointWithinVisibleWindow(x-10, y)
                || isPointWithinVisibleWindow(x,y-10)
                || isPointWithinVisibleWindow(x+10, y)
                || isPointWithinVisibleWindow(x,y+10);
    }

}
