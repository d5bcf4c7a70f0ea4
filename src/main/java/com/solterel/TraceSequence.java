package com.solterel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * TraceSequence is a list of Traces.  Each trace is a "stroke", which
 * is one of:
 *     1. Finger touch to keyboard, move, finger up
 *     2. A series of stable touch points
 *
 * TraceSequence contains functions used in all descendant classes.
 */
public abstract class TraceSequence implements Iterable<Trace>, Serializable {
    /**
     * Traces are kept in insertion order; every index-based accessor and the delimited output
     * depend on that order.
     */
    private List<Trace> list = new ArrayList<>();

    public TraceSequence() {
    }

    /**
     * Retrieve a Trace at an index.  The index must be valid (not checked).
     */
    public Trace getTrace(int index) {
        return list.get(index);
    }

    /**
     * Append a Trace to the TraceSequence.
     */
    public void append(Trace trace) {
        list.add(trace);
    }

    /**
     * Append a TraceSequence.  It must be of the same subclass type (not
     * checked).
     */
    public void append(TraceSequence other) {
        for (Trace t : other) {
            list.add(t);
        }
    }

    /**
     * Retrieve a subset of a TraceSequence of the same type.
     */
    public TraceSequence getSubset(int startIndex, int length) {
        // The result comes from createEmptySequence, so a subset keeps the concrete subclass of
        // this sequence.
        TraceSequence result = createEmptySequence();
        // A negative start gives an empty result, but the end is not checked: start plus length
        // beyond getSize throws IndexOutOfBoundsException.
        if (startIndex < 0) {
            return result;
        }

        // Example: startIndex 2 with length 3 copies the traces at 2, 3 and 4; a length of zero or
        // less copies nothing.
        for (int i = startIndex; i < startIndex+length; i++) {
            result.list.add(list.get(i));
        }
        return result;
    }

    public int getSize() {
        return list.size();
    }

    /**
     * Generic accessor for use in loops.  It will return a Trace, not the
     * descendant Trace.
     */
    public Iterator<Trace> iterator() {
        return list.iterator();
    }

    /**
     * Concatenate the string form of every Trace.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Trace trace : list) {
            sb.append(trace.toString());
        }
        return sb.toString();
    }

    /**
     * Concatenate the string form of every Trace, using the keyboard.
     */
    public String toString(Keyboard keyboard, boolean withKey) {
        StringBuilder sb = new StringBuilder();
        for (Trace trace : list) {
            sb.append(trace.toString(keyboard, withKey));
        }
        return sb.toString();
    }

    /**
     * Test for equality of two sequences.  They must be of the same size
     * and all Traces must be equal.
     */
    public boolean equals(TraceSequence other) {
        // A size mismatch returns before any element is compared, so two sequences of different
        // length are never read past their ends.
        if (list.size() != other.list.size()) {
            return false;
        }

        // Traces are compared pairwise by position, so the same traces in another order make the
        // sequences unequal.
        for (int i = 0; i < getSize(); i++) {
            Trace trace1 = getTrace(i);
            Trace trace2 = other.getTrace(i);
            if (! trace1.equals(trace2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Convert to a | delimited format.
     */
    public StringBuilder getDelimitedData() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < getSize(); i++) {
            // The separator goes only between traces: three traces give "a|b|c", and an empty
            // sequence gives an empty builder.
            if (i > 0) {
                sb.append("|");
            }
            Trace trace = getTrace(i);
            trace.appendDelimitedData(sb);
        }
        return sb;
    }

    /**
     * Method needed to handle the generic nature of having the same logic
     * for this class but different output stuff.
     */
    public abstract TraceSequence createEmptySequence();

    /**
     * Based on a space line on a keyboard, split a TraceSequence into
     * a list of sequences.  This allows processing to handle swipe
     * gestures.
     */
    public TraceSequenceList splitOnSpace(Keyboard keyboard, Config config) {
        TraceSequenceList result = new TraceSequenceList();
        TraceSequence current = createEmptySequence();
        // Iterate over trace, finding breaks at special cases, then appending each
        // set of traces as a list to the list result.
        for (int i = 0; i < getSize(); i++) {
            Trace t = getTrace(i);
            double firstY = t.getFirstY();
            // Because && binds tighter than ||, a trace whose first Y is nearest the space row
            // splits even when space swipe is disabled; the swipe test only counts when it is
            // enabled.
            if (config.language.isSpaceSwipeEnabled() &&
                    t.isRightSwipe(config.language.getSpaceSwipeThreshold(), config.language.getSwipeMaxTime()) ||
                    keyboard.getNearestPrintableKeyVertical(firstY).isSpace()) {
                // The splitting trace itself is dropped, and consecutive splits never add an empty
                // sequence.
                if (current.getSize() > 0) {
                    result.add(current);
                }
                current = createEmptySequence();
            }
            else {
                current.append(t);
            }
        }

        // Traces after the last split are kept as the final group; an input that is all splits
        // gives an empty list.
        if (current.getSize() > 0) {
            result.add(current);
        }
        return result;
    }
}
