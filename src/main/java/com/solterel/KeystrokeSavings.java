/*
 * Measures how many keystrokes word completion saves. Main parses its own switches and loads
 * reference entries, either from an entries file or from raw sentences, in which case it builds a
 * one-row step keyboard on the fly. For each sentence and word it asks a DecoderTap for
 * completions after 0, 1, 2… taps, either re-decoding the prefix or feeding one tap at a time in
 * progressive mode, and stops at the first slot that equals the reference word. Taps counted this
 * way are compared with letters plus spaces to give KS = (1 - taps/letters) * 100, both per
 * sentence (bootstrapped for a confidence interval) and pooled into avgKS. A MemoryWatcher thread
 * samples heap during decoding and is joined before its peak is printed.
 */
package com.solterel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class KeystrokeSavings {
	
	/**
	 * Pooled over every decoded sentence: total taps divided by total letters. It stays 0.0 if
	 * main returns early.
	 */
	private static double avgKS = 0.0;	// this is populated at the end
	
	public static double getAvgKS() {
		return avgKS;
	}
	
	/**
	 * Main function for measuring keystroke savings of word completions
	 * @param args
	 */
	public static void main(String[] args) {
		
		Config config = new Config();
		CommandLine cmd = new CommandLine();
		
		// command line defaults
		boolean full = false;
		int slots = 3;
		boolean progressive = false;
		boolean inSentences = false;
		boolean outOnlyKS = false;
		
		// With fewer than two arguments it prints help for all three option sets and exits before
		// loading anything.
		if (args.length < 2) {
			System.out.println("KeystrokeSavings");
			config.printCommandLineHelp();
			cmd.printCommandLineHelp();
			System.out.printf("  -full             (go through entire words)      [%b]\n", full);
			System.out.printf("  -slots            <prediction slots>             [%d]\n", slots);
			System.out.printf("  -progressive      (use progressive mode)         [%b]\n", progressive);
			System.out.printf("  -inSentences      (input file is text sentences) [%b]\n", inSentences);
			System.out.printf("  -outOnlyKS        (output KS and bootstrap CI)   [%b]\n", outOnlyKS);
			return;
		}
		
		// process Resources command line options
		config.parseCommandLine(args);
		// Config and CommandLine see the whole argument array first; the loop below picks out only
		// this tool's switches.
		cmd.parseCommandLine(config, args);
		
		// parse command line for arguments
		TimerMemory statsLoad = new TimerMemory();
		
		for (int i = 0; i < args.length; i++) {
			
			String param = args[i];
			String nextParam = "";
			// For the last argument nextParam stays empty, so a trailing -slots makes
			// Integer.parseInt throw NumberFormatException.
			if (i < args.length - 1) {
				nextParam = args[i + 1];
			}
			
			if (Utils.isSwitch(param, "-full")) {
				full = true;
			}
			else if (Utils.isSwitch(param, "-slots")) {
				slots = Integer.parseInt(nextParam);
				// Skips the value just consumed as the slot count.
				i++;
			}
			else if (Utils.isSwitch(param, "-progressive")) {
				progressive = true;
			}
			else if (Utils.isSwitch(param, "-inSentences")) {
				inSentences = true;
			}
			else if (Utils.isSwitch(param, "-outOnlyKS")) {
				outOnlyKS = true;
			}
		}
		
		// load resources
		Resources resources = new Resources(config);
		
		// add a default step keyboard in case the input was sentences
		final String KEYBOARD_STEP = "keyboard-step";  // default step keyboard
		if (inSentences) {
			// The step keyboard is registered empty before the error checks; its keys are added
			// once the sentences have been read.
			resources.addEmptyKeyboard(KeyboardType.Step, KEYBOARD_STEP);	
		}
		
		// check for errors
		if (cmd.hasFatalErrors(config, resources)) {
			return;
		}
		// The word loop pairs each reference word with one trace sequence, so every record must
		// hold exactly one word.
		if (cmd.getWordsPerRec() != 1) {  // must load input file word-at-a-time
			System.out.println("ERROR: must load input file word-at-a-time with -word 1");
			return;
		}
		if (config.language.getVocabFilename().length() == 0) {
			System.out.println("ERROR: must load vocab file with -vocab");
			return;
		}
		if (!config.language.getVocabTrie()) {
			System.out.println("ERROR: must load vocab with -vocabTrie");
			return;
		}
		if (resources.vocab == null) {
			System.out.printf("ERROR: vocab file '%s' could not be loaded!\n", config.language.getVocabFilename());
			return;
		}
		
		// load entries
		Entries entries = null;
		if (inSentences) {
			// load the sentences from the input file
			List<String> lines = Utils.getLinesFromFile(cmd.getInFilename());
			// find the unique characters in those lines
			Set<Character> chars = Utils.getUniqueCharacters(lines);
			// create a step keyboard on-the-fly
			double x = 0.0;
			// Each unique character becomes a 0.1 x 0.1 key on one row, placed at x = 0, 1, 2… in
			// the set's iteration order. For example, {a, ' ', b} gives three keys, with the space
			// labelled <sp>.
			for (Character character : chars) {
				char ch = character;
				String label = "";
				if (ch == ' ') {
					label = "<sp>";
				}
				else {
					label = "" + ch;
				}
				resources.addKey(KEYBOARD_STEP, label, new Rectangle(x, 0.0, 0.1, 0.1));
				x += 1;
			}
			// create the reference entries from the sentences
			entries = new EntriesWord(lines, resources.getKeyboard(KEYBOARD_STEP));
		}
		else {
			entries = cmd.loadEntries(config, resources);
			// A null result means loading failed, and main exits without decoding.
			if (entries == null) {
				return;
			}
		}
		
		config.printWarnings(resources);
		cmd.printWarnings();
		
		// This covers argument parsing, resource loading and entry loading. Decoder construction
		// is timed separately below.
		double loadTime = statsLoad.getElapsedSeconds();
		
		TimerMemory statsStartup = new TimerMemory();
		DecoderTap decoder = new DecoderTap(config, resources);
		double startupTime = statsStartup.getElapsedSeconds();
		
		TimerMemory stats = new TimerMemory();
		
		double totalCER = 0.0;
		double totalDecodeTime = 0.0;
		double maxDecodeTime = Double.NEGATIVE_INFINITY;
		double minDecodeTime = Double.POSITIVE_INFINITY;
		List<Double> decodeTimes = new ArrayList<Double>();
		List<Double> keystrokeSavings = new ArrayList<Double>();
		
		AlignmentStats alignStats = new AlignmentStats();
		
		// slotMatchCount[k] counts words first found in slot k, so its length follows -slots.
		int[] slotMatchCount = new int[slots];

		final int MAX_WORD_CHARS = 128;	// is 127 enough?  :)
		// tapToMatchCount[t] counts words matched after t taps. Matches at t >= 128 still add to
		// totalMatches but not to this table.
		int[] tapToMatchCount = new int[MAX_WORD_CHARS];
		int maxTaps = 0;	// track the highest tap count of the words for printing stats
		
		MemoryWatcher watcher = new MemoryWatcher();
		Thread threadWatcher = new Thread(watcher);
		// Peak heap is sampled in the background until shutdown() after the decode loop.
		threadWatcher.start();
		
		String keyboardName = "";
		if (inSentences) {
			keyboardName = KEYBOARD_STEP;
		}
		else {
			keyboardName = cmd.getKeyboardName();
			if (keyboardName.length() == 0) {
				keyboardName = resources.getFirstKeyboardId();
			}
		}
		
		decoder.changeKeyboard(keyboardName);
		// This value is replaced at the start of every reference by the decoder's current
		// keyboard.
		Keyboard keyboard = resources.getKeyboard(cmd.getKeyboardName());
		
		int numToDecode = entries.getSize();
		// A positive trace limit caps how many references are decoded.
		if (cmd.getTraceLimit() > 0) {
			numToDecode = Math.min(cmd.getTraceLimit(), numToDecode);
		}
		
		int wordsTotal = 0;
		int wordsOOV = 0;
		int taps = 0;
		int letters = 0;
		int totalMatches = 0;
		
		boolean debugPrint = (config.options.getDebugLevel() > 0);
		
		/*---------------------------- Start Decode Loop Over References ----------------------------*/
		
		for (int i = 0; i < numToDecode; i++) {
			
			String ref = entries.getReference(i);
			String[] refWords = ref.split("\\s+");
			String keyboardChange = entries.getKeyboardChange(i);
			if (keyboardChange.length() > 0) {
				if (config.options.getDebugLevel() > 1) {
					System.out.println(">>>>> KEYBOARD CHANGE: " + keyboardChange + " <<<<<");
				}
				decoder.changeKeyboard(keyboardChange);
			}
			// Re-read for every reference, because a keyboard change stays in effect in the
			// decoder for later references.
			keyboard = resources.getKeyboard(decoder.getCurrentKeyboardId());
			
			if (debugPrint) {
				System.out.printf("*** %d : %s \n", i+1, ref);
			}
			
			TraceSequenceList list = entries.getSequenceList(i);
			// A reference whose word count differs from its sequence count adds nothing to the
			// totals or to the per-sentence list.
			if (refWords.length != list.getSize()) {
				System.out.printf("Reference words and observation trace sequence list size mismatch, %d != %d, SKIPPING!", refWords.length, list.getSize());
			}
			else {
				
				// The context grows by each reference word, not by the predictions, so every word
				// is completed given the true preceding text.
				String leftContext = "<s> ";
				
				int tapsSentence = 0;
				int lettersSentence = 0;
				
				/*---------------------------- Start Word Loop ----------------------------*/
				
				for (int wordIndex = 0; wordIndex < list.getSize(); wordIndex++) {	
					
					String refWord = refWords[wordIndex];
					wordsTotal++;
					boolean OOV = !resources.vocab.isInVocab(refWord);
					if (OOV) {
						wordsOOV++;
					}
					lettersSentence += refWord.length();
					if (wordIndex < list.getSize() - 1) {
						// Spaces count as letters except after the last word. For example, "the
						// cat" gives 3 + 1 + 3 = 7.
						lettersSentence += 1;  // compensate for space
					}
					
					TraceSequence currentSequence = list.getSequence(wordIndex);
					
					// reset the progressive decoding if needed
					if (progressive) {
						// Progressive state starts fresh for each word, so taps from the previous
						// word are not carried over.
						decoder.resetProgressive();
					}
					
					if (debugPrint) {
						System.out.printf("'%s'\n", leftContext);
					}
					
					/*---------------------------- Start Tap Loop ----------------------------*/
					
					boolean match = false;
					// tapIndex runs from 0 through the sequence size inclusive. Completions are
					// thus tried before any tap and once more after the last tap. Without -full
					// the loop stops after the first match; with -full it keeps decoding, but
					// match blocks any further counting.
					for (int tapIndex = 0; (tapIndex <= currentSequence.getSize()) && (full || !match); tapIndex++) {
						
						List<String> completions = new ArrayList<String>();
						
						if (debugPrint) {
							System.out.printf("obs %2d ", tapIndex);
						}

						if (progressive) {
							// feed only the newest tap to the progressive decoder
							TraceSequence sequence = currentSequence.getSubset(tapIndex-1, 1);
							decoder.recProgressiveFullContext(sequence, leftContext, "");
							decoder.updateWordCompletions(" ");
							int numResults = decoder.getNumWordCompletions();
							int limit = Math.min(numResults, slots);
							for (int slot = 0; slot < limit; slot++) {
								String result = decoder.getWordCompletion(slot);
								completions.add(result);
							}

						}
						else {
							// no progressive mode, get words from root
							TraceSequence prefixSequence = currentSequence.getSubset(0, tapIndex);
							// Each iteration decodes the first tapIndex taps from scratch. At
							// tapIndex 0 the prefix is empty, so completions come from the left
							// context alone.
							decoder.recWordCompletionsFullContext(prefixSequence, leftContext, " ");
                            int numResults = decoder.getNumResults();
                            int limit = Math.min(numResults, slots);
                            for (int slot = 0; slot < limit; slot++) {
								String result = decoder.getResult(slot);
								completions.add(result);
                            }
						}
						// One timing sample is taken per tap iteration; the list feeds the mean
						// and standard deviation below.
						double decodeTime = decoder.getDecodeTimeInSeconds() + decoder.getWordCompletionTimeInSeconds();	//decoder.getWordCompletionTimeInSeconds() is 0 in non-progressive mode
						totalDecodeTime += decodeTime;
						if (decodeTime > maxDecodeTime) {
							maxDecodeTime = decodeTime;
						}
						if (decodeTime < minDecodeTime) {
							minDecodeTime = decodeTime;
						}
						decodeTimes.add(decodeTime);
						
						/*---------------------------- Start Completion Loop ----------------------------*/
						
						for (int slot = 0; slot < completions.size(); slot++) {
							String result = completions.get(slot);
							
							// Only the first equal slot counts. Later slots and later iterations
							// see match already true.
							if (!match && result.equals(refWord)) {
								match = true;
								// The selection tap is counted unless the match comes after every
								// tap of the sentence's last word. Example: "cat" (3 taps, not
								// last) matched at tapIndex 2 gives 2 trace taps + 1 selection = 3
								// taps against 4 letters including its space.
								if (tapIndex < currentSequence.getSize() || wordIndex < list.getSize() - 1) {
									tapsSentence++;  // add one for selection tap, but never at end of sentence
								}
								// Upper case only marks the matched slot in the debug print.
								result = result.toUpperCase();
								slotMatchCount[slot]++;
								totalMatches++;
								if (tapIndex < MAX_WORD_CHARS) {
									tapToMatchCount[tapIndex]++;
									if (tapIndex > maxTaps) {
										maxTaps = tapIndex;
									}
								}
							} // don't keep looking, no more upper case!
							if (debugPrint) {
								System.out.printf("%15s", result);
							}
						}
						
						/*---------------------------- End Completion Loop ----------------------------*/
						
						if (debugPrint) {
							System.out.println();
						}
						// don't add a tap to the count if a tap is never performed OR if it's the end of the last word
						if (!match && (tapIndex < currentSequence.getSize() || wordIndex < list.getSize() - 1)) {
							// Each iteration that ends without a match adds the tap that leads to
							// the next prefix, except after the last tap of the last word.
							// Example: a final word "on" with 2 taps that never matches gets taps
							// at iterations 0 and 1, so 2 taps for 2 letters.
							tapsSentence++;  // add one for trace tap
						}
						
					}
					
					/*---------------------------- End Tap Loop ----------------------------*/
					
					if (debugPrint) {
						System.out.println();	// carriage return after multiple list
					}
					
					if (leftContext.length() > 0) {  // prevent words with no starting tap from adding a space
						// The reference word and a space are appended, so the next word sees "<s>
						// w1 w2 ".
						leftContext += refWord;
						leftContext += " ";
					}
				}
				
				/*---------------------------- End Word Loop ----------------------------*/
				
				taps += tapsSentence;
				letters += lettersSentence;
				// Example: 5 taps over 8 letters gives (1 - 0.625) * 100 = 37.5.
				double KS = (1 - ((double) tapsSentence / lettersSentence)) * 100.0;
				if (debugPrint) {
					System.out.printf("KS %.2f, taps %d, letters %d, secs/sentence %.2f\n\n", KS, tapsSentence, lettersSentence, stats.getElapsedSeconds() / (i + 1));
				}
				keystrokeSavings.add(KS);
			}
		}
		
		/*---------------------------- End Decode Loop Over References ----------------------------*/
		
		watcher.shutdown();
		try
		{
			// Joining first ensures the watcher has stopped before getMaxMemory is read.
			threadWatcher.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		double decodeCount = decodeTimes.size();
		long maxTokens = decoder.getMaxObservedTokens();
		double avgDecode = totalDecodeTime / decodeCount;
		double sumSquare = 0.0;
		for (double time : decodeTimes) {
			sumSquare += (time - avgDecode) * (time - avgDecode);
		}
		// This is the population standard deviation: squared deviations are divided by the count,
		// not the count minus one.
		double sdDecode = Math.sqrt(sumSquare / decodeCount);
		
		// calculate the average keystroke savings and use bootstrap resampling to find confidence intervals
		avgKS = (1 - ((double) taps / letters)) * 100.0;
		// The per-sentence KS values are resampled 100000 times. 1.96 times the standard error is
		// the half-width of a normal 95% interval.
		Bootstrap bootKS = new Bootstrap(keystrokeSavings, 100000);
		double se = bootKS.getStandardError();
		double mean = bootKS.getBootstrapMean();
		if (outOnlyKS) {
			// The output is printed without a trailing newline.
			System.out.printf("%.2f +- %.2f", mean, 1.96 * se);
		}
		else if (config.options.getDebugLevel() > 0){
			System.out.printf("Words             : %10d\n", wordsTotal);
			System.out.printf("OOV words         : %10d\n", wordsOOV);
			System.out.printf("OOV rate (%%)      : %10.2f\n", (double) wordsOOV / wordsTotal * 100);
			System.out.printf("KS overall (%%)    : %10.2f\n", avgKS);
			System.out.printf("KS sentence 95%%   : %10.2f [%.2f, %.2f]\n", mean, mean - 1.96 * se, mean + 1.96 * se);
			System.out.printf("Slot match (%%)    : ");
			for (int i = 0; i < slots; i++) {
				// Slot shares are relative to matched words, not to all words.
				System.out.printf("%10.2f ", (double) slotMatchCount[i] / totalMatches * 100.0);
			}
			System.out.println();
			System.out.printf("No match   (%%)    : %10.2f\n", (wordsTotal - totalMatches) / (double) wordsTotal * 100.0);
			System.out.printf("Taps complete (%%) : ");
			for (int t = 0; t <= maxTaps; t++) {
				System.out.printf("%10.2f ", (tapToMatchCount[t] / (double) totalMatches * 100.0));
			}
			System.out.println();
			System.out.println();
			System.out.printf("Load time         : %10.4f\n", loadTime);
			System.out.printf("Startup time      : %10.4f\n", startupTime);
			System.out.printf("Decode time       : %10.4f\n", stats.getElapsedSeconds());
			System.out.printf("Sd  decode time   : %10.4f\n", sdDecode);
			System.out.println();
			System.out.printf("Max tokens        : %10d\n", maxTokens);
			System.out.printf("End memory        : %10.1f\n", stats.getHeapMemoryMB());
			System.out.printf("Max memory        : %10.1f\n", watcher.getMaxMemory());
			System.out.println();
			System.out.printf("Min decode time   : %10.4f\n", minDecodeTime);
			System.out.printf("Max decode time   : %10.4f\n", maxDecodeTime);
		}
		decoder.shutdown();
	}
}
