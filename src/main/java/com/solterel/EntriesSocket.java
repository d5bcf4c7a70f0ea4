package com.solterel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

/**
 * Represents a list of entries loaded from a text log of traces.
 */
public class EntriesSocket extends Entries {

	/**
	 * Default constructor so that we can have a version that is created without a file.
	 */
	public EntriesSocket() {}
	
	/**
	 * Simple loading constructor that reads a text log from a file.
	 * @param filename the name of the file to load
	 * @throws IOException if unable to read file
	 */
	public EntriesSocket(String filename) throws IOException {
		load(new FileInputStream(new File(filename)), filename.endsWith(".gz"));
	}
	
	/**
	 * Simple loading constructor that reads a text log from a stream.
	 * @param is the input stream
	 * @param gzipped true when this is the GZIPped version
	 * @throws IOException if unable to read stream
	 */
	public EntriesSocket(InputStream is, boolean gzipped) throws IOException {
		load(is, gzipped);
	}
	
	/**
	 * Load all text traces from the data file.
	 */
	public void load(InputStream is, boolean gzipped) throws IOException {
		
		Scanner scanner = null;
		if (gzipped)
			scanner = new Scanner(new GZIPInputStream(is));
		else 
			scanner = new Scanner(is);
		
		String id = "";
		String ref = "";
		String originalRec = "";
		String trace = "";
		String line = "";
		String tag = "";
		String data = "";
		String keyboardChange = "";
		
		while (scanner.hasNextLine()) {
			line = scanner.nextLine();
			// Only lines with exactly one ": " are used. Blank lines, and data that itself holds
			// ": ", are skipped.
			String cols[] = line.split(": ");
			if (cols.length == 2) {
				tag = cols[0];
				data = cols[1];
				// keyboardChange is kept here because its line comes before ID.
				if (tag.equals("ID")) {
					// a new ID starts a new entry, so clear the fields of the
					// previous one
					ref = "";
					originalRec = "";
					trace = "";
					id = data;
				}
				else if (tag.equals("REF"))
					ref = data;
				else if (tag.equals("REC"))
					originalRec = data;
				else if (tag.equals("TRACE"))
					trace = data;
				else if (tag.equals("KEYBOARD CHANGE"))
					keyboardChange = data;
					
				// The entry is built as soon as ID, REF and TRACE are all present. A REC line
				// after TRACE is lost, and a later TRACE starts no new entry because id is reset.
				if (id.length() > 0 && ref.length() > 0 && trace.length() > 0) {
					addEntry(createEntry(trace, id, ref, keyboardChange, originalRec));
					id = ""; ref = ""; originalRec=""; trace = ""; keyboardChange = "";
				}
			}
		}
		// Closing the scanner also closes the stream that was passed in.
		scanner.close();
	}
	
	/**
	 * Create an Entry with a TraceSequenceSocket from the text trace. Subclasses override this
	 * to build other kinds of traces.
	 * @param trace the text trace
	 * @param id the ID of the text
	 * @param ref the reference text
	 * @param keyboardChange the keyboard change indicator
	 * @param originalRec the original text without any modification
	 * @return the new entry
	 */
	public Entry createEntry(String trace, String id, String ref, String keyboardChange, String originalRec) {
		return new Entry(new TraceSequenceList(new TraceSequenceSocket(trace)), 
				id, ref, keyboardChange, 
				originalRec);
	}

	/**
	 * Deserialize the log from a file.
	 * @param filename the filename to load
	 * @return the complete log
	 * @throws IOException failed to load/read
	 * @throws ClassNotFoundException the file holds an unknown class
	 */
	public static EntriesSocket deserializeFromFile(String filename) throws IOException, ClassNotFoundException {
		
		try (FileInputStream fileIn = new FileInputStream(new File(filename));
				ObjectInputStream objIn = EntriesWord.createObjectInputStream(fileIn)) {
			// A file holding any other type throws ClassCastException.
			return ((EntriesSocket) objIn.readObject());
		}
	}
	
	/**
	 * This method is for reading in serialized data from an input stream. The calling code
	 * must state whether the stream is gzipped.
	 * @param is the InputStream where we're reading from
	 * @param gzipped true when the stream is compressed
	 * @return the serialized EntriesSocket object
	 * @throws IOException an exception
	 * @throws ClassNotFoundException another exception
	 */
	@SuppressWarnings("resource")
	public static EntriesSocket deserializeFromStream(InputStream is, boolean gzipped) throws IOException, ClassNotFoundException {
		
		ObjectInputStream objIn = null;
		if (gzipped)
			objIn = EntriesWord.createObjectInputStream(new GZIPInputStream(is));
		else
			objIn = EntriesWord.createObjectInputStream(is);
		return ((EntriesSocket) objIn.readObject());
	}
	
	/**
	 * Convert a text log into a serialized file, or split its traces on space and write
	 * them to a text file.
	 * @param args the input and output files, optionally followed by the keyboard, the
	 * character LM, the right threshold and the prune on ref count flag
	 */
    public static void main(String[] args) {
    	// Two arguments serialize the log; six arguments split the traces on space and rewrite
    	// them as text.
    	if (args.length != 2 && args.length != 6) {
    		System.out.println("EntriesSocket <input text log file> <output serialized file>");
    		System.out.println("  -or-");
    		System.out.println("EntriesSocket <input text log file> <output text file> <keyboard> <char lm> <right threshold> <prune on ref count>");
    		return;
    	}
    	
    	String inFile = args[0];
    	String outFile = args[1];
     
    	if (args.length == 6) {
	    	String keyboardFilename = args[2];
	    	String charLM = args[3];
	    	int right = Integer.parseInt(args[4]);
	    	// Any value above 0 turns on pruning by reference word count.
	    	int pruneOnCount = Integer.parseInt(args[5]);
	    	
	    	Config config = new Config();
	    	config.language.setSpaceSwipeThreshold(right);
	    	LM lm = new LMBerkeley(charLM);

	    	Keyboard keyboard;
			try {
				keyboard = new KeyboardGaussian2D(keyboardFilename, lm);
				EntriesSocket entries = new EntriesSocket(inFile);
				
				// split on space to regenerate
				entries.splitOnSpace(keyboard, config);
				entries.writeToTextFile(outFile, pruneOnCount > 0);
		    	
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	else {
        	EntriesSocket entries;
			try {
				entries = new EntriesSocket(inFile);
	        	entries.serializeToFile(outFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
}
