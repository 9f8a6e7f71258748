/*
 * Draws family-tree connector lines between person views that are laid out as rows of child
 * groups. Each direct child is a ViewGroup of person views, each labelled by a TextView with id
 * relationship. drawLines reads these labels and positions and draws during dispatchDraw, before
 * the children are drawn. It first links neighbours inside each group, then compares each group
 * with itself and every later group. That second pass joins siblings on the same row and parents
 * to the children in the row directly below, using selfGroupIndex to carry the "self" group's id
 * forward and relType for short codes on non-biological links.
 */
package com.belnovan.fb.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovan.fb.R;

public class FBRelativeLayout extends RelativeLayout {

    private Paint mPaint;
    /**
     * Holds the id of the group whose first person is labelled "self". drawLines records it when
     * that group sits directly above another group; it starts at 0 and keeps its value between
     * draws.
     */
    int selfGroupIndex = 0;
    /**
     * Holds the canvas from the latest dispatchDraw call.
     */
    private Canvas canvas = null;

    public FBRelativeLayout(Context context) {
        super(context);
        // Only this constructor sets up mPaint. drawLines builds its own paint on every call.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(5f);
        mPaint.setColor(Color.WHITE);
    }

    public FBRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag so the layout's own drawing pass runs; the next line
        // repeats it.
        setWillNotDraw(false);
        this.setWillNotDraw(false);
    }

    public FBRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the integer centre of the rectangle, e.g. Rect(120, 0, 220, 80) gives (170, 40).
     */
    private Point getCenterOf(Rect r) {
        int centerX = (r.centerX());
        int centerY = (r.centerY());
        return new Point(centerX, centerY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        this.canvas = canvas;

        // The lines are drawn before super.dispatchDraw, so the child views paint over them and
        // the connectors appear behind the person boxes.
        drawLines(canvas);

        super.dispatchDraw(canvas);
    }

    public void drawLines(Canvas canvas) {
        // Set once a couple has been joined in the current group. The k loop below resets it, so
        // each later group starts with false.
        boolean hasSpouse = false;
        // A new black 2 px paint is made on every draw. The STROKE style makes the couple circles
        // outlines.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setStrokeWidth(2f);
        p.setStyle(Paint.Style.STROKE);



            for(int i = 0; i < this.getChildCount(); ++i){
                ViewGroup vg = (ViewGroup) this.getChildAt(i);
                // Walks adjacent pairs (j, j + 1), so a group with one person forms no pair.
                for(int j = 0; j < vg.getChildCount() -1 ; ++j){
                    View v = vg.getChildAt(j);
                    Rect vBounds = new Rect(vg.getLeft()+v.getLeft(), vg.getTop()+v.getTop(), vg.getLeft()+v.getRight(), vg.getTop()+v.getBottom());
                    Point vCenter = getCenterOf(vBounds);
                    if(vg.getChildCount() > 1) {
                        View v2 = vg.getChildAt(j + 1);
                        String relType1 = ((TextView) v.findViewById(R.id.relationship)).getText().toString();
                        String relType2 = ((TextView) v2.findViewById(R.id.relationship)).getText().toString();
                        Rect vBounds2 = new Rect(vg.getLeft()+v2.getLeft(), vg.getTop()+v2.getTop(), vg.getLeft()+v2.getRight(), vg.getTop()+v2.getBottom());
                        Point vCenter2 = getCenterOf(vBounds2);
                        // A pair counts as a couple when the second person is "Spouse", or when
                        // the two are a mother and a father in either order, biological or not.
                        if (relType2.equals("Spouse") || ((relType1.equals("Biological Mother")||relType1.equals("Mother")) && (relType2.equals("Biological Father")||relType2.equals("Father"))) || ((relType2.equals("Biological Mother") || relType2.equals("Mother")) && (relType1.equals("Biological Father")||relType1.equals("Father"))) ) {

                            // Couples are joined centre to centre, with two overlapping rings of
                            // radius 10 at the midpoint. For centres at x 170 and 370 the rings
                            // sit at x 265 (pink) and 275 (blue) on the first person's centre y.
                            canvas.drawLine(vCenter.x, vCenter.y, vCenter2.x, vCenter2.y, p);
                            p.setColor(Color.rgb(255, 175, 175));
                            canvas.drawCircle((vCenter.x + vCenter2.x) / 2 - 5, vCenter.y, 10, p);
                            p.setColor(Color.BLUE);
                            canvas.drawCircle((vCenter.x + vCenter2.x) / 2 + 5, vCenter.y, 10, p);
                            // The colour is reset to black so later lines are not tinted.
                            p.setColor(Color.BLACK);
                            hasSpouse = true;
                        }else if(relType2.equals("Foster Mother") || relType2.equals("Foster Father") || relType2.equals("Adoptive Mother") || relType2.equals("Adoptive Father") || relType2.equals("Step-Mother") || relType2.equals("Step-Father") || relType1.equals("Foster Mother") || relType1.equals("Foster Father") || relType1.equals("Adoptive Mother") || relType1.equals("Adoptive Father") || relType1.equals("Step-Mother") || relType1.equals("Step-Father")) {
                            // step, foster and adoptive parents are not joined within the group
                        }else if(hasSpouse) {
                            // Once a couple has been seen in this group, later people are joined
                            // from the group's first person instead of from their left neighbour.
                            // For [Father, Mother, Brother] this draws the couple link, then an
                            // elbow from Father to Brother.
                            View firstChild = vg.getChildAt(0);
                            Rect gBounds = new Rect(vg.getLeft()+firstChild.getLeft(), vg.getTop()+firstChild.getTop(), vg.getLeft()+firstChild.getRight(), vg.getTop()+firstChild.getBottom());
                            Point parentPoint = getCenterOf(gBounds);
                            canvas.drawLine(parentPoint.x, parentPoint.y, parentPoint.x, vg.getTop() + 50, p);
                            canvas.drawLine(parentPoint.x, vg.getTop() + 50, vCenter2.x, vg.getTop() + 50, p);
                            canvas.drawLine(vCenter2.x, vg.getTop() + 50, vCenter2.x, vCenter2.y, p);
                        }
                        else{
                            canvas.drawLine(vCenter.x, vCenter.y, vCenter.x, vg.getTop()+50, p);
                            canvas.drawLine(vCenter.x, vg.getTop()+50, vCenter2.x, vg.getTop()+50, p);
                            canvas.drawLine(vCenter2.x, vg.getTop()+50, vCenter2.x, vCenter2.y, p);
                        }
                    }
                }
                // k starts at i, so a group is also compared with itself. On that pass the
                // same-row tests cannot match, because one label would have to be both self or a
                // father and a sibling label. The row-below test needs the group's top to equal
                // its own bottom.
                for(int k = i; k < this.getChildCount(); ++k) {
                    hasSpouse = false;
                    ViewGroup nVg = (ViewGroup) this.getChildAt(k);
                    // fcv is the first person of the upper or left group, and its label selects
                    // the kind of link.
                    View fcv = vg.getChildAt(0);
                    Rect fvBounds = new Rect(vg.getLeft() + fcv.getLeft(), vg.getTop() + fcv.getTop(), vg.getLeft() + fcv.getRight(), vg.getTop() + fcv.getBottom());
                    Point fvCenter = getCenterOf(fvBounds);
                    // Holds the label of the group's second person, usually a partner. It stays
                    // empty for a one-person group, so every partner test below fails.
                    String parentRelType = "";
                    if(vg.getChildCount() > 1){
                        View v2 = vg.getChildAt(1);
                        Rect vBounds2 = new Rect(vg.getLeft() + v2.getLeft(), vg.getTop() + v2.getTop(), vg.getLeft() + v2.getRight(), vg.getTop() + v2.getBottom());
                        Point vCenter2 = getCenterOf(vBounds2);
                        parentRelType = ((TextView) v2.findViewById(R.id.relationship)).getText().toString();


                    }
                    // cv is the first person of the compared group. Its label must fit the first
                    // person's label before a link is drawn.
                    View cv = nVg.getChildAt(0);
                    Rect cvBounds = new Rect(nVg.getLeft() + cv.getLeft(), nVg.getTop() + cv.getTop(), nVg.getLeft() + cv.getRight(), nVg.getTop() + cv.getBottom());
                    Point cvCenter = getCenterOf(cvBounds);
                    String childRelType = ((TextView) cv.findViewById(R.id.relationship)).getText().toString();
                    String pRelType = ((TextView) fcv.findViewById(R.id.relationship)).getText().toString();

                    // An equal top means the two groups share a row. Siblings are linked there to
                    // "self" or to a father by an elbow 50 px below that shared top.
                    if(vg.getTop() == nVg.getTop()){
                        if(pRelType.equals("self")) {
                            if (childRelType.equals("Brother")|| childRelType.equals("Sister")|| childRelType.equals("Step-Brother")|| childRelType.equals("Step-Sister")|| childRelType.equals("Adopted Brother")|| childRelType.equals("Adopted Sister")|| childRelType.equals("Half-Brother")|| childRelType.equals("Half-Sister")|| childRelType.equals("Foster Brother")|| childRelType.equals("Foster Sister")) {
                                canvas.drawLine(fvCenter.x, fvCenter.y, fvCenter.x, vg.getTop() + 50, p);
                                canvas.drawLine(fvCenter.x, vg.getTop() + 50, cvCenter.x, vg.getTop() + 50, p);
                                canvas.drawLine(cvCenter.x, vg.getTop() + 50, cvCenter.x, cvCenter.y, p);
                            }
                        }
                        if ((pRelType.equals("Father") || pRelType.equals("Biological Father"))) {
                            if (childRelType.equals("Brother")|| childRelType.equals("Sister") || childRelType.equals("Step-Brother") || childRelType.equals("Step-Sister") || childRelType.equals("Adopted Brother") || childRelType.equals("Adopted Sister") || childRelType.equals("Half-Brother") || childRelType.equals("Half-Sister") || childRelType.equals("Foster Brother") || childRelType.equals("Foster Sister")){
                                canvas.drawLine(fvCenter.x, fvCenter.y, fvCenter.x, vg.getTop() + 50, p);
                                canvas.drawLine(fvCenter.x, vg.getTop() + 50, cvCenter.x, vg.getTop() + 50, p);
                                canvas.drawLine(cvCenter.x, vg.getTop() + 50, cvCenter.x, cvCenter.y, p);
                            }
                        }
                    }
                    // A link to the lower group needs it to start exactly at this group's bottom,
                    // with no gap. Because of that, vg.getBottom() + 50 and nVg.getTop() + 50
                    // below are the same y, so every route turns on one line.
                    if (nVg.getTop() == vg.getBottom()){
                        // For a non-biological parent above "self", each person in the parent
                        // group gets an elbow to cv's centre x. Each elbow ends at the centre y of
                        // the whole lower group, and its relType code is printed at text size 40,
                        // 40 px below the lower group's top. The text size stays set on p for the
                        // rest of this draw.
                        if((pRelType.equals("Step-Father") || pRelType.equals("Step-Mother") || pRelType.equals("Adoptive Father") || pRelType.equals("Adoptive Mother") || pRelType.equals("Foster Father") || pRelType.equals("Foster Mother")) && childRelType.equals("self")){
                            Rect nvgBounds = new Rect(nVg.getLeft(), nVg.getTop(), nVg.getRight(), nVg.getBottom());
                            Point childPoint = getCenterOf(nvgBounds);
                            for (int c = 0; c < vg.getChildCount(); c++) {
                                View pcv = vg.getChildAt(c);
                                Rect pcvBounds = new Rect(vg.getLeft() + pcv.getLeft(), vg.getTop() + pcv.getTop(), vg.getLeft() + pcv.getRight(), vg.getTop() + pcv.getBottom());
                                Point pcvPoint = getCenterOf(pcvBounds);
                                p.setTextSize(40);
                                canvas.drawText(relType(((TextView) pcv.findViewById(R.id.relationship)).getText().toString()), pcvPoint.x, nVg.getTop()+40, p);
                                canvas.drawLine(pcvPoint.x, pcvPoint.y, pcvPoint.x, nVg.getTop() + 50, p);
                                canvas.drawLine(pcvPoint.x, nVg.getTop() + 50, cvCenter.x, nVg.getTop() + 50, p);
                                canvas.drawLine(cvCenter.x, nVg.getTop() + 50, cvCenter.x, childPoint.y, p);
                            }
                        }
                        if(pRelType.equals("Biological Mother") || pRelType.equals("Mother") || pRelType.equals("Biological Father") || pRelType.equals("Father")){
                            // When the group holds a mother and a father in either order, the drop
                            // starts 50 px right of the first person's right edge, between the
                            // couple. With the group left at 100 and the first person's right at
                            // 120, that is x 270. A lone parent drops from its own centre instead.
                            if((pRelType.equals("Biological Mother") || pRelType.equals("Mother")) && (parentRelType.equals("Biological Father") || parentRelType.equals("Father")) || (parentRelType.equals("Biological Mother") || parentRelType.equals("Mother")) && (pRelType.equals("Father") || pRelType.equals("Biological Father"))){
                                // Accepted child labels are parent labels or "self", so a
                                // grandparent row links down to a parent row and parents link down
                                // to self.
                                if((childRelType.equals("Biological Mother") || childRelType.equals("Biological Father") || childRelType.equals("Father") || childRelType.equals("Mother") || childRelType.equals("self"))) {
                                    Rect nvgBounds = new Rect(nVg.getLeft(), nVg.getTop(), nVg.getRight(), nVg.getBottom());
                                    Point childPoint = getCenterOf(nvgBounds);
                                    canvas.drawLine(vg.getLeft() + fcv.getRight() + 50, fvCenter.y, vg.getLeft() + fcv.getRight() + 50, vg.getBottom() + 50, p);
                                    canvas.drawLine(vg.getLeft() + fcv.getRight() + 50, vg.getBottom() + 50, cvCenter.x, vg.getBottom() + 50, p);
                                    canvas.drawLine(cvCenter.x, vg.getBottom() + 50, cvCenter.x, childPoint.y, p);
                                }
                            }
                            else {
                                if ((childRelType.equals("Biological Mother") || childRelType.equals("Biological Father") || childRelType.equals("Father") || childRelType.equals("Mother") || childRelType.equals("self"))) {
                                    Rect nvgBounds = new Rect(nVg.getLeft(), nVg.getTop(), nVg.getRight(), nVg.getBottom());
                                    Point childPoint = getCenterOf(nvgBounds);
                                    canvas.drawLine(fvCenter.x, fvCenter.y, fvCenter.x, nVg.getTop() + 50, p);
                                    canvas.drawLine(fvCenter.x, nVg.getTop() + 50, cvCenter.x, nVg.getTop() + 50, p);
                                    canvas.drawLine(cvCenter.x, nVg.getTop() + 50, cvCenter.x, childPoint.y, p);
                                }
                            }
                        }
                        if(pRelType.equals("self")){
                            // The id is recorded before sibling groups read it. A sibling group
                            // drawn earlier in the same pass sees the value from the previous
                            // draw, or 0 on the first draw.
                            selfGroupIndex = vg.getId();

                            // With a spouse beside self, the drop to a son or daughter starts
                            // between the couple; otherwise it starts from self's own centre.
                            if(parentRelType.equals("Spouse")){
                                if ((childRelType.equals("Biological Son") || childRelType.equals("Biological Daughter") || childRelType.equals("Son") || childRelType.equals("Daughter") || childRelType.equals("Step-Son") || childRelType.equals("Step-Daughter") || childRelType.equals("Adopted Son") || childRelType.equals("Adopted Daughter") || childRelType.equals("Foster Son") || childRelType.equals("Foster Daughter"))) {
                                    Rect nvgBounds = new Rect(nVg.getLeft(), nVg.getTop(), nVg.getRight(), nVg.getBottom());
                                    Point childPoint = getCenterOf(nvgBounds);
                                    canvas.drawLine(vg.getLeft() + fcv.getRight() + 50, fvCenter.y, vg.getLeft() + fcv.getRight() + 50, vg.getBottom() + 50, p);
                                    canvas.drawLine(vg.getLeft() + fcv.getRight() + 50, vg.getBottom() + 50, cvCenter.x, vg.getBottom() + 50, p);
                                    canvas.drawLine(cvCenter.x, vg.getBottom() + 50, cvCenter.x, childPoint.y, p);
                                }
                            }
                            else{
                                if ((childRelType.equals("Biological Son") || childRelType.equals("Biological Daughter") || childRelType.equals("Son") || childRelType.equals("Daughter") || childRelType.equals("Step-Son") || childRelType.equals("Step-Daughter") ||childRelType.equals("Adopted Son") || childRelType.equals("Adopted Daughter") || childRelType.equals("Foster Son") || childRelType.equals("Foster Daughter"))) {
                                    Rect nvgBounds = new Rect(nVg.getLeft(), nVg.getTop(), nVg.getRight(), nVg.getBottom());
                                    Point childPoint = getCenterOf(nvgBounds);
                                    canvas.drawLine(fvCenter.x, fvCenter.y, fvCenter.x, nVg.getTop() + 50, p);
                                    canvas.drawLine(fvCenter.x, nVg.getTop() + 50, cvCenter.x, nVg.getTop() + 50, p);
                                    canvas.drawLine(cvCenter.x, nVg.getTop() + 50, cvCenter.x, childPoint.y, p);
                                }
                            }
                        }
                        if(pRelType.equals("Brother")|| pRelType.equals("Sister") || pRelType.equals("Step-Brother") || pRelType.equals("Step-Sister") || pRelType.equals("Adopted Brother") || pRelType.equals("Adopted Sister") || pRelType.equals("Half-Brother") || pRelType.equals("Half-Sister") || pRelType.equals("Foster Brother") || pRelType.equals("Foster Sister")) {
                            // dist is the sibling group's id minus the self group's id minus one,
                            // and children carry it as a label suffix. With ids 7 and 5, dist is
                            // 1, so only "Son1", "Daughter1" and the other suffixed forms match. A
                            // negative dist draws nothing.
                            int dist = (vg.getId() - selfGroupIndex) - 1;
                            if (dist >= 0) {
                                if ((childRelType.equals("Biological Son" + dist) || childRelType.equals("Biological Daughter" + dist) || childRelType.equals("Son" + dist) || childRelType.equals("Daughter" + dist) || childRelType.equals("Step-Son" + dist) || childRelType.equals("Step-Daughter" + dist) || childRelType.equals("Adopted Son" + dist) || childRelType.equals("Adopted Daughter" + dist) || childRelType.equals("Foster Son" + dist) || childRelType.equals("Foster Daughter" + dist))) {
                                    // As with self, a sibling with a spouse drops from between the
                                    // couple, and otherwise from the sibling's own centre.
                                    if (parentRelType.equals("Spouse")) {
                                        Rect nvgBounds = new Rect(nVg.getLeft(), nVg.getTop(), nVg.getRight(), nVg.getBottom());
                                        Point childPoint = getCenterOf(nvgBounds);
                                        canvas.drawLine(vg.getLeft() + fcv.getRight() + 50, fvCenter.y, vg.getLeft() + fcv.getRight() + 50, vg.getBottom() + 50, p);
                                        canvas.drawLine(vg.getLeft() + fcv.getRight() + 50, vg.getBottom() + 50, cvCenter.x, vg.getBottom() + 50, p);
                                        canvas.drawLine(cvCenter.x, vg.getBottom() + 50, cvCenter.x, childPoint.y, p);
                                    } else {
                                        Rect nvgBounds = new Rect(nVg.getLeft(), nVg.getTop(), nVg.getRight(), nVg.getBottom());
                                        Point childPoint = getCenterOf(nvgBounds);
                                        canvas.drawLine(fvCenter.x, fvCenter.y, fvCenter.x, nVg.getTop() + 50, p);
                                        canvas.drawLine(fvCenter.x, nVg.getTop() + 50, cvCenter.x, nVg.getTop() + 50, p);
                                        canvas.drawLine(cvCenter.x, nVg.getTop() + 50, cvCenter.x, childPoint.y, p);
                                    }
                                }
                            }
                        }


                    }
                }


        }



    }

    /**
     * Maps non-biological relationship labels to bracketed two-letter codes by exact match. Any
     * other label, including every biological one, gives "", so drawText prints nothing for it.
     */
    public String relType(String val){
        if(val.equals("Foster Father")){
            return "(FF)";
        }else if(val.equals("Adoptive Father")){
            return "(AF)";
        }else if(val.equals("Step-Father")){
            return "(SF)";
        }else if(val.equals("Foster Mother")){
            return "(FM)";
        }else if(val.equals("Adoptive Mother")){
            return "(AM)";
        }else if(val.equals("Step-Mother")){
            return "(SM)";
        }else if(val.equals("Foster Brother")){
            return "(FB)";
        }else if(val.equals("Foster Sister")){
            return "(FS)";
        }else if(val.equals("Step Son")){
            return "(SS)";
        }else if(val.equals("Adopted Son")){
            return "(AS)";
        }else if(val.equals("Step Daughter")){
            return "(SD)";
        }else if(val.equals("Adopted Daughter")){
            return "(AD)";
        }
        return "";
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a draw once the view is attached, so the connectors are painted from the
        // children's current positions.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Redraws the connectors when the window regains focus.
        if(hasWindowFocus) {
            invalidate();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
