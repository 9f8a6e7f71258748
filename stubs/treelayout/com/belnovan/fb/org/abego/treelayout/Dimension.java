/*
 * Stand-in: the app's own small tree-layout API (levels, node extents, bounds), written for this
 * project in place of a desktop tree-layout library that needs java.awt, which Android lacks.
 * Only what the app calls.
 */
package com.belnovan.fb.org.abego.treelayout;

/** A width and a height. */
public class Dimension {
    private final double width;
    private final double height;

    public Dimension(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
