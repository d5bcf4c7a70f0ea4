package com.solterel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard key abstract class.
 * Shape is defined in subclass.
 * Determines valid characters that can be entered with the key.
 */

public abstract class Key {
    /**
     * Direction order fixes the index into adjacentKeyCodes: Up=0, Down=1, Left=2, Right=3.
     */
    public enum Direction {Up, Down, Left, Right}
    public enum Hand {Unknown, Left, Right}

    protected Shape shape = null;                       // Physical key shape (subclass)
    protected boolean space = false;
    protected boolean printable = false;
    protected List<LabelId> labelIds = new ArrayList<>();
    private int keyCode = -1;                           // Key code
    /**
     * One entry per Direction value; -1 means no adjacent key in that direction.
     */
    private int[] adjacentKeyCodes = new int[]{-1, -1, -1, -1};         // Adjacent keys codes
    private Hand hand = Hand.Unknown;

    private class LabelId {
        private String label;
        private int id;

        @Override
        public String toString() {
            return String.format("%s[%d]", label, id);
        }
    }

    public Key(List<String> labels, int keyCode, Shape shape, LM lm) {
        this.shape = shape;
        this.keyCode = keyCode;
        for (String label : labels) {
            addLabelAndId(label, lm);
        }
    }

    /**
     * Lets label lists use named escapes for the comma and semicolon; the match ignores case.
     */
    private static String unescape(String label) {
        if (label.equalsIgnoreCase("_COMMA_")) {
            return ",";
        } else if (label.equalsIgnoreCase("_SEMICOLON_")) {
            return ";";
        }
        return label;
    }

    private void addLabelAndId(String label, LM lm) {
        LabelId item = new LabelId();
        item.label =  unescape(label);
        item.id = -1;
        // Without a model or with an empty or null label, the ID stays -1 and the label is not
        // printable.
        if (lm != null && label != null && label.length() > 0) {
            item.id = lm.getIdFromString(item.label);
        }
        this.labelIds.add(item);
        // One label with a valid model ID is enough to make the whole key printable.
        if (item.id != -1) {
            printable = true;
        }
        // The space check uses the unescaped label and requires a model to be present.
        if (lm != null && item.label.compareTo(LM.getSpaceString()) == 0) {
            this.space = true;
        }
    }

    public boolean isSpace() {
        return space;
    }

    public double getCenterX() {
        return shape.getCenterX();
    }

    public double getCenterY() {
        return shape.getCenterY();
    }

    public double getWidth() {
        return shape.getWidth();
    }

    public double getHeight() {
        return shape.getHeight();
    }

    /**
     * Bottom and top assume y grows downward, so the bottom is center plus half the height.
     */
    public double getBottom() { return shape.getCenterY() + (getHeight() / 2.0); }
    public double getTop() { return shape.getCenterY() - (getHeight() / 2.0); }

    // Update shape
    public void setShape(Shape s) {
        shape = s;
    }

    // Return number of available label/ID pairs
    public int getNumLabels() { return labelIds.size(); }

    // Return ith label, 0, 1, ...
    public String getLabel(int index) {
        checkIndex(index);
        return labelIds.get(index).label;
    }

    // Return ith ID, 0, 1, ...
    public int getId(int index) {
        checkIndex(index);
        return labelIds.get(index).id;
    }

    /**
     * Valid indexes are 0 to getNumLabels()-1; anything else throws.
     */
    private void checkIndex(int index) {
        if (index >= 0 && index < labelIds.size()) {
            return;
        }
        throw new RuntimeException("Invalid index " + index + ", number labels = " + labelIds.size());
    }

    public String toString() {
        String labelIDs = "";
        for (int i = 0; i < labelIds.size(); i++) {
            labelIDs = labelIDs + labelIds.get(i) + " ";
        }
        return String.format("%s%s", labelIDs, shape);
    }

    /**
     * Is the coordinate within the key?
     *
     * @param x x-coordinate of point
     * @param y y-coordinate of point
     * @return Is point inside key?
     */
    public boolean isInside(double x, double y) {
        return shape.isInside(x, y);
    }

    /**
     * Is key printable (does at least one of its labels have a valid language model ID)
     *
     * @return If the key is printable
     */
    public boolean isPrintable() {
        return printable;
    }

    /**
     * Does this key have the given key code?
     *
     * @param keyCode Code to compare
     * @return True if keys have the same key code
     */
    public boolean isKeyCode(int keyCode) {
        return this.keyCode == keyCode;
    }

    /**
     * Get the key code for this key
     *
     * @return Key code for this key
     */
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Does the adjacent key in the given direction have the given key code?
     *
     * @param keyCode Code to compare
     * @param direction Direction for adjacent key
     * @return True if adjacent key has the given key code
     */
    public boolean adjacentIsKeyCode(int keyCode, Direction direction) {
        int i = direction.ordinal();
        return adjacentKeyCodes[i] == keyCode;
    }

    /**
     * Set the key code for given adjacent key
     *
     * @param direction Direction for adjacent key
     * @param keyCode Key code for adjacent key
     */
    public void setAdjacentKeyCode(Direction direction, int keyCode) {
        int i = direction.ordinal();
        adjacentKeyCodes[i] = keyCode;
    }

    /**
     * Get the key code for given adjacent key
     * Will be -1 if key does not exist.
     *
     * @param direction Direction for adjacent key
     * @return Key code for adjacent key
     */
    public int getAdjacentKeyCode(Direction direction) {
        int i = direction.ordinal();
        return adjacentKeyCodes[i];
    }

    /**
     * Get probability of point being in key, using model appropriate for key shape
     *
     * @param x x-coordinate of point
     * @param y y-coordinate of point
     * @return Probability of point being in key
     */
    public abstract double getProb(double x, double y);

    /**
     * Get distance of point to center of key
     * @param x x-coordinate of point
     * @param y y-coordinate of point
     * @return Distance to center of key
     */
    public double getDistanceToCenter(double x, double y) {
        double deltaX = x - shape.getCenterX();
        double deltaY = y - shape.getCenterY();
        // Euclidean distance, e.g. a point 3 right and 4 below the center is 5 away.
        return Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    }

    /**
     * Set which hand types this on, left or right
     */
    public void setHand(Hand hand) {
        this.hand = hand;
    }

    /**
     * What hand is this key on? Left or right
     *
     * @return Hand for this key
     */
    public Hand getHand() {return hand;}

}
