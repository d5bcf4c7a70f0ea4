package com.solterel;

import java.util.List;

/**
 * History (of past entries), stored as bytes (0..255, -128 to +127)
 */

public class HistoryByte extends History {
    private static final int HISTORY_INIT_SIZE = 16;
    /**
     * Byte values run from -128 to 127, so shifting by 128 stores IDs 0..255: ID 0 is kept as
     * -128, ID 255 as 127.
     */
    private static final int SHIFT_AMOUNT = 128;

    private byte[] ids = null;                  // Store history as byte array for lower storage requirements vs int array

    // Keep track of where the last word is (which is after the last space ID)
    private short next = 0;                     // Next position in ids array to add new ID
    /**
     * Index of the latest space or start ID; -1 means no word boundary yet, so the last word
     * begins at index 0.
     */
    private short startWord = -1;

    public HistoryByte() {
        this.ids = new byte[HISTORY_INIT_SIZE];
    }

    public HistoryByte(int initSize) {
        this.ids = new byte[initSize];
    }

    public boolean equals(HistoryByte other) {
        if (this.getSize() != other.getSize()) {
            return false;
        }
        for (int i = 0; i < this.getSize(); i++) {
            if (this.get(i) != other.get(i)) {
                return false;
            }
        }
        return true;
    }

    // Total number of history items returned
    public int getSize() {
        return next;
    }

    // Get one entry by index (in the range of [0, getSize()-1] )
    // The values are stored in byte[] and by shifting them by 128, we get complete range of 0 to 255
    public int get(int i) {
        // Negative indexes are not checked here; the array access throws for them instead.
        if (i >= next) {
            throw new RuntimeException("HistoryByte array only has " + next + " entries, i = " + i);
        }
        return ids[i] + SHIFT_AMOUNT;
    }

    // Add one (found in model index, NOT a character ID)
    // The values are stored in byte[] and by shifting them by 128, we get complete range of 0 to 255
    public void add(int id, LM charLM) {
        if (id < 0 || id > 255) {
            throw new RuntimeException("HistoryByte only supports IDs in [0, 255], id = " + id);
        }
        // Storage doubles when full, e.g. 16 to 32. A zero initial size from the int constructor
        // never grows, so the first add fails.
        if (next >= ids.length) {
            byte[] bigger = new byte[ids.length * 2];
            System.arraycopy(ids, 0, bigger, 0, ids.length);
            ids = bigger;
        }
        // A start or space ID marks a word boundary, and the last word begins after it.
        if (id == charLM.getSpaceId() || id == charLM.getStartId()) {
            startWord = next;
        }

        ids[next] = (byte) (id - SHIFT_AMOUNT);
        next++;
    }

    // Output as string representation
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("size " + this.getSize() + ": [");
        for (int i = 0; i < this.getSize(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.get(i));
        }
        sb.append("]");
        return sb.toString();
    }

    // Clear the history
    // Return to initial size if too large
    public void clear() {
        this.next = 0;
        this.startWord = -1;
        // Shrinking only when larger than the initial size releases memory after long histories.
        if (this.ids.length > HISTORY_INIT_SIZE) {
            this.ids = new byte[HISTORY_INIT_SIZE];
        }
    }

    // Return text of entire history as single string
    public String getText(LM charLM) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < next; i++) {
            sb.append(charLM.getStringFromId(ids[i] + SHIFT_AMOUNT));
        }
        return sb.toString();
    }

    // Return text of entire history as single string without start or end entities
    public String getPlainText(LM charLM) {
        StringBuilder sb = new StringBuilder();
        int startId = charLM.getStartId();
        int endId = charLM.getEndId();
        int spaceId = charLM.getSpaceId();
        for (int i = 0; i < next; i++) {
            int id = ids[i] + SHIFT_AMOUNT;
            if (id == startId || id == endId) {
                continue;
            }
            if (id == spaceId) {
                sb.append(" ");
            } else {
                sb.append(charLM.getStringFromId(id));
            }
        }
        return sb.toString();
    }

    // Is the history equal to the reference string?
    public boolean isEqual(LM charLM, String reference) {
        // Exact equality holds only when every non-start/end ID matched and the whole reference
        // was consumed.
        return matchLength(charLM, reference) == reference.length();
    }

    // Is the history a prefix to the reference string?
    public boolean isPrefix(LM charLM, String reference) {
        // Any match length, including 0 for an empty history, counts as a prefix.
        return matchLength(charLM, reference) != -1;
    }

    // Return length of match between history and reference.
    // Return -1 if no match, else return number of entries matched
    private int matchLength(LM charLM, String reference) {
        int startId = charLM.getStartId();
        int endId = charLM.getEndId();
        int j = 0;
        // Start and end IDs are skipped, so they never consume reference characters.
        for (int i = 0; i < next; i++) {
            int id = ids[i] + SHIFT_AMOUNT;
            if (id == startId) {
                continue;
            }
            if (id == endId) {
                continue;
            }
            // Too long for reference
            if (j == reference.length()) {
                return -1;
            }
            // Compare current ID with one from reference string
            int otherId = 0;
            // A space in the reference maps to the model's space ID rather than a string lookup.
            if (reference.charAt(j) == ' ') {
                otherId = charLM.getSpaceId();
            } else {
                otherId = charLM.getIdFromString("" + reference.charAt(j));
            }
            // No match
            if (id != otherId) {
                return -1;
            }
            j++;
        }
        return j;
    }

    /**
     * Get last word of history, based on last space
     * Returns text to sb
     *
     * @param sb Word characters returned here
     * @param charLM Character lookup
     */
    public void getLastWord(StringBuilder sb, LM charLM) {
        sb.setLength(0);
        // Characters after the last boundary form the last word; with no boundary the whole
        // history is returned.
        for (int i = startWord + 1; i < next; i++) {
            sb.append(charLM.getStringFromId(ids[i] + SHIFT_AMOUNT));
        }
    }

    /**
     * Get last word of history, based on last space
     * Returns IDs to list
     *
     * @param wordIds Word IDs returned here
     */
    public void getLastWord(List<Integer> wordIds) {
        wordIds.clear();
        for (int i = startWord + 1; i < next; i++) {
            wordIds.add(ids[i] + SHIFT_AMOUNT);
        }
    }

    /**
     * Copy another history into this one
     * This handles when the other is a byte version and we can copy byte array directly
     *
     * @param other Other history, overwrite current content
     * @param charLM Character model
     */
    @Override
    public void copy(History other, LM charLM) {
        if (other instanceof HistoryByte) {
            HistoryByte otherByte = (HistoryByte) other;
            // Enlarge if other is bigger
            if (this.ids.length < otherByte.ids.length) {
                this.ids = new byte[otherByte.ids.length];
            }
            for (int i = 0; i < otherByte.next; i++) {
                this.ids[i] = otherByte.ids[i];
            }
            this.next = otherByte.next;
            this.startWord = otherByte.startWord;
        } else {
            // Fall back on base class copy, if other is not a HistoryByte
            super.copy(other, charLM);
        }
    }

    @Override
    public void removeLast(int num, LM charLM) {
        // Removing more than stored empties the history instead of going negative.
        if (next < num) {
            next = 0;
        } else {
            next -= num;
        }
        // Search backward to find start of last word, when its boundary was removed
        if (startWord >= next) {
            startWord = (short) (next - 1);
            for (; startWord >= 0; startWord--) {
                // Space and start IDs are boundaries, as in add.
                int id = ids[startWord] + SHIFT_AMOUNT;
                if (id == charLM.getSpaceId() || id == charLM.getStartId()) {
                    break;
                }
            }
        }
    }
}
