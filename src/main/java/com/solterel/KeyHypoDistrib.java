package com.solterel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One touch's candidate keys with their log probabilities, plus flags used when correcting the
 * sequence.
 */
public class KeyHypoDistrib implements Iterable<KeyHypo> {
    private List<KeyHypo> list = new ArrayList<KeyHypo>();
    private boolean fixed = false; // If distribution is forced or inherently fixed in place and not modifiable.
    private boolean canBeDeletedOrTransposed = true; // True when this distribution can be deleted or transposed with another distribution.
    private boolean nextIsSameOrHorizontallyAdjacent = false; // If the next touch belongs to an immediate horizontally adjacent key (i.e., ajd) or the same key (i.e., dd). Not valid if distribution is fixed.
    private Trace trace = null; // The trace associated with this distribution (if any).

    public KeyHypoDistrib() {

    }

    /**
     * Copies hypotheses individually but shares the same Trace reference.
     */
    public KeyHypoDistrib(KeyHypoDistrib other) {
        for (KeyHypo hypo : other.list) {
            list.add(new KeyHypo(hypo));
        }
        fixed = other.fixed;
        canBeDeletedOrTransposed = other.canBeDeletedOrTransposed;
        nextIsSameOrHorizontallyAdjacent = other.nextIsSameOrHorizontallyAdjacent;
        trace = other.trace;
    }

    /**
     * A single hypothesis at log probability 0 (probability 1), marked fixed.
     */
    public KeyHypoDistrib(int keyId) {
        list.add(new KeyHypo(keyId, 0.0));
        fixed = true;
    }

    public void setTrace(Trace trace) {
        this.trace = trace;
    }

    public Trace getTrace() {
        return trace;
    }

    public void setNextIsSameOrHorizontallyAdjacent(boolean nextIsSameOrHorizontallyAdjacent) {
        this.nextIsSameOrHorizontallyAdjacent = nextIsSameOrHorizontallyAdjacent;
    }

    public boolean getNextIsSameOrHorizontallyAdjacent() {
        return nextIsSameOrHorizontallyAdjacent;
    }

    /**
     * Starts empty and not fixed; the flag controls whether this touch may later be deleted or
     * transposed.
     */
    public KeyHypoDistrib(boolean canBeDeletedTransposed) {
        this.canBeDeletedOrTransposed = canBeDeletedTransposed;
    }

    public boolean getCanBeDeletedOrTransposed() {
        return canBeDeletedOrTransposed;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void append(int keyId, double logProb) {
        list.add(new KeyHypo(keyId, logProb));
    }

    /**
     * Descending by log probability, per KeyHypo.compareTo.
     */
    public void sort() {
        Collections.sort(list);
    }

    public int getSize() {
        return list.size();
    }

    public double getLogProb(int i) {
        return list.get(i).getLogProb();
    }

    public int getKeyId(int i) {
        return list.get(i).getKeyId();
    }

    /**
     * Returns -1 when empty; on ties the earliest hypothesis wins because the comparison is
     * strict.
     */
    public int getKeyIdWithMaxLogProb() {
        int bestKeyId = -1;
        double bestLogProb = Double.NEGATIVE_INFINITY;
        for (KeyHypo hypo : list) {
            double logProb = hypo.getLogProb();
            if (logProb > bestLogProb) {
                bestLogProb = logProb;
                bestKeyId = hypo.getKeyId();
            }
        }
        return bestKeyId;
    }

    @Override
    public String toString() {
        String result = "";
        for (KeyHypo hypo : list) {
            result += hypo;
            result += " ";
        }
        result += "\n";
        return result;
    }

    public Iterator<KeyHypo> iterator() {
        return list.iterator();
    }
}
