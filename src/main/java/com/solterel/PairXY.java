package com.solterel;

import java.io.Serializable;

/**
 * An x/y pair, such as a touch location or a transform amount.
 */
public class PairXY implements Serializable {
    /**
     * Coordinates are stored as given, with no rounding or clamping.
     */
    private double x = 0.0;
    private double y = 0.0;

    public PairXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public PairXY(PairXY other) {
        this(other.x, other.y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    // Nearest whole number, e.g. 2.5 gives 3.
    public long getRoundedX() {
        // Math.round takes halves upward, so -2.5 gives -2.
        return Math.round(x);
    }

    public long getRoundedY() {
        return Math.round(y);
    }

    public boolean equals(PairXY other) {
        // Exact comparison of both coordinates, with no tolerance.
        return this.x == other.x && this.y == other.y;
    }

    public String toString() {
        // Two decimals, e.g. (1.50, 2.00).
        return String.format("(%.2f, %.2f)", x, y);
    }
}
