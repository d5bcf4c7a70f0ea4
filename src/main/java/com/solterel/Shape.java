package com.solterel;

/**
 * Abstract key shape, described by its center and its size.
 */
public abstract class Shape {
    /**
     * The center and full size of the shape, in the same coordinates isInside takes.
     */
    public abstract double getCenterX();
    public abstract double getCenterY();
    public abstract double getWidth();
    public abstract double getHeight();

    /**
     * Is the point (x, y) within the shape?
     */
    public abstract boolean isInside(double x, double y);

    public abstract String toString();
}
