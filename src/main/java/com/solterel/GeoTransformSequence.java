package com.solterel;

import java.util.ArrayList;
import java.util.List;

/**
 * List of geometric transformations to apply in sequence
 */

public class GeoTransformSequence extends GeoTransform {
    private List<GeoTransform> transforms = new ArrayList<>();

    @Override
    public PairXY transformPoint(PairXY point) {
        // Transforms run in insertion order, so a translate then scale differs from a scale then
        // translate: (1,1) translated by (1,0) then scaled by 2 gives (4,2), the other order gives
        // (3,2).
        PairXY result = new PairXY(point);
        for (GeoTransform transform : transforms) {
            result = transform.transformPoint(result);
        }
        return result;
    }

    /**
     * Add a transformation to the sequence
     *
     * @param transform Transform to add to the end of the sequence
     * @return Position in sequence where transform was inserted
     */
    public int addTransform(GeoTransform transform) {
        // The returned index lets a caller later swap this step with replaceTransform.
        transforms.add(transform);
        return transforms.size() - 1;
    }

    /**
     * Replace a transformation in the sequence
     *
     * @param position Position of transform to replace
     * @param transform New transform
     */
    public void replaceTransform(int position, GeoTransform transform) {
        // Position must lie in [0, getSize()-1]; otherwise the list throws
        // IndexOutOfBoundsException.
        transforms.set(position, transform);
    }

    public void clear() {
        transforms.clear();
    }

    public int getSize() {
        return transforms.size();
    }

    @Override
    public String toString() {
        String result = "";
        for (int i = 0; i < transforms.size(); i++) {
            if (i > 0) {
                result += " ";
            }
            result += transforms.get(i);
        }
        return result;
    }

}
