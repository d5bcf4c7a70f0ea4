package com.solterel;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of geometric transforms for tap modeling.
 */


public abstract class GeoTransform {
    /**
     * Apply a geometric transformation to a point
     *
     * @param point Point to transform
     * @return Transformed point
     */
    public abstract PairXY transformPoint(PairXY point);

    /**
     * Print string representation of transform
     *
     * @return String representation of transform
     */
    public abstract String toString();

    /**
     * Apply transform to a set of points
     *
     * @param points Points to transform
     * @return List of transformed points
     */
    public List<PairXY> transformPoints(List<PairXY> points) {
        // Returns a new list in input order; the input list is not modified.
        List<PairXY> result = new ArrayList<>();
        for (PairXY point : points) {
            result.add(transformPoint(point));
        }
        return result;
    }
}
