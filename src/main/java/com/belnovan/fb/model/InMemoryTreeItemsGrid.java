/*
 * Records a rectangle by its top-left corner, width and height, and derives its four edges from
 * them. Four more fields hold first and last x and y values that are kept apart from the
 * rectangle. The constructor takes all four box values, while the first and last values begin at 0
 * until set.
 */
package com.belnovan.fb.model;

/**
 *
 * store tree item positions
 *
 */

public class InMemoryTreeItemsGrid {

    private int xCoordinate;
    private int yCoordinate;
    private int width;
    private int height;

    /**
     * None of these feed getLeft, getRight, getTop or getBottom; they stay 0 unless their setters
     * are called.
     */
    private int xFirst;
    private int yFirst;
    private int xLast;
    private int yLast;

    public InMemoryTreeItemsGrid(int xCoordinate, int yCoordinate, int width, int height) {
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.width = width;
        this.height = height;
    }

    /**
     * Bottom edge is top plus height: yCoordinate 40 and height 100 give 140.
     */
    public int getBottom() {
        return yCoordinate + height;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return xCoordinate;
    }

    /**
     * Right edge is left plus width: xCoordinate 10 and width 100 give 110; changing either
     * through its setter moves this result as well.
     */
    public int getRight() {
        return xCoordinate + width;
    }

    public int getTop() {
        return yCoordinate;
    }

    public int getWidth() {
        return width;
    }

    public int getxCoordinate() {
        return xCoordinate;
    }

    public int getxFirst() {
        return xFirst;
    }

    public int getxLast() {
        return xLast;
    }

    public int getyCoordinate() {
        return yCoordinate;
    }

    public int getyFirst() {
        return yFirst;
    }

    public int getyLast() {
        return yLast;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setxCoordinate(int xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    public void setxFirst(int xFirst) {
        this.xFirst = xFirst;
    }

    public void setxLast(int xLast) {
        this.xLast = xLast;
    }

    public void setyCoordinate(int yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    public void setyFirst(int yFirst) {
        this.yFirst = yFirst;
    }

    public void setyLast(int yLast) {
        this.yLast = yLast;
    }
}
