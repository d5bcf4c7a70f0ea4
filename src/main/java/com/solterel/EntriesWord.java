package com.solterel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

/**
 * Class for a set of entries
 *
 */
public class EntriesWord extends Entries {
    /**
     * No-argument constructor leaves the entry set empty.
     */
    public EntriesWord() {
    }

    // Creates an object of entries from a text log file
    public EntriesWord(String filename) throws IOException {
        // A file name ending in ".gz" is read through a gzip stream; any other name is read as
        // plain text.
        load(new FileInputStream(new File(filename)), filename.endsWith(".gz"));
    }

    // Creates an object of entries from a text log file
    public EntriesWord(InputStream is, boolean gzipped) throws IOException {
        load(is, gzipped);
    }

    /**
     * Manually create from a list of sentences, one per line, words separated by space
     * @param sentences List of sentences, one per line
     * @param keyboard Keyboard for letter lookups
     */
    public EntriesWord(List<String> sentences, Keyboard keyboard) {
        // Counter used for automatic ids; it advances once per sentence, so "auto3" is always the
        // fourth sentence even when earlier lines carried their own id.
        int count = 0;
        for (String sentence : sentences) {
            // If split into two columns, use first as id and second as sentence
            String[] cols = sentence.split("\\t");
            String id = "auto" + count;
            // Only exactly two tab-separated columns count as id plus sentence; one or three or
            // more columns leave the whole line as the sentence.
            if (cols.length == 2) {
                id = cols[0];
                sentence = cols[1];
            }
            String[] words = sentence.split("\\s+");
            TraceSequenceList set = new TraceSequenceList();
            String ref = "";
            for (String word : words) {
                // Skip start and end words
                if (word.equals("<s>") || word.equals("</s>")) {
                    continue;
                }
                // Each word becomes one trace of synthetic touches, one per character, placed at
                // that character's key center.
                TraceSequence sequence = new TraceSequenceSocket();
                for (int i = 0; i < word.length(); i++) {
                    String ch = "" + word.charAt(i);
                    double x = keyboard.getKeyCenterXFromLabel(ch);
                    double y = keyboard.getKeyCenterYFromLabel(ch);
                    sequence.append(new TraceSocket(x, y, 1.0, false));
                }
                set.add(sequence);
                // The reference joins kept words with single spaces, so "<s> hi there </s>" gives
                // "hi there".
                if (ref.length() > 0) {
                    ref += " ";
                }
                ref += word;
            }
            // Every input sentence yields an entry, even if all its words were start or end
            // markers and the trace list is empty.
            addEntry(new Entry(set, id, ref, "", ""));
            count++;
        }
    }

    // Loads entries from a text log file
    private void load(InputStream is, boolean gzipped) throws IOException {
        Scanner scanner = null;
        if (gzipped) {
            scanner = new Scanner(new GZIPInputStream(is));
        } else {
            scanner = new Scanner(is);
        }
        String id = "";
        String ref = "";
        String line = "";
        String tag = "";
        String data = "";
        String originalRec = "";
        String keyboardChange = "";
        String entryKeyboardChange = "";
        TraceSequenceList set = null;
        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            // Lines are split on ": ", so only the text between the first and second separator
            // becomes data; anything after a second ": " is dropped.
            String[] cols = line.split(": ");
            if (cols.length >= 1) {
                tag = cols[0];
                data = "";
                if (cols.length > 1) {
                    data = cols[1];
                }
                // An "ID" line closes the previous entry and opens a new one; entries with no
                // traces or an empty reference are discarded here.
                if (tag.equals("ID")) {
                    // Save previous
                    if ((set != null) && (set.getSize() > 0) && (ref.length() > 0)) {
                        this.addEntry(new Entry(set, id, ref, entryKeyboardChange, originalRec));
                        entryKeyboardChange = "";
                    }
                    // Start new
                    ref="";
                    originalRec = "";
                    id = data;
                    // Traces seen before the first "ID" line are ignored because set is still
                    // null.
                    set = new TraceSequenceList();
                    // A keyboard change is written before the ID line of the entry it belongs to;
                    // the change of a discarded entry stays valid for the next one
                    if (keyboardChange.length() > 0) {
                        entryKeyboardChange = keyboardChange;
                        keyboardChange = "";
                    }
                } else if (tag.equals("REF")) {
                    ref = data;

                } else if (tag.equals("REC")) {
                    originalRec = data;

                } else if (tag.equals("TRACE")) {
                    if (set != null) {
                        set.add(new TraceSequenceSocket(data));
                    }

                } else if (tag.equals("DELETE WORD")) {
                    // Assumes an "ID" line has already been seen; set is null before that.
                    set.removeLast();

                } else if (tag.equals("KEYBOARD CHANGE")) {
                    keyboardChange = data;
                }
            }
        }
        scanner.close();
        // Save last one
        if ((set != null) && (set.getSize() > 0) && (ref.length() > 0)) {
            this.addEntry(new Entry(set, id, ref, entryKeyboardChange, originalRec));
        }
    }

    public static EntriesWord deserializeFromFile(String filename) throws IOException, ClassNotFoundException {
        try (FileInputStream fileIn = new FileInputStream(new File(filename));
                ObjectInputStream objIn = createObjectInputStream(fileIn)) {
            return (EntriesWord) objIn.readObject();
        }
    }

    // Object stream that only resolves classes of this package and core Java types; EntriesSocket
    // reads through it too
    static ObjectInputStream createObjectInputStream(InputStream in) throws IOException {
        // Class names are checked before resolution, so disallowed types are rejected before any
        // of their data is read.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                String base = name;
                // Array descriptors such as "[[Lcom.solterel.Entry;" are reduced to the element
                // class; primitive arrays such as "[I" resolve without the package check.
                if (name.startsWith("[")) {
                    base = name.substring(name.lastIndexOf('[') + 1);
                    if (!(base.startsWith("L") && base.endsWith(";"))) {
                        return super.resolveClass(desc);
                    }
                    base = base.substring(1, base.length() - 1);
                }
                // Only classes in this package, java.lang or java.util are allowed; anything else
                // aborts deserialization with InvalidClassException.
                if (!(base.startsWith("com.solterel.") || base.startsWith("java.lang.") || base.startsWith("java.util."))) {
                    throw new InvalidClassException(name, "Unexpected class in entries data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    public static EntriesWord deserializeFromStream(InputStream is, boolean gzipped) throws IOException,
            ClassNotFoundException {
        ObjectInputStream objIn = null;
        if (gzipped) {
            objIn = createObjectInputStream(new GZIPInputStream(is));
        } else {
            objIn = createObjectInputStream(is);
        }
        return (EntriesWord) objIn.readObject();
    }

    /**
     * Is every entry just a single word (true), or multiple words (false)?
     *
     * @return true = one word, false = multiple words
     */
    @Override
    public boolean isWordAtATime() {
        return true;
    }

    /**
     * Converts a text log into a serialized object file; needs the input log path and output path.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("EntriesWord <input text log file> <output object file>");
            return;
        }
        String inFile = args[0];
        String outFile = args[1];
        try {
            EntriesWord entries = new EntriesWord(inFile);
            entries.serializeToFile(outFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
