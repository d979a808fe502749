package com.melsalia;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a direction.
 */
public enum Direction {
    NORTH, SOUTH, EAST, WEST, CLOCKWISE, COUNTER_CLOCKWISE, LEFT, RIGHT, UP, DOWN;

    /**
     * Returns a set of directions representing 4 Cardinal directions (NSEW).
     * 
     * @return A set of directions representing NSEW (North, South, East, West).
     */
    public static Set<Direction> getCardinalDirectionSet() {
        // Each call builds a new mutable HashSet, so callers may change it freely; its iteration
        // order is unspecified.
        Set<Direction> toReturn = new HashSet<Direction>();
        toReturn.add(NORTH);
        toReturn.add(SOUTH);
        toReturn.add(EAST);
        toReturn.add(WEST);
        return toReturn;
    }

    /**
     * Returns a set of directions representing clock direction
     * (clockwise/counterclockwise).
     * 
     * @return A set of directions representing clock-like rotation.
     */
    public static Set<Direction> getClockFaceDirectionSet() {
        Set<Direction> toReturn = new HashSet<Direction>();
        toReturn.add(CLOCKWISE);
        toReturn.add(COUNTER_CLOCKWISE);
        return toReturn;
    }

    /**
     * Returns a set of directions representing 4 Non-cardinal directions
     * (up, down, left, right).
     * 
     * @return A set of directions representing UpDownLeftRight
     */
    public static Set<Direction> getStandardDirectionSet() {
        Set<Direction> toReturn = new HashSet<Direction>();
        toReturn.add(UP);
        toReturn.add(DOWN);
        toReturn.add(LEFT);
        toReturn.add(RIGHT);
        return toReturn;
    }

    /**
     * Converts a warp direction int to a direction
     * 
     * @param dir
     *            The int value ranging from [0,3] representing a direction
     * @return The direction it converts to, or null for any other value
     */
    public static Direction getWarpDirByInt(int dir) {
        // Warp codes run clockwise from north, 0 NORTH, 1 EAST, 2 SOUTH, 3 WEST, unlike
        // declaration order, so ordinal() cannot replace this.
        switch (dir) {
        case 0:
            return Direction.NORTH;
        case 1:
            return Direction.EAST;
        case 2:
            return Direction.SOUTH;
        case 3:
            return Direction.WEST;
        }

        // Any value outside 0 to 3 yields null, which callers must check.
        return null;
    }
}
