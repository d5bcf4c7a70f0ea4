package com.solterel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of TraceSequences: the alternatives of one input, or its words one at a time.
 */
public class TraceSequenceList implements Serializable {
    /**
     * Order matters: equals compares the sequences position by position.
     */
    private List<TraceSequence> list = new ArrayList<>();

    public TraceSequenceList() {
    }

    public TraceSequenceList(TraceSequence sequence) {
        list.add(sequence);
    }

    public void add(TraceSequence sequence) {
        list.add(sequence);
    }

    public int getSize() {
        return list.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
     */
    public TraceSequence getSequence(int index) {
        return list.get(index);
    }

    /**
     * Drops the last sequence; an empty list stays empty.
     */
    public void removeLast() {
        if (list.size() > 0) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * Equal when both hold equal sequences in the same order.
     */
    public boolean equals(TraceSequenceList other) {
        // Checking the sizes first keeps the loop from indexing past the end of other.list.
        if (list.size() != other.list.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).equals(other.list.get(i))) {
                return false;
            }
        }
        return true;
    }
}
