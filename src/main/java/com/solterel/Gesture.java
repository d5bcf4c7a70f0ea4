package com.solterel;

/**
 * Common gesture-related methods and enums.
 */

public class Gesture {
    /**
     * Swipe directions
     */
    public enum SwipeDirection {
        NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST, NONE
    }

    /**
     * Get the direction of a pan action, four-way (N, S, E, W)
     *
     * @param x1 Starting x coordinate
     * @param y1 Starting y coordinate
     * @param x2 Ending x coordinate
     * @param y2 Ending y coordinate
     * @param minDistance Minimum swipe distance to count
     * @return Direction of swipe
     */
    public static SwipeDirection getSwipeDirectionFourWay(double x1, double y1, double x2, double y2, int minDistance) {
        // Check distance
        double deltaX = x1 - x2;
        double deltaY = y1 - y2;
        // Distance is compared with >=, so a move exactly minDistance long still counts as a
        // swipe.
        double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        if (distance >= minDistance) {
            // Get direction
            double angle = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
            return getSwipeDirectionFour(angle);
        }
        return SwipeDirection.NONE;
    }

    /**
     * Get the direction of a pan action, eight-way (N, NE, E, SE, S, SW, W, NW)
     *
     * @param x1 Starting x coordinate
     * @param y1 Starting y coordinate
     * @param x2 Ending x coordinate
     * @param y2 Ending y coordinate
     * @param minDistance Minimum swipe distance to count
     * @return Direction of swipe
     */
    public static SwipeDirection getSwipeDirectionEightWay(double x1, double y1, double x2, double y2, int minDistance) {
        // Check distance
        double deltaX = x1 - x2;
        double deltaY = y1 - y2;
        double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        if (distance >= minDistance) {
            // Get direction
            double angle = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
            return getSwipeDirectionEight(angle);
        }
        return SwipeDirection.NONE;
    }

    // Get pan direction from angle (direction in degrees)
    private static SwipeDirection getSwipeDirectionEight(double angle) {
        // Sectors are 45 degrees wide, centered on each compass direction and open at the lower
        // end; 180 and anything at or below -157.5 fall through to WEST.
        if (angle > -157.5 && angle <= -112.5) {
            return SwipeDirection.NORTHWEST;
        } else if (angle > -112.5 && angle <= -67.5) {
            return SwipeDirection.NORTH;
        } else if (angle > -67.5 && angle <= -22.5) {
            return SwipeDirection.NORTHEAST;
        } else if (angle > -22.5 && angle <= 22.5) {
            return SwipeDirection.EAST;
        } else if (angle > 22.5 && angle <= 67.5) {
            return SwipeDirection.SOUTHEAST;
        } else if (angle > 67.5 && angle <= 112.5) {
            return SwipeDirection.SOUTH;
        } else if (angle > 112.5 && angle <= 157.5) {
            return SwipeDirection.SOUTHWEST;
        } else {
            return SwipeDirection.WEST;
        }
    }

    // Get pan direction from angle (direction in degrees)
    private static SwipeDirection getSwipeDirectionFour(double angle) {
        // Four sectors of 90 degrees, e.g. -45 is NORTH and -44.9 is EAST; the remaining range,
        // including 180, is WEST.
        if (angle > -135 && angle <= -45) {
            return SwipeDirection.NORTH;
        } else if (angle > -45 && angle <= 45) {
            return SwipeDirection.EAST;
        } else if (angle > 45 && angle <= 135) {
            return SwipeDirection.SOUTH;
        } else {
            return SwipeDirection.WEST;
        }
    }

}
