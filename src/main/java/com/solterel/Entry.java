package com.solterel;

import java.io.Serializable;

/**
 * Class for entry, should be either a single word or multiple words separated by space
 */

public class Entry implements Serializable {
    /**
     * Entry holds one list of traces with its id, intended text, any keyboard change and the
     * original recognition.
     */
    private TraceSequenceList sequenceList = null;
    private String id = "";
    private String reference = "";             // Intended
    private String keyboardChange = "";        // Keyboard change before this entry (if any)
    private String originalRec = "";           // Original (output) recognition, not corrected by user

    public Entry(TraceSequenceList sequenceSet, String id, String reference, String keyboardChange, String originalRec) {
        this.sequenceList = sequenceSet;
        this.id = id;
        this.reference = reference;
        this.keyboardChange = keyboardChange;
        this.originalRec = originalRec;
    }

    public String getReference() {
        return reference;
    }

    public String getOriginalRec() {
        return originalRec;
    }

    /**
     * Words are counted after trimming and splitting on whitespace runs; an empty reference still
     * counts as one word, since splitting "" yields one element.
     */
    public int getNumReferenceWords() {
        String fixed = reference.trim();
        String[] words = fixed.split("\\s+");
        return words.length;
    }

    public String getId() {
        return id;
    }

    public String getKeyboardChange() {
        return keyboardChange;
    }

    public TraceSequenceList getSequenceList() {
        return sequenceList;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and hash lookups use
     * identity; originalRec is not compared.
     */
    public boolean equals(Entry other) {
        return this.id.equals(other.id) &&
                this.reference.equals(other.reference) &&
                this.sequenceList.equals(other.sequenceList) &&
                this.keyboardChange.equals(other.keyboardChange);
    }

    /**
     * Split into multiple words. Original log is all words as one trace.
     * After this call, it will be split into multiple traces, one per word.
     *
     * @param keyboard Keyboard for key center locations
     * @param config Configuration for action key center locations
     */
    public void splitOnSpace(Keyboard keyboard, Config config) {
        // Only a list with a single trace is split; a list with several traces is left unchanged.
        if (this.sequenceList.getSize() > 1) {
            System.out.println("ERROR: split should only be called on log that isn't word-at-a-time!");
            return;
        }
        // An empty sequence list reaches this line and fails on the index-0 lookup.
        TraceSequence orig = this.sequenceList.getSequence(0);
        this.sequenceList = orig.splitOnSpace(keyboard, config);
    }

}
