package com.belnovan.fb.model;

/**
 * Places one tree entry on a layout as a rectangle given by left, top, width and height, with
 * right and bottom derived from them, plus the person it shows and a view type string. Identity
 * rests only on sortedIndex: equals and hashCode both use it, so rectangles at different positions
 * with the same index count as equal. Rectangles never given an index all share index 0.
 */
public class TreeNodeRect {
    private int left;
    private int top;
    private int width;
    private int height;
    private int sortedIndex;
    /**
     * Default view type; the three-argument constructor keeps it, so such rectangles report
     * isEmpty as true.
     */
    private String viewType = "empty";

    public TreeNodeRect(int left, int top, int width, int height, FBRelativeJson relativeTreeNode, String viewType) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.relativeTreeNode = relativeTreeNode;
        this.viewType = viewType;
    }

    /**
     * Width and height stay 0 here, so getRight equals left and getBottom equals top until the
     * setters run.
     */
    public TreeNodeRect(int left, int top, FBRelativeJson relativeTreeNode, String viewType) {
        this.left = left;
        this.top = top;
        this.relativeTreeNode = relativeTreeNode;
        this.viewType = viewType;
    }

    public TreeNodeRect(int left, int top, FBRelativeJson relativeTreeNode) {
        this.left = left;
        this.top = top;
        this.relativeTreeNode = relativeTreeNode;
    }

    public @Override
    boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TreeNodeRect)) return false;

        TreeNodeRect treeNodeRect = (TreeNodeRect) o;

        if (getSortedIndex() != treeNodeRect.getSortedIndex()) return false;


        return true;
    }

    /**
     * Bottom edge as top plus height, e.g. top 100 and height 60 give 160; getRight works the same
     * way from left and width.
     */
    public int getBottom() {
        return top + height;
    }

    private FBRelativeJson relativeTreeNode;

    public FBRelativeJson getFbRelativeJson() {
        return relativeTreeNode;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return left + width;
    }

    public int getSortedIndex() {
        return sortedIndex;
    }

    public int getTop() {
        return top;
    }

    public String getViewType() {
        return viewType;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        return getSortedIndex();
    }

    public boolean isEmpty() {
        // The field is the receiver of equals, so a view type set to null makes this method and
        // isNormal throw NullPointerException.
        if (viewType.equals("empty")) return true;
        else
            return false;
    }

    public boolean isNormal() {
        if (viewType.equals("normal")) return true;
        else
            return false;
    }

    public void setFbRelativeJson(FBRelativeJson relativeTreeNode) {
        this.relativeTreeNode = relativeTreeNode;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setSortedIndex(int sortedIndex) {
        this.sortedIndex = sortedIndex;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Prints only position and person; width, height, sortedIndex and viewType are left out.
        return "TreeNodeRect{" +
                "left=" + left +
                ", top=" + top +
                ", relativeTreeNode=" + relativeTreeNode +
                '}';
    }


}
