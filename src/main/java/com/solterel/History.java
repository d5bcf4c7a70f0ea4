package com.solterel;

import java.util.List;

/**
 * History abstract class, for history of previous entries
 * which can be stored as integers, strings, whatever subclasses want
 */

public abstract class History {
    public abstract int getSize();
    public abstract void add(int id, LM charLM);
    public abstract int get(int i);
    public abstract void clear();
    public abstract void getLastWord(StringBuilder sb, LM charLM);
    public abstract void getLastWord(List<Integer> wordIds);
    public abstract String getText(LM charLM);
    public abstract String getPlainText(LM charLM);
    public abstract boolean isPrefix(LM charLM, String reference);
    public abstract boolean isEqual(LM charLM, String reference);
    public abstract void removeLast(int num, LM charLM);

    // Copy another history into this, overwriting any existing values
    public void copy(History other, LM charLM) {
        // The target is cleared first, so copying a history into itself leaves it empty.
        this.clear();
        for (int i = 0; i < other.getSize(); i++) {
            this.add(other.get(i), charLM);
        }
    }

    /**
     * Overloads rather than overrides Object.equals; compares stored IDs in order.
     */
    public boolean equals(History other) {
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
}
