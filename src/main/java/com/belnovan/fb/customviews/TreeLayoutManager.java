/*
 * Lays out a RecyclerView over a two-dimensional tree whose nodes have fixed absolute rectangles,
 * keeping attached only the nodes that fall in a window centered on a moving point.
 * onLayoutChildren does its work once: it measures one view to fix a uniform child size, picks the
 * nodes inside the window around the starting center, lays them out at their own coordinates, then
 * applies the initial scroll. Each scroll call shifts the attached children, moves the center and
 * the accumulated scroll, and calls reusableScrollLogic. That method detaches every child,
 * recycles those no longer in the window, lays out new ones offset by the accumulated scroll and
 * reattaches the rest. Each child's tag must be its TreeNodeRect, and a rect's sorted index
 * doubles as its adapter position.
 */
package com.belnovan.fb.customviews;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belnovan.fb.model.InMemoryTreeItemsGrid;
import com.belnovan.fb.model.TreeNodeRect;

import java.util.ArrayList;
import java.util.List;

import util.IntArrayUtil;

public class TreeLayoutManager extends RecyclerView.LayoutManager {
    private int totalViewCount;

    private int mDecoratedChildWidth, mDecoratedChildHeight;      //Dimensions of the first view; all child views are assumed to be uniform.

    private int initialScrollY = 0;      //Starting scroll position applied on the first layout.
    private int initialScrollX = 0;
    /**
     * Rows of node rectangles in tree coordinates; row i is paired with treeVerticalValues[i] when
     * findDataSubsetForPoint chooses which rows to test.
     */
    private TreeNodeRect[][] treeOverallDataGrid;
    private int screenHeight;
    private int screenWidth;
    /**
     * Supplies only the width and height of the search window; its position is recomputed around
     * the current center on every search.
     */
    private InMemoryTreeItemsGrid inMemoryTreeItemsGrid;
    private List<View> inMemoryViewsArray;
    /**
     * Rects whose views were attached after the last layout or scroll; reusableScrollLogic diffs
     * the next window against it, so onLayoutChildren must set it before any scroll call reaches
     * getSubsetIndicesArray.
     */
    private List<TreeNodeRect> inMemoryRectsArray;
    /**
     * Total scroll consumed so far; subtracting it from a tree coordinate gives the on-screen
     * coordinate, e.g. a node at x 1500 with 600 scrolled sits at 900.
     */
    private int accumulatedScrollX = 0;
    private int accumulatedScrollY = 0;
    /**
     * Row boundary y-values in ascending order, one per grid row, used to bound the rows searched.
     */
    private int[] treeVerticalValues;
    private int[] treeDataGridRows;
    /**
     * Guards onLayoutChildren so the initial fill runs only on its first call.
     */
    private boolean onLayoutChildrenRanOnce = false;
    private ArrayList<TreeNodeRect> treeNodeGridRectsArray;
    /**
     * Window edges in tree coordinates, written by findDataSubsetForPoint and read only during
     * that same call.
     */
    private int visibleWindowLeftXVal;
    private int visibleWindowRightXVal;
    private int visibleWindowTopYVal;
    private int visibleWindowBottomYVal;
    /**
     * Center of the search window in tree coordinates; starts at the screen center and moves by
     * each consumed scroll.
     */
    private int currentCenterX;
    private int currentCenterY;
    private TreeRecyclerView treeRootRecyclerView;
    /**
     * Scroll limits; with the default 0 the rightward or downward limit is negative, so scrolling
     * that way is refused from the start until the setters are called.
     */
    private int treeWidth;
    private int treeHeight;

    public TreeLayoutManager(TreeRecyclerView treeRecyclerView, int[] screenSize, TreeNodeRect[][] treeOverallDataGrid, int[] treeVerticalValuesArray, int[] treeDataGridRows) {
        this.treeRootRecyclerView = treeRecyclerView;
        this.screenWidth = screenSize[0];       //the width
        this.screenHeight = screenSize[1];     //the height
        this.treeOverallDataGrid = treeOverallDataGrid;
        this.treeVerticalValues = treeVerticalValuesArray;
        this.treeDataGridRows = treeDataGridRows;
        setCenterPoint(screenWidth / 2, screenHeight / 2);
        // The multiplications by zero and one leave the window spanning 0,0 to
        // screenWidth,screenHeight, one screen in size.
        int left = -screenWidth / 2 * 0;
        int top = -screenHeight / 2 * 0;
        int right = screenWidth * 1;
        int bottom = screenHeight * 1;
        inMemoryTreeItemsGrid = new InMemoryTreeItemsGrid(left, top, right, bottom);
    }

    private int getCurrentCenterX() {
        return currentCenterX;
    }

    private int getCurrentCenterY() {
        return currentCenterY;
    }

    /**
     * Moves the center and the accumulated scroll together so the window position and the screen
     * offset stay in step.
     */
    private void incrementCenterX(int dx) {
        currentCenterX += dx;
        accumulatedScrollX += dx;
    }

    private void incrementCenterY(int dy) {
        currentCenterY += dy;
        accumulatedScrollY += dy;
    }

    /**
     * Diffs the views attached before the scroll against the nodes in the window at the new
     * center, and returns the new node list for the caller to keep.
     */
    private List<TreeNodeRect> reusableScrollLogic(RecyclerView.Recycler recycler) {
        //calculate detachment subset and attachment subset and reattachment subset from inMemoryArray
        //inMemoryArray holds the values of TreeNodeGridRects that we got from the previous call

        SparseArray detachSparseArray = getCurrentlyAttachedViews(); // this returns only the currently attached child views
        List<TreeNodeRect> newInMemoryRectsArray = findDataSubsetForPoint(getCurrentCenterX(), getCurrentCenterY());

        int[] inMemorySortedIndicesArray = getSubsetIndicesArray(inMemoryRectsArray);
        int[] newInMemoryRectsArraySortedIndices = getSubsetIndicesArray(newInMemoryRectsArray);
        // Both sides empty means nothing was attached and nothing is needed, so there is nothing
        // to diff.
        if (newInMemoryRectsArraySortedIndices == null && inMemorySortedIndicesArray == null) {
            return newInMemoryRectsArray;
        }

        int[][] threeSubsetArrays = getThreeIndicesArray(inMemorySortedIndicesArray, newInMemoryRectsArraySortedIndices);
        int[] ntarAttached;
        int[] ntarToBeReAttached;
        int[] ntarToBeAttached;
        // Slot 0 holds indices leaving the window, slot 1 those staying and slot 2 those entering.
        ntarToBeAttached = threeSubsetArrays[2];
        ntarToBeReAttached = threeSubsetArrays[1];
        ntarAttached = threeSubsetArrays[0];

        List<View> ntarAttachedViewsList = new ArrayList<>();
        List<View> ntarToBeReAttachedViewsList = new ArrayList<>();
        List<View> ntarToBeAttachedViewsList = new ArrayList<>();

        // Leaving and staying views come from the detached map by sorted index, so they must have
        // been children keyed that way; an index absent from the map yields null.
        for (int i = 0; i < ntarAttached.length; i++) {
            ntarAttachedViewsList.add((View) detachSparseArray.get(ntarAttached[i]));
        }
        for (int i = 0; i < ntarToBeReAttached.length; i++) {
            ntarToBeReAttachedViewsList.add((View) detachSparseArray.get(ntarToBeReAttached[i]));
        }
        for (int i = 0; i < ntarToBeAttached.length; i++) {
            ntarToBeAttachedViewsList.add(recycler.getViewForPosition(ntarToBeAttached[i]));  //Get new views as needed. Recyclers manage the heavy lifting here.
        }

        // Leaving views are already detached and are handed back to the recycler; a failure is
        // logged and the loop goes on with the next view.
        for (int i = 0; i < ntarAttachedViewsList.size(); i++) {
            try {
                recycler.recycleView(ntarAttachedViewsList.get(i));
            } catch (Exception e) {
                Log.d("TreeLayoutManager", "Exception:-" + e.getMessage());
            }
        }

        for (int i = 0; i < ntarToBeAttachedViewsList.size(); i++) {
            View eachViewObj = ntarToBeAttachedViewsList.get(i);
            TreeNodeRect currentViewRect = (TreeNodeRect) eachViewObj.getTag();
            addView(eachViewObj);
            measureChildWithMargins(eachViewObj, 0, 0);
            // Tree coordinates minus the accumulated scroll give screen positions that match the
            // offset already applied to surviving children; every child gets the uniform size
            // measured in onLayoutChildren, not its own.
            int left = currentViewRect.getLeft() - accumulatedScrollX;
            int top = currentViewRect.getTop() - accumulatedScrollY;
            int right = currentViewRect.getLeft() + mDecoratedChildWidth - accumulatedScrollX;
            int bottom = currentViewRect.getTop() + mDecoratedChildHeight - accumulatedScrollY;
            layoutDecorated(eachViewObj, left, top, right, bottom);
        }

        // Staying views were only detached, so attachView restores them at the positions
        // offsetChildren gave them, without a new layout.
        for (int i = 0; i < ntarToBeReAttachedViewsList.size(); i++) {
            try {
                attachView(ntarToBeReAttachedViewsList.get(i));
            } catch (Exception e) {
                Log.d("TreeLayoutManager", "Exception:-" + e.getMessage());
            }
        }

        return newInMemoryRectsArray;
    }

    /**
     * Returns every node whose rectangle has an edge inside the window centered on x,y, and
     * reports the window's edges to the recycler view.
     */
    public ArrayList<TreeNodeRect> findDataSubsetForPoint(int x, int y) {
        ArrayList<TreeNodeRect> currentDataSubsetArray = new ArrayList<>();
        visibleWindowLeftXVal = x - (inMemoryTreeItemsGrid.getWidth() / 2);
        visibleWindowRightXVal = x + (inMemoryTreeItemsGrid.getWidth() / 2);
        visibleWindowTopYVal = y - (inMemoryTreeItemsGrid.getHeight() / 2);
        visibleWindowBottomYVal = y + (inMemoryTreeItemsGrid.getHeight() / 2);

        // Edges are shifted by the accumulated scroll so the recycler view receives them in screen
        // coordinates.
        treeRootRecyclerView.updateVisibleWindowBoundaries(visibleWindowLeftXVal - accumulatedScrollX, visibleWindowRightXVal - accumulatedScrollX, visibleWindowTopYVal - accumulatedScrollY, visibleWindowBottomYVal - accumulatedScrollY);
        // -1111 marks a row not found.
        int startRowIndex = -1111;
        int endRowIndex = -1111;
        // Scanning down from the end picks the last boundary at or above the window top, so the
        // row straddling the top edge is included; e.g. boundaries 0,300,600 with top 450 give
        // start row 1.
        for (int i = treeVerticalValues.length - 1; i >= 0; i--) {
            if (treeVerticalValues[i] <= visibleWindowTopYVal) {
                startRowIndex = i;
                break;
            }
        }
        // The first boundary at or below the window bottom ends the range; with bottom 500 the
        // same boundaries give end row 2.
        for (int i = 0; i < treeVerticalValues.length; i++) {
            if (treeVerticalValues[i] >= visibleWindowBottomYVal) {
                endRowIndex = i;
                break;
            }
        }

        // A window above the first boundary starts at row 0, and one reaching past the last
        // boundary ends at the last row.
        if (startRowIndex == -1111) startRowIndex = 0;
        if (endRowIndex == -1111) endRowIndex = treeVerticalValues.length - 1;

        int rowIndex = startRowIndex;
        while (rowIndex <= endRowIndex) {

            // Rows are indexed by the same numbers as treeVerticalValues, so the grid needs at
            // least as many rows as there are boundaries.
            for (int i = 0; i < treeOverallDataGrid[rowIndex].length; i++) {

                boolean rightAfterWindowLeft = false;
                boolean rightBeforeWindowRight = false;
                boolean leftBeforeWindowRight = false;
                boolean leftAfterWindowLeft = false;
                boolean bottomBelowWindowTop = false;
                boolean bottomAboveWindowBottom = false;
                boolean topAboveWindowBottom = false;
                boolean topBelowWindowTop = false;

                if (this.treeOverallDataGrid[rowIndex][i].getRight() >= this.visibleWindowLeftXVal) {
                    rightAfterWindowLeft = true;
                }
                if (this.treeOverallDataGrid[rowIndex][i].getRight() <= this.visibleWindowRightXVal) {
                    rightBeforeWindowRight = true;
                }
                if (this.treeOverallDataGrid[rowIndex][i].getLeft() <= this.visibleWindowRightXVal) {
                    leftBeforeWindowRight = true;
                }
                if (this.treeOverallDataGrid[rowIndex][i].getLeft() >= this.visibleWindowLeftXVal) {
                    leftAfterWindowLeft = true;
                }

                // A node passes horizontally only when its right edge or its left edge lies within
                // the window, inclusive; e.g. with window 0 to 1080, a node from -50 to 100 passes
                // on its right edge.
                if (!(rightAfterWindowLeft && rightBeforeWindowRight) && !(leftBeforeWindowRight && leftAfterWindowLeft)) {
                    continue;
                }

                if (this.treeOverallDataGrid[rowIndex][i].getBottom() >= this.visibleWindowTopYVal) {
                    bottomBelowWindowTop = true;
                }
                if (this.treeOverallDataGrid[rowIndex][i].getBottom() <= this.visibleWindowBottomYVal) {
                    bottomAboveWindowBottom = true;
                }
                if (this.treeOverallDataGrid[rowIndex][i].getTop() <= this.visibleWindowBottomYVal) {
                    topAboveWindowBottom = true;
                }
                if (this.treeOverallDataGrid[rowIndex][i].getTop() >= this.visibleWindowTopYVal) {
                    topBelowWindowTop = true;
                }

                // The same edge rule applies vertically, and only nodes passing both tests are
                // collected, in row then column order.
                if ((bottomBelowWindowTop && bottomAboveWindowBottom) || (topAboveWindowBottom && topBelowWindowTop)) {
                    currentDataSubsetArray.add(this.treeOverallDataGrid[rowIndex][i]);
                }
            }
            rowIndex++;
        }
        return currentDataSubsetArray;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps each child to its rect's sorted index and then detaches each mapped child; children
     * sharing an index leave only the last one in the map, and only mapped views are detached.
     */
    public SparseArray getCurrentlyAttachedViews() {
        SparseArray detachSparseArray = new SparseArray(getChildCount());
        View eachViewObj;
        TreeNodeRect currentViewRect;
        if (getChildCount() == 0)
            return detachSparseArray;
        for (int i = 0; i < getChildCount(); i++) {
            eachViewObj = getChildAt(i);
            currentViewRect = (TreeNodeRect) eachViewObj.getTag();
            detachSparseArray.put(currentViewRect.getSortedIndex(), eachViewObj);
        }
        for (int i = 0; i < detachSparseArray.size(); i++)
            detachView((View) detachSparseArray.get(detachSparseArray.keyAt(i)));

        return detachSparseArray;
    }

    /**
     * Returns the sorted indices in list order, or null for an empty list, which
     * getThreeIndicesArray treats as no nodes.
     */
    public int[] getSubsetIndicesArray(List<TreeNodeRect> subset) {
        if (subset.size() > 0) {
            int[] inMemSortedIndicesArray = new int[subset.size()];
            for (int i = 0; i < subset.size(); i++) {
                inMemSortedIndicesArray[i] = subset.get(i).getSortedIndex();
            }
            return inMemSortedIndicesArray;
        }
        return null;
    }

    /**
     * Splits old and new index sets into old indices not found in newNodes, old indices found in
     * newNodes, and new indices not among those found; e.g. old 3,4,5 and new 4,5,6 give 3, then
     * 4,5, then 6.
     */
    public int[][] getThreeIndicesArray(int[] allNodes, int[] newNodes) {
        List<Integer> ntarList = new ArrayList<>();
        List<Integer> ntarToBeReAttachedList = new ArrayList<>();
        List<Integer> ntarToBeAttachedList = new ArrayList<>();
        // A null side means an empty set: with no old nodes everything is new, and with no new
        // nodes every old node leaves.
        if (allNodes == null) {
            int[][] threeIndicesArray = new int[3][];
            threeIndicesArray[0] = new int[0];
            threeIndicesArray[1] = new int[0];
            threeIndicesArray[2] = newNodes;
            return threeIndicesArray;
        }
        if (newNodes == null) {
            int[][] threeIndicesArray = new int[3][];
            threeIndicesArray[0] = allNodes;
            threeIndicesArray[1] = new int[0];
            threeIndicesArray[2] = new int[0];
            return threeIndicesArray;
        }

        for (int i = 0; i < allNodes.length; i++) {
            if (IntArrayUtil.contains(newNodes, allNodes[i])) {
                ntarToBeReAttachedList.add(allNodes[i]);
            } else {
                ntarList.add(allNodes[i]);
            }
        }

        int[] ntarToBeReAttachedArray = new int[ntarToBeReAttachedList.size()];
        for (int i = 0; i < ntarToBeReAttachedList.size(); i++) {
            ntarToBeReAttachedArray[i] = ntarToBeReAttachedList.get(i);
        }
        for (int i = 0; i < newNodes.length; i++) {
            // Comparing against the staying indices is enough, because any new index that was also
            // old has already been put in the staying set.
            if (!IntArrayUtil.contains(ntarToBeReAttachedArray, newNodes[i])) {
                ntarToBeAttachedList.add(newNodes[i]);
            }
        }

        int[] ntarArray = new int[ntarList.size()];
        for (int i = 0; i < ntarList.size(); i++) {
            ntarArray[i] = ntarList.get(i);
        }

        int[] ntarToBeAttachedArray = new int[ntarToBeAttachedList.size()];
        for (int i = 0; i < ntarToBeAttachedList.size(); i++) {
            ntarToBeAttachedArray[i] = ntarToBeAttachedList.get(i);
        }
        int[][] threeIndicesArray = new int[3][];
        threeIndicesArray[0] = ntarArray;
        threeIndicesArray[1] = ntarToBeReAttachedArray;
        threeIndicesArray[2] = ntarToBeAttachedArray;

        return threeIndicesArray;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Runs only once; later layout passes leave the children where the scroll methods last
        // placed them.
        if (!onLayoutChildrenRanOnce) {
            // Position 0 is measured as a sample to fix the uniform child size, then removed by
            // removeAllViews below.
            View oneView = recycler.getViewForPosition(0);
            addView(oneView);
            measureChildWithMargins(oneView, 0, 0);
            mDecoratedChildWidth = getDecoratedMeasuredWidth(oneView);
            mDecoratedChildHeight = getDecoratedMeasuredHeight(oneView);
            List subsetRects = findDataSubsetForPoint(getCurrentCenterX(), getCurrentCenterY());
            inMemoryRectsArray = subsetRects;
            removeAllViews();
            inMemoryViewsArray = new ArrayList<>();
            for (int i = 0; i < subsetRects.size(); i++) {
                // The rect's sorted index is used directly as the adapter position.
                View inMemoryView = recycler.getViewForPosition(((TreeNodeRect) subsetRects.get(i)).getSortedIndex());
                inMemoryViewsArray.add(inMemoryView);
            }
            //Fill the grid for the initial layout of views
            for (int i = 0; i < inMemoryViewsArray.size(); i++) {
                View eachViewObj = inMemoryViewsArray.get(i);
                addView(eachViewObj);
                measureChildWithMargins(eachViewObj, 0, 0);
                TreeNodeRect currentViewRect = ((TreeNodeRect) eachViewObj.getTag());

                // No scroll offset is subtracted because the accumulated scroll is still zero on
                // the first layout.
                int left = currentViewRect.getLeft();
                int top = currentViewRect.getTop();
                int right = currentViewRect.getLeft() + mDecoratedChildWidth;
                int bottom = currentViewRect.getTop() + mDecoratedChildHeight;
                layoutDecorated(eachViewObj, left, top, right, bottom);
            }

            // The initial offsets go through the normal scroll methods, so their bounds checks
            // apply and the window is rebuilt around the shifted center.
            scrollHorizontallyBy(initialScrollX, recycler, state);
            scrollVerticallyBy(initialScrollY, recycler, state);
            onLayoutChildrenRanOnce = true;
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        //We do allow scrolling
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The check uses the scroll from before this step, so one call can pass a limit; e.g.
        // treeWidth 3000 and screenWidth 1080 give a limit of 2460, and at 2450 a dx of 100 is
        // accepted, reaching 2550. Returning 0 tells RecyclerView nothing was consumed.
        if ((dx < 0 && accumulatedScrollX < -200) || (dx > 0 && accumulatedScrollX > (treeWidth - (screenWidth / 2))))
            return 0;

        // Content moves opposite to the scroll delta.
        int value = -dx;
        offsetChildrenHorizontal(value);
        treeRootRecyclerView.updateDxDy(value, 0);
        incrementCenterX(dx);
        List<TreeNodeRect> subsetRects = reusableScrollLogic(recycler);
        // The old list is emptied before the new one replaces it; reusableScrollLogic has already
        // finished diffing against it.
        inMemoryRectsArray.clear();
        inMemoryRectsArray = subsetRects;
        return dx;

    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    @Override
    public boolean canScrollVertically() {
        //We do allow scrolling
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Same rule as horizontally, using treeHeight and screenHeight, with -200 as the bound in
        // the other direction.
        if ((dy < 0 && accumulatedScrollY < -200) || (dy > 0 && accumulatedScrollY > (treeHeight - (screenHeight / 2))))
            return 0;

        int value = -dy;
        offsetChildrenVertical(value);
        treeRootRecyclerView.updateDxDy(0, value);
        incrementCenterY(dy);
        List<TreeNodeRect> subsetRects = reusableScrollLogic(recycler);
        inMemoryRectsArray.clear();
        inMemoryRectsArray = subsetRects;
        return dy;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    public void setAdapterData(ArrayList<TreeNodeRect> treeNodeGridRectsArray) {
        this.treeNodeGridRectsArray = treeNodeGridRectsArray;
        this.totalViewCount = treeNodeGridRectsArray.size();
    }

    public void setCenterPoint(int centerX, int centerY) {
        currentCenterX = centerX;
        currentCenterY = centerY;
    }

    //Set initial scroll position
    public void setInitialScrollXY(int x, int y) {
        // onLayoutChildren adds these offsets to the center, which starts at half the screen, so
        // the center lands on x,y when the window matches the screen size; they take effect only
        // if set before the first layout.
        initialScrollX = x - (inMemoryTreeItemsGrid.getWidth() / 2);
        initialScrollY = y - (inMemoryTreeItemsGrid.getHeight() / 2);
    }

    public void setTreeHeight(int treeHeight) {
        this.treeHeight = treeHeight;
    }

    public void setTreeWidth(int treeWidth) {
        this.treeWidth = treeWidth;
    }
}
