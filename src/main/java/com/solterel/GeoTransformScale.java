/*
 * Multiplies a point's x and y by separate factors and returns a new point; GeoTransformSequence
 * can chain it with other transforms.
 */
package com.solterel;

/**
 * Scale point by a factor.
 */

public class GeoTransformScale extends GeoTransform {
    private PairXY factor = null;

    public GeoTransformScale(PairXY factor) {
        this.factor = new PairXY(factor);
    }

    public GeoTransformScale(double scaleX, double scaleY) {
        this.factor = new PairXY(scaleX, scaleY);
    }

    @Override
    public PairXY transformPoint(PairXY point) {
        // Each axis scales on its own: factor (2, 0.5) maps (10, 4) to (20, 2).
        return new PairXY(point.getX() * factor.getX(), point.getY() * factor.getY());
    }

    @Override
    public String toString() {
        return String.format("Scale (%.2f, %.2f)", factor.getX(), factor.getY());
    }

}
