/*
 * Scores a touch 1.0 inside the key's shape and 0.0 anywhere else, with no falloff.
 */
package com.solterel;

import java.util.List;

public class KeyStep extends Key {

    public KeyStep(List<String> labels, int keyCode, Shape shape, LM lm) {
        super(labels, keyCode, shape, lm);
    }

    @Override
    public double getProb(double x, double y) {
        if (isInside(x,y)) return 1.0;
        return 0.0;
    }
}
