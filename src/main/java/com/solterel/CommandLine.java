package com.solterel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

// holder of command line variables to simplify function interfaces
public class CommandLine {

	private String keyboardName = "";
	private String inFilename = "";
	private int wordsPerRec = 0;
	private boolean forceAlign = false;
	private boolean mergeWords = false;
	private boolean progressive = false;
	private int limit = 0;
	private boolean physicalFormat = false;
	private String paramsFile = "";
	
	
	public CommandLine() {
		
	}
	
	/**
	 * This copy constructor copies nothing; the new object holds the defaults.
	 */
	public CommandLine(CommandLine cmdLine) {
	}
	
	// load the entries based on cmd line parameters
	public Entries loadEntries(Config config, Resources resources) {
		
		Entries entries = null;
		String inFilename = getInFilename();

		try {

			// Physical format takes priority over -word; socket format is the fallback when
			// neither is set.
			if (getPhysicalKeyboard()) {

				entries = new EntriesPhysical(resources.getKeyboard(getKeyboardName(resources)), config, inFilename);
				
			} else if (getWordsPerRec() > 0) { 
			
				entries = new EntriesWord(inFilename);
				
			} else {
			
				entries = new EntriesSocket(inFilename);
			}
		} catch (FileNotFoundException e) {
			System.out.printf("ERROR: input file '%s' could not be opened!\n", inFilename);
			return null;
		} catch (IOException e) {
			System.out.printf("ERROR: input file '%s' could not be opened!\n", inFilename);
			return null;
		}

		// An empty input counts as a failure, so callers only get null or a non-empty set.
		if (entries == null || entries.getSize() == 0) {
			System.out.printf("ERROR: failed to load entries from file '%s'!\n", inFilename);
			return null;
		}
		
		// print a summary of the configuration into the log
		if (config.options.getDebugLevel() > 0) {
			System.out.println(config);
			System.out.println(this);
			System.out.printf("Loaded %d entries from '%s', word-at-a-time %b\n", entries.getSize(), inFilename, entries.isWordAtATime());
		}
		
		return entries;
	}
	
	
	// print any warnings that might affect program run
	public void printWarnings() {

		if (progressive == true && wordsPerRec <= 0) {
			System.out.println("WARNING: Progressive recognition requires word-at-a-time data!");
		}
	}

	// return true if there are fatal error from command line
	public boolean hasFatalErrors(Config config, Resources resources) {
		
		// must have a keyboard
		if (resources.getKeyboard(resources.getFirstKeyboardId()) == null) {
			System.out.println("ERROR: must have a keyboard specified!");
			return true;
		}

		// must have a LM
		if (resources.charLM == null) {
			System.out.println("ERROR: must have both a character LM specified!");
			return true;
		}

		// must set input trace source
		if (getInFilename().length() == 0) {
			System.out.println("ERROR: input file must be set with -in");
			return true;
		}
		
		// no errors
		return false;
	}
	
	// parse the actual command line options
	public void parseCommandLine(Config config, String args[]) {
		
		for (int i = 0; i < args.length; i++) {

			String nextParam = "";
			String param = args[i];

			if (i < (args.length - 1)) {
				nextParam = args[i + 1];
			}


			if (Utils.isSwitch(param, "in")) {
				inFilename = nextParam;
				i++;
			} else if (Utils.isSwitch(param, "-word")) {
				wordsPerRec = Integer.parseInt(nextParam);
				i++;
			} else if (Utils.isSwitch(param, "-physical")) {
				physicalFormat = true;
			} else if (Utils.isSwitch(param, "-forceAlign")) {
				forceAlign = true;
			} else if (Utils.isSwitch(param, "-progressive")) {
				progressive = true;
			} else if (Utils.isSwitch(param, "-mergeWords")) {
				mergeWords = true;
			} else if (Utils.isSwitch(param, "-keyboardName")) {
				keyboardName = nextParam;
				i++;
			} else if (Utils.isSwitch(param, "-limit")) {
				limit = Integer.parseInt(nextParam);
				i++;
			} else if (Utils.isSwitch(param, "-params")) {

				paramsFile = nextParam;
				if (config.options.getDebugLevel() > 0) {
					System.out.println("Loading tuning parameters from: " + paramsFile);
				}

				// read in the tuning parameters
				if (config.loadTuningParams(paramsFile) == false) {
					System.out.println("Failed to load tuning parameters from: " + paramsFile);
				}

				i++;
			}		
		}	
	}
	
	public String getInFilename() {
		return inFilename;
	}
	
	public boolean getPhysicalKeyboard() {
		return physicalFormat;
	}
	
	public int getWordsPerRec() {
		return wordsPerRec;
	}

	public String getKeyboardName() {
		return keyboardName;
	}

	// the keyboard given with -keyboardName, else the first loaded keyboard
	public String getKeyboardName(Resources resources) {
		return keyboardName.length() > 0 ? keyboardName : resources.getFirstKeyboardId();
	}
	
	public int getTraceLimit() {
		return limit;
	}
	
	public boolean getProgressive() {
		return progressive;
	}
	
	public boolean getMergeWords() {
		return mergeWords;
	}
	
	public boolean getForceAlign() {
		return forceAlign;
	}
	
	public String getParamsFile() {
		return paramsFile;
	}
	
	
	// print out the command line configuration 
	public void printCommandLineHelp()
	{
		System.out.printf("  -in               <input trace file>             [%s]\n", inFilename);
		System.out.printf("  -physical         (physical keyboard file format)    \n");
		System.out.printf("  -word             <input size, 1=word-at-a-time> [%d]\n", wordsPerRec);
		System.out.printf("  -keyboardName     <keyboard ID if not default>   [%s]\n", keyboardName);
		System.out.printf("  -limit            <limit to this many traces>    [%d]\n", limit);
		System.out.printf("  -progressive      (progressive n-best state)\n");
		System.out.printf("  -mergeWords       (merge words in a chunk)       [%b]\n", mergeWords);
		System.out.printf("  -forceAlign       (force align to reference)     [%b]\n", forceAlign);
		System.out.printf("  -params           <tuning param file>            [%s]\n", paramsFile);
	}	
		
	// get string version of command line options used
	@Override
	public String toString() {
		
		return String.format("CMDLINE (in %s physical %b word %d keyboardName %s limit %d progressive %b mergeWords %b forceAlign %b paramsFile %s)",
				inFilename, physicalFormat, wordsPerRec, keyboardName, limit, progressive, mergeWords, forceAlign, paramsFile);
	}
	
	// recognize a single "entry" from the Entries, which may be a test point or a set of test points
	public RecStats recEntry(Config config, Resources resources, Decoder decoder, Entries entries, int entryIndex, PrintWriter writerData) {

		TraceSequence sequence = null;
		RecStats result = new RecStats();
		TraceSequenceList sequenceSet = entries.getSequenceList(entryIndex);
		
		// change to new keyboard if necessary
		String keyboardChange = entries.getKeyboardChange(entryIndex);
		// The keyboard is switched before the current keyboard is looked up, so spacebar
		// coordinates come from the new one.
		if (keyboardChange.length() > 0) {
			if (config.options.getDebugLevel() > 1) {
				System.out.println(">>>>> KEYBOARD CHANGE: " + keyboardChange + " <<<<<");
			}

			decoder.changeKeyboard(keyboardChange);

			// note the change in the data file if one was given
			if (writerData != null) {
				writerData.printf("KEYBOARD CHANGE: %s\n", keyboardChange);
			}
		}

		// get the keyboard the decoder is currently using
		Keyboard keyboard = resources.getKeyboard(decoder.getCurrentKeyboardId());
		if (keyboard == null) {
			System.out.printf("ERROR: keyboard with ID '%s' not loaded!\n", decoder.getCurrentKeyboardId());
			return null;
		}

		double spacebarCenterX = keyboard.getSpacebarCenterX();
		double spacebarCenterY = keyboard.getSpacebarCenterY();

		// store original reference and compute some stats about it
		result.ref = entries.getReference(entryIndex);
		result.refID = entries.getId(entryIndex);
		result.originalRec = entries.getOriginalRec(entryIndex);
		result.refWordCount = Metrics.computeNumWords(result.ref);
		result.refOOVCount = Metrics.computeOOVCount(result.ref, resources.vocab);
		// A reference with no words has no OOVs, 0%.
		result.refOOVPercent = result.refWordCount > 0 ? (double)result.refOOVCount / (double)result.refWordCount * 100 : 0.0;

		// compute perplexity and log prob of the reference under the word LM
		if (resources.wordLM != null) {

			LM.PerplexityStats stats = resources.wordLM.getPerplexityStats(result.ref);
			result.refPerWordPerplexity = stats.averagePerWord;
			result.refMaxWordPerplexity = stats.maxWord;

			// log prob is the negative log10 of the perplexity
			result.refPerWordLogProb = -Math.log10(stats.averagePerWord);
			result.refMaxWordLogProb = -Math.log10(stats.maxWord);
		}

		if (getWordsPerRec() > 0) {

			// do word-at-a-time recognition, start sequence with the sentence start symbol
			String leftContext = "<s> ";

			// do recognition by word chunks
			for (int wi = 0; wi < sequenceSet.getSize();) {

				// if progressive is in use, need to reset state of recognizer
				if (getProgressive()) {
					decoder.resetProgressive();
				}
				
				// add one or more words
				int wordsAdded = 0;
				sequence = new TraceSequenceSocket();

				do {
					// attach spacebar trace (not for first word) unless word merging is requested
					if (wordsAdded > 0 && getMergeWords() != true) {
						// Between merged words a synthetic tap at the spacebar centre stands in
						// for the space key.
						Trace trace = new TraceSocket(String.format(Locale.ROOT, "%f,%f:1.0:0", spacebarCenterX, spacebarCenterY));
						sequence.append(trace);
					}
					
					// attach current word
					sequence.append(sequenceSet.getSequence(wi));
					
					// track how many words we have appended to current sequnce
					wordsAdded++;

					// move on to the next word
					wi++;
					
				} while (wordsAdded < getWordsPerRec() && wi < sequenceSet.getSize());

				// recognize with a progressive context and append to existing words
				if (getProgressive()) {
					decoder.recProgressiveFullContext(sequence, leftContext, " ");
				} else {
					decoder.recLeftContext(sequence, leftContext);
				}
				
				// if we got a recognition, accumulate data (the word if needed), time
				if (decoder.getNumResults() > 0) {
					
					String wordRec = decoder.getResult(0);
					double wordLogProb = decoder.getResultLogProb(0);

					// add this result to final sentence
					if (result.rec.length() > 0) {
						result.rec = result.rec + " ";
					}
					result.rec = result.rec + wordRec;

					// accumulate the log prob
					if (result.logProb < Constants.LOG_PROB_ZERO_COMPARE) {
						result.logProb = wordLogProb;
					} else {
						result.logProb += wordLogProb;
					}
					
					// accumulate the time
					double wordDecodeTime = decoder.getDecodeTimeInSeconds();
					result.decodeTime += wordDecodeTime;

					if (wordDecodeTime > result.maxWordDecodeTime) {
						result.maxWordDecodeTime = wordDecodeTime;
					}
					result.wordCount++;
					
					// track what the current context of recognition is
					if (wordRec.length() > 0) {
						// add the word to what was recognized
						leftContext = leftContext + wordRec;
						
						// add a space to break words up
						leftContext = leftContext + " ";
					}
					
					// track what the nearest trace is
					if (result.nearest.length() > 0) {
						result.nearest = result.nearest + " ";
					}
					result.nearest = result.nearest + sequence.toString(keyboard, false);
				}
			}

		} else {
			
			// get the first sequence in the set
			sequence = sequenceSet.getSequence(0);
			
			if (getForceAlign()) {
				decoder.recForceAlign(sequence, entries.getReference(entryIndex));

			} else {
				decoder.recSentenceFromSet(sequenceSet);
			}

			// return the best result
			if (decoder.getNumResults() > 0) {
				result.rec = decoder.getResult(0);
				result.logProb = decoder.getResultLogProb(0);

				// print out the split on space recognition result, as a trace
				if (config.options.getSplitOnSpace() && writerData != null) {

					writerData.printf("ID: %s\n", entries.getId(entryIndex));
					writerData.printf("REF: %s\n", entries.getReference(entryIndex));
					writerData.printf("REC: %s\n", result.rec);
					writerData.println(decoder.getTraceSplitOnSpace(0) + "\n");
				}
			}
			
			result.nearest = sequence.toString(keyboard, false);
			result.decodeTime = decoder.getDecodeTimeInSeconds();
		}
		
		// compute errors if there was a recognition
		if (result.rec.length() > 0) {
			
			// compute correctness for this item
			result.CER = Metrics.computeCERTrimWhitespace(entries.getReference(entryIndex), result.rec);
			result.WER = Metrics.computeWERTrimWhitespace(entries.getReference(entryIndex), result.rec);
			result.SER = Metrics.computeSERTrimWhitespace(entries.getReference(entryIndex), result.rec);
			
		}
		
		return result;
	}
}
