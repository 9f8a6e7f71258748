/*
 * Draws the connector lines of a family tree behind the child views of this layout, using node
 * rectangles from a TreeLayout that callers must supply through setTreeLayout. dispatchDraw calls
 * drawLines before the children are drawn, so the lines sit underneath them. Starting at the root,
 * paintEdges walks the tree depth-first. For each node with children it draws a couple marker
 * where there are spouses, a vertical stub above each child, a bar across the children and a link
 * from that bar up to the parent. Until a layout is set, the view draws no lines.
 */
package com.belnovan.fb.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import dimens.DrawDimens;

import com.belnovan.fb.model.FamilyTreeNode;
import com.belnovan.fb.org.abego.treelayout.Rectangle2D;
import com.belnovan.fb.org.abego.treelayout.TreeForTreeLayout;
import com.belnovan.fb.org.abego.treelayout.TreeLayout;

import java.util.ArrayList;

public class FamilyTreeView extends RelativeLayout
{
    private Paint mPaint;
    private TreeLayout<FamilyTreeNode> treeLayout;

    public FamilyTreeView(Context context)
    {
        super(context);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(5);
        mPaint.setColor(Color.WHITE);

        init(null, 0);
    }

    public FamilyTreeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
        setWillNotDraw(false);
        init(attrs, 0);
    }

    public FamilyTreeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        // Regaining focus forces a redraw so the lines reflect the current layout.
        if (hasWindowFocus) invalidate();

        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Requests a first draw once attached, so lines appear without waiting for another change.
        invalidate();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Drawing before super.dispatchDraw places the lines beneath the child views, which then
        // cover the parts that run under them.
        drawLines(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void init(AttributeSet attrs, int defStyle)
    {
    }

    private Rectangle2D.Double getBoundsOfNode(FamilyTreeNode familyTreeNode)
    {
        // Looks up the rectangle the layout computed for this node, keyed by the node itself.
        return treeLayout.getNodeBounds().get(familyTreeNode);
    }

    private TreeForTreeLayout<FamilyTreeNode> getTree()
    {
        return treeLayout.getTree();
    }

    private Iterable<FamilyTreeNode> getChildren(FamilyTreeNode familyTreeNode)
    {
        return getTree().getChildren(familyTreeNode);
    }

    public TreeLayout<FamilyTreeNode> getTreeLayout()
    {
        return treeLayout;
    }

    public void setTreeLayout(TreeLayout<FamilyTreeNode> treeLayout)
    {
        this.treeLayout = treeLayout;
    }

    public void drawLines(Canvas canvas)
    {
        // With no layout set there is nothing to measure against, so no lines are drawn.
        if (treeLayout == null) return;

        paintEdges(canvas, getTree().getRoot());
    }

    private void paintEdges(Canvas canvas, FamilyTreeNode v)
    {
        ArrayList<FamilyTreeNode> allChildren = new ArrayList<>();
        // A new Paint is built on each call; its colour is switched for the circles and then set
        // back to grey so later lines stay grey.
        Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setColor(Color.rgb(96, 96, 96));
        edgePaint.setStrokeWidth(3);
        edgePaint.setStyle(Paint.Style.STROKE);

        // A node the tree reports as a leaf has no edges below it, so the bar code further down
        // runs only for non-leaf nodes.
        if (getTree().isLeaf(v)) return;

        Rectangle2D.Double b = getBoundsOfNode(v);

        double x1 = b.getCenterX();
        double y1 = b.getCenterY();

        // The couple marker at the parent's centre is a horizontal line spouseGap wide plus two
        // stroked circles of radius 10, pink 5 px left of centre and blue 5 px right.
        if(v.getSpouses().size() > 0){
            // couple marker: horizontal link with two circles
            canvas.drawLine((int)b.getCenterX()-(DrawDimens.spouseGap/2),(int)b.getCenterY(),
                    (int)b.getCenterX()+(DrawDimens.spouseGap/2),(int)b.getCenterY(), edgePaint);

            edgePaint.setColor(Color.rgb(255, 175, 175));

            canvas.drawCircle((int)b.getCenterX()-5,(int)b.getCenterY(),10,edgePaint);

            edgePaint.setColor(Color.BLUE);

            canvas.drawCircle((int)b.getCenterX()+5,(int)b.getCenterY(),10,edgePaint);

            edgePaint.setColor(Color.rgb(96, 96, 96));
        }

        // Children are copied into a list so the first and last can be reached by index for the
        // bar.
        for (FamilyTreeNode child : getChildren(v))
        {
            allChildren.add(child);
        }

        for (int i = 0; i < allChildren.size(); i++){
            Rectangle2D.Double childNode = getBoundsOfNode(allChildren.get(i));

            // A child with spouses gets its stub offset left of centre and its own couple marker;
            // any other child gets a stub from its centre.
            if(allChildren.get(i).getSpouses().size() > 0){
                // Sits a quarter of the width left after spouseGap from the left edge, in integer
                // pixels. With width 200 and spouseGap 40, stubX is 40 px right of childNode's x.
                int stubX = (int)childNode.getX() + ((int)childNode.getWidth() - DrawDimens.spouseGap)/4;

                // The stub rises to half a levelGap above the child's top edge: with centre Y 300,
                // height 100 and levelGap 60, the top is at 250 and the stub ends at 220.
                canvas.drawLine(stubX, (int)childNode.getCenterY(),
                        stubX, (int)(childNode.getCenterY() - (childNode.getHeight()/2) - DrawDimens.levelGap/2), edgePaint);

                canvas.drawLine((int)childNode.getCenterX()-(DrawDimens.spouseGap/2),(int)childNode.getCenterY(),
                        (int)childNode.getCenterX()+(DrawDimens.spouseGap/2),(int)childNode.getCenterY(), edgePaint);

                edgePaint.setColor(Color.rgb(255, 175, 175));

                canvas.drawCircle((int)childNode.getCenterX()-5,(int)childNode.getCenterY(),10,edgePaint);

                edgePaint.setColor(Color.BLUE);

                canvas.drawCircle((int)childNode.getCenterX()+5,(int)childNode.getCenterY(),10,edgePaint);

                edgePaint.setColor(Color.rgb(96, 96, 96));
            }
            else{
                canvas.drawLine((int)childNode.getCenterX(), (int)childNode.getCenterY(),
                        (int)childNode.getCenterX(), (int)(childNode.getCenterY() - (childNode.getHeight()/2) - DrawDimens.levelGap/2), edgePaint);
            }
        }

        // horizontal bar over all children, then a link up to the parent
        Rectangle2D.Double b1 = getBoundsOfNode(allChildren.get(0));
        Rectangle2D.Double b2 = getBoundsOfNode(allChildren.get(allChildren.size()-1));
        // The bar runs between the centres of the first and last child, at the same height the
        // stubs end.
        int barStartX = (int)b1.getCenterX();
        int barEndX = (int)b2.getCenterX();
        int barStartY = (int)(b1.getCenterY() - (b1.getHeight()/2) - DrawDimens.levelGap/2);
        int barEndY = (int)(b2.getCenterY() - (b2.getHeight()/2) - DrawDimens.levelGap/2);


        canvas.drawLine(barStartX, barStartY, barEndX, barEndY, edgePaint);

        // Links the bar's midpoint to the parent's centre: a bar from x 100 to x 500 gives a link
        // starting at x 300.
        canvas.drawLine((barStartX+barEndX)/2, barStartY, (int)x1, (int)y1, edgePaint);

        // Recursing after this node's own lines draws the whole subtree depth-first.
        for (FamilyTreeNode child : getChildren(v))
        {
            // draw the edges for all children ...
            paintEdges(canvas, child);
        }
    }
}
