package com.solterel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple extension to EntriesSocket to make it create Entry objects
 * with physical traces.
 */
public class EntriesPhysical extends EntriesSocket {

	/**
	 * The keyboard object.
	 */
	private Keyboard keyboard = null;

	/**
	 * The configuration object.
	 */
	private Config config = null;
	
	/**
	 * Create an object that reads from a data file.
	 * @param keyboard the keyboard to build the trace from
	 * @param config the configuration object
	 * @param filename the file with the trace log
	 * @throws IOException if unable to read the file
	 */
	public EntriesPhysical(Keyboard keyboard, Config config, String filename) throws IOException {
		this.keyboard = keyboard;
		this.config = config;
		// A ".gz" suffix on the file name is the only thing that selects decompression.
		load(new FileInputStream(new File(filename)), filename.endsWith(".gz"));
	}
	
	/**
	 * Create an object that reads from an input stream.
	 * @param keyboard the keyboard to build the trace from
	 * @param config the configuration object
	 * @param in the input stream
	 * @param gzipped indicate whether the input stream is currently GZIPed
	 * @throws IOException if unable to read the stream
	 */
	public EntriesPhysical(Keyboard keyboard, Config config, InputStream in, boolean gzipped) throws IOException {
		this.keyboard = keyboard;
		this.config = config;
		load(in, gzipped);
	}

	@Override
	/**
	 * Create an Entry with a TraceSequencePhysical built from the text trace line using the
	 * keyboard. When left/right shifts are scored, shifted copies of the trace are added too.
	 * @param trace the text trace
	 * @param id the ID of the text
	 * @param ref the reference text
	 * @param keyboardChange the keyboard change indicator
	 * @param originalRec the original text without any modification
	 * @return the new entry
	 */
	public Entry createEntry(String trace, String id, String ref, String keyboardChange, String originalRec) {
		TraceSequenceList set = new TraceSequenceList();
		// The unshifted trace must come first, since getSequence returns index 0.
		set.add(new TraceSequencePhysical(keyboard, trace, 0, 0));
		// Shifted copies are added only when left/right shifts carry a usable log prob. Every pair
		// in -1..1 except (0,0) gives 8 copies, for 9 sequences in total.
		if (config.language.getLeftRightLogProb() > Constants.LOG_PROB_ZERO_COMPARE) {
			for (int left=-1; left<=1; ++left)
				for (int right=-1; right<=1; ++right)
					if (left != 0 || right != 0)
						set.add(new TraceSequencePhysical(keyboard, trace, left, right));
		}
		return new Entry(set, 
			    id, ref, keyboardChange, originalRec);
	}
}
