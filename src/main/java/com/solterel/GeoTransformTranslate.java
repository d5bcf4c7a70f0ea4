/*
 * Shifts a point by fixed x and y offsets and returns a new point; inside a GeoTransformSequence,
 * its place relative to a scale changes the result.
 */
package com.solterel;

/**
 * Translate point by given amount along x and y axes.
 */

public class GeoTransformTranslate extends GeoTransform {
    private PairXY amount = null;

    public GeoTransformTranslate(PairXY amount) {
        this.amount = new PairXY(amount);
    }

    public GeoTransformTranslate(double deltaX, double deltaY) {
        this.amount = new PairXY(deltaX, deltaY);
    }

    @Override
    public PairXY transformPoint(PairXY point) {
        // Amount (3, -1) maps (10, 4) to (13, 3).
        return new PairXY(point.getX() + amount.getX(), point.getY() + amount.getY());
    }

    @Override
    public String toString() {
        return String.format("Translate (%.2f, %.2f)", amount.getX(), amount.getY());
    }

}
