/*
 * Creates TouchSocket touches, which carry a point count and a time, from coordinates,
 * comma-separated text or another touch; the constructors pass straight to Trace.
 */
package com.solterel;

/**
 * Trace whose touches are TouchSocket objects.
 */

public class TraceSocket extends Trace {
    public TraceSocket(String data) {
        super(data);
    }
    public TraceSocket(Trace other) {
        super(other);
    }
    public TraceSocket(double x, double y) {
        super(x, y);
    }

    public TraceSocket(double x, double y, double certainty, boolean canBeDeleted) {
        super(x, y, certainty, canBeDeleted);
    }

    public Touch createTouch(double x, double y) {
        // Coordinates alone give a touch with point count and time both 0.
        return new TouchSocket(x, y,0, 0);
    }

    /**
     * Create a Touch from comma delimited "x,y" or "x,y,pointCount,time" format.
     */
    public Touch createTouch(String commaDelimitedList) {
        String[] cols = commaDelimitedList.split(",");
        // Any count other than 2 or 4 fields throws; a two-field "3.5,7" gives x 3.5, y 7, point
        // count 0 and time 0.
        if (cols.length != 4 && cols.length != 2) {
            throw new RuntimeException("Data invalid, " + cols.length + " column not 2 or 4: '" + commaDelimitedList + "'");
        }
        double x = Double.parseDouble(cols[0]);
        double y = Double.parseDouble(cols[1]);
        int pointCount = 0;
        long time = 0;

        if (cols.length == 4) {
            pointCount = Integer.parseInt(cols[2]);
            time = Long.parseLong(cols[3]);
        }
        return new TouchSocket(x, y, pointCount, time);
    }

    public Touch createTouch(Touch other) {
        double x = other.getX();
        double y = other.getY();
        long time = other.getTime();
        int pointCount = 0;
        // Only a TouchSocket carries a point count; any other touch gives 0, while its time is
        // kept.
        if (other instanceof TouchSocket) {
            pointCount = ((TouchSocket)other).getPointCount();
        }
        return new TouchSocket(x, y, pointCount, time);
    }

    @Override
    public Touch createTouch(Touch other, PairXY newLocation) {
        long time = other.getTime();
        int pointCount = 0;
        if (other instanceof TouchSocket) {
            pointCount = ((TouchSocket)other).getPointCount();
        }
        // Same copy rule as above, but the position comes from newLocation.
        return new TouchSocket(newLocation.getX(), newLocation.getY(), pointCount, time);

    }

}
