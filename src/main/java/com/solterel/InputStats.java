package com.solterel;

/**
 * Keyboard input statistics.
 *
 */

public interface InputStats {
    // Get total number of backspace presses
    int getBackspaces();
    // Get total number of left arrow swipes
    int getLeftSwipes();
    // Get total number of right arrow swipes
    int getRightSwipes();
    // Get total number of spacebar presses
    int getSpacebarTaps();
    // Get total number of fixed (non single tap) characters (not including space, backspace, or arrows)
    int getCountFixed();
    // Get nearest traces keys sequence
    String getNearestKeySequence();
}
