/*
 * Models a key's touch likelihood as an axis-aligned 2D Gaussian centered on the key, and getProb
 * multiplies two 1D normal densities in x and y. The sigmas come either from the key's width and
 * height times a factor or straight from the caller. Every change to them must be followed by
 * updateTerms so that the cached coefficients match.
 */
package com.solterel;

import java.util.Arrays;
import java.util.List;

public class KeyGaussian2D extends Key {
    private double sigmaX = 0.0; // sigma is a parameter of a Gaussian.
    private double sigmaY = 0.0;

    /**
     * With this factor a 40-by-60 key gets sigmas of 20 and 30.
     */
    private static final double DEFAULT_SIGMA_FACTOR = 0.5;
    private static final double SQRT_2PI = Math.sqrt(2.0 * Math.PI);
    private static final double EPSILON = 1.0e-10;

    // The four terms in the Gaussian2D formula are fixed for a given distribution.
    // We store the values here so that values don't have to recomputed every time.
    // g(x) = P * exp(Q)
    private double sigmaTermOutsideX = 0.0;
    /**
     * For sigmaX = 20 the outside term is 1/(2.5066*20) ≈ 0.0199 and the inside term is -1/800 =
     * -0.00125, so a touch 20 units off center in x gives 0.0199 * exp(-0.5) ≈ 0.0121.
     */
    private double sigmaTermInsideX = 0.0;
    private double sigmaTermOutsideY = 0.0;
    private double sigmaTermInsideY = 0.0;

    public KeyGaussian2D(String label, int keyCode, Shape shape, LM lm) {
        this(Arrays.asList(label), keyCode, shape, lm);
    }

    public KeyGaussian2D(List<String> labels, int keyCode, Shape shape, LM lm) {
        super(labels, keyCode, shape, lm);
        sigmaX = shape.getWidth() * DEFAULT_SIGMA_FACTOR;
        sigmaY = shape.getHeight() * DEFAULT_SIGMA_FACTOR;
        updateTerms();
    }

    public KeyGaussian2D(String label, int keyCode, Shape shape, double sigmaX, double sigmaY, LM lm) {
        this(Arrays.asList(label), keyCode, shape, sigmaX, sigmaY, lm);
    }

    public KeyGaussian2D(List<String> labels, int keyCode, Shape shape, double sigmaX, double sigmaY, LM lm) {
        super(labels, keyCode, shape, lm);
        this.sigmaX = sigmaX;
        this.sigmaY = sigmaY;
        updateTerms();
    }

    private void updateTerms() {
        sigmaTermOutsideX = 1.0 / (SQRT_2PI * sigmaX);
        sigmaTermOutsideY = 1.0 / (SQRT_2PI * sigmaY);
        sigmaTermInsideX = -1.0 / (2.0 * sigmaX * sigmaX);
        sigmaTermInsideY = -1.0 / (2.0 * sigmaY * sigmaY);
    }

    /**
     * The factors scale the key's current width and height, not the previous sigmas.
     */
    public void updateSigmaFactors(double sigmaFactorX, double sigmaFactorY) {
        sigmaX = getWidth() * sigmaFactorX;
        sigmaY = getHeight() * sigmaFactorY;
        updateTerms();
    }

    @Override
    public double getProb(double x, double y) {
        double probX = 0.0;
        double probY = 0.0;
        double deltaX = getCenterX() - x;
        double deltaY = getCenterY() - y;

        // A sigma below EPSILON makes its cached terms infinite or huge, so that axis is dropped
        // and only the other 1D density is returned.
        if (Math.abs(sigmaX) < EPSILON) {
            return sigmaTermOutsideY * Math.exp(sigmaTermInsideY * deltaY * deltaY);
        }
        else if (Math.abs(sigmaY) < EPSILON) {
            return sigmaTermOutsideX * Math.exp(sigmaTermInsideX * deltaX * deltaX);
        }
        else {
            probX = sigmaTermOutsideX * Math.exp(sigmaTermInsideX * deltaX * deltaX);
            probY = sigmaTermOutsideY * Math.exp(sigmaTermInsideY * deltaY * deltaY);
            return probX * probY;
        }
    }

    @Override
    public String toString() {
        return String.format("%s sigma=(%.2f, %.2f)", super.toString(), sigmaX, sigmaY);
    }
}
