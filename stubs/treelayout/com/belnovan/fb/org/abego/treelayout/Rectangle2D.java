/*
 * Stand-in: the app's own small tree-layout API (levels, node extents, bounds), written for this
 * project in place of a desktop tree-layout library that needs java.awt, which Android lacks.
 * Only what the app calls.
 */
package com.belnovan.fb.org.abego.treelayout;

/** A rectangle given by its top-left corner, width and height. */
public abstract class Rectangle2D {

    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    public double getCenterX() {
        return getX() + getWidth() / 2;
    }

    public double getCenterY() {
        return getY() + getHeight() / 2;
    }

    /** The smallest rectangle with whole-number corners that holds this one. */
    public Rectangle2D getBounds() {
        double left = Math.floor(getX());
        double top = Math.floor(getY());
        double right = Math.ceil(getX() + getWidth());
        double bottom = Math.ceil(getY() + getHeight());
        return new Double(left, top, right - left, bottom - top);
    }

    public Dimension getSize() {
        return new Dimension(getWidth(), getHeight());
    }

    /** A rectangle held in doubles. */
    public static class Double extends Rectangle2D {
        public double x;
        public double y;
        public double width;
        public double height;

        public Double(double x, double y, double width, double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "Rectangle2D.Double[x=" + x + ",y=" + y + ",w=" + width + ",h=" + height + "]";
        }
    }
}
