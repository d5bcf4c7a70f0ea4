/*
 * Holds the settings for one language: file names for a character model, a word model, a
 * vocabulary and one or more keyboards, plus numeric tuning values and on/off flags. Values come
 * from field defaults, from parseCommandLine or from the individual setters, and the copy
 * constructor makes an independent duplicate. Two setters transform their input instead of storing
 * it: setLeftRight keeps a natural log, and setKeyboardClass keeps the result of
 * Config.convertLogProb. toString and printCommandLineHelp report the current values.
 */
package com.solterel;

import java.util.ArrayList;
import java.util.List;

public class ParamLanguage {
	/**
	 * Fixes the size of keyboardClassLogProbs. parseCommandLine and toString name indices 0 to 3
	 * directly, so changing this constant means changing them too.
	 */
	public static final int MAX_KEYBOARD_CLASSES = 4;

	private String charLMFilename = "";
	private String wordLMFilename = "";
	/**
	 * Grows by one with each keyboard switch and keeps that order, which getKeyboardFilename reads
	 * by.
	 */
	private List<String> keyboardFilenames = new ArrayList<String>();
	private String vocabFilename = "";
	private double keyboardSigmaXFactor = .5;
	private double keyboardSigmaYFactor = .5;
	/**
	 * Zero or below turns the space swipe off, as isSpaceSwipeEnabled shows.
	 */
	private int spaceSwipeThreshold = 120;
	private int swipeMaxTime = 0;
	private boolean spacebarTaps = false;
	/**
	 * No command-line switch sets this; only setBackspaceHardFilter changes it.
	 */
	private boolean backspaceHardFilter = true;
	/**
	 * Zero or below turns the backspace swipe off, as isBackspaceSwipeEnabled shows.
	 */
	private int backspaceSwipeThreshold = 120;
	private double noiseStdDevX = 0.0;
	private double noiseStdDevY = 0.0;
	private double noiseProb = 0.0;
	private boolean topKeyOnly = false;
	/**
	 * LOG_PROB_ZERO marks leftRight as unset; setLeftRight replaces it with a natural log.
	 */
	private double leftRight = Constants.LOG_PROB_ZERO;
	private boolean vocabTrie = false;
	/**
	 * One log prob per keyboard class, written only through setKeyboardClass or the copy
	 * constructor.
	 */
	private double keyboardClassLogProbs[] = new double[MAX_KEYBOARD_CLASSES];
	
	public ParamLanguage() {
		// Unset classes hold LOG_PROB_ZERO, below the LOG_PROB_ZERO_COMPARE cut in
		// getNumKeyboardClasses, so they are not counted.
		for (int i = 0; i < MAX_KEYBOARD_CLASSES; i++)
			keyboardClassLogProbs[i] = Constants.LOG_PROB_ZERO;
	}
	
	/**
	 * Copies the filename strings into this object's own list and the class values element by
	 * element, so later changes to either object do not reach the other.
	 */
	public ParamLanguage(ParamLanguage other) {
		this.charLMFilename = other.charLMFilename;
		this.wordLMFilename = other.wordLMFilename;
		this.vocabFilename = other.vocabFilename;
		this.keyboardSigmaXFactor = other.keyboardSigmaXFactor;
		this.keyboardSigmaYFactor = other.keyboardSigmaYFactor;
		this.spaceSwipeThreshold = other.spaceSwipeThreshold;
		this.swipeMaxTime = other.swipeMaxTime;
		this.spacebarTaps = other.spacebarTaps;
		this.backspaceHardFilter = other.backspaceHardFilter;
		this.backspaceSwipeThreshold = other.backspaceSwipeThreshold;
		this.noiseStdDevX = other.noiseStdDevX;
		this.noiseStdDevY = other.noiseStdDevY;
		this.noiseProb = other.noiseProb;
		this.topKeyOnly = other.topKeyOnly;
		this.leftRight = other.leftRight;
		this.vocabTrie = other.vocabTrie;
		
		for (String s : other.keyboardFilenames)
			this.keyboardFilenames.add(s);
		
		for (int i = 0; i < MAX_KEYBOARD_CLASSES; i++)
			this.keyboardClassLogProbs[i] = other.keyboardClassLogProbs[i];
	}
	
	/**
	 * Walks args once. Switches that take a value read the next element and skip it with i++,
	 * while spacebar, topKeyOnly and vocabTrie are flags that take no value. Arguments that match
	 * no switch are passed over without error.
	 */
	public void parseCommandLine(String[] args) {
		String nextParam, param;
		
		for (int i = 0; i < args.length; i++) {
			nextParam = "";
			param = args[i];
			// When a value switch is the last argument, nextParam stays empty: filename setters
			// then store an empty string, and the numeric parses throw NumberFormatException.
			if (i < args.length - 1)
				nextParam = args[i + 1];
			
			if (Utils.isSwitch(param, "lm")) {
				setCharLMFilename(nextParam);
				i++;
			} else if (Utils.isSwitch(param, "wordLM")) {
				setWordLMFilename(nextParam);
				i++;
			} else if (Utils.isSwitch(param, "vocab")) {
				setVocabFilename(nextParam);
				i++;
			} else if (Utils.isSwitch(param, "keyboard")) {
				// Repeating this switch adds further file names rather than replacing the first.
				addKeyboardFilename(nextParam);
				i++;
			} else if (Utils.isSwitch(param, "sigmaX")) {
				setKeyboardSigmaXFactor(Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "sigmaY")) {
				setKeyboardSigmaYFactor(Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "spaceThresh")) {
				setSpaceSwipeThreshold(Integer.parseInt(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "swipeMaxTime")) {
				setSwipeMaxTime(Integer.parseInt(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "spacebar")) {
				setSpacebarTaps(true);
			} else if (Utils.isSwitch(param, "backspaceThresh")) {
				setBackspaceSwipeThreshold(Integer.parseInt(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "noiseStdDevX")) {
				setNoiseStdDevX(Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "noiseStdDevY")) {
				setNoiseStdDevY(Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "noiseProb")) {
				setNoiseProb(Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "topKeyOnly")) {
				setTopKeyOnly(true);
			} else if (Utils.isSwitch(param, "leftRight")) {
				// The raw value goes through setLeftRight, which stores its log.
				setLeftRight(Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "keyboardClass0")) {
				// Each class switch writes its own slot; giving the same switch twice keeps the
				// last value.
				setKeyboardClass(0, Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "keyboardClass1")) {
				setKeyboardClass(1, Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "keyboardClass2")) {
				setKeyboardClass(2, Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "keyboardClass3")) {
				setKeyboardClass(3, Double.parseDouble(nextParam));
				i++;
			} else if (Utils.isSwitch(param, "vocabTrie")) {
				setVocabTrie(true);
			}
		}
	}
	
	/**
	 * Shows current values in brackets. The keyboard line always shows an empty default, and the
	 * leftRight line shows the stored log rather than the number that was given.
	 */
	public void printCommandLineHelp() {
		System.out.printf("  -lm               <character LM filename>        [%s]\n", charLMFilename);
		System.out.printf("  -wordLM           <word LM filename>             [%s]\n", wordLMFilename);
		System.out.printf("  -vocab            <in-vocab filename>            [%s]\n", vocabFilename);
		System.out.printf("  -keyboard         <keyboard filename>            [%s]\n", "");
		System.out.printf("  -sigmaX           <keyboard sigma X factor>      [%.2f]\n", keyboardSigmaXFactor);
		System.out.printf("  -sigmaY           <keyboard sigma Y factor>      [%.2f]\n", keyboardSigmaYFactor);
		System.out.printf("  -spaceThresh      <right swipe for space, 0=off> [%d]\n", spaceSwipeThreshold);
		System.out.printf("  -backspaceThresh  <left swipe backspace, 0=off>  [%d]\n", backspaceSwipeThreshold);
		System.out.printf("  -swipeMaxTime     <max time to be a swipe, 0=off> [%d]\n", swipeMaxTime);
		System.out.printf("  -spacebar         (enable spacebar via taps)     [%b]\n", spacebarTaps);
		System.out.printf("  -noiseStdX        <add noise to obs, std dev x>  [%.2f]\n", noiseStdDevX);
		System.out.printf("  -noiseStdY        <add noise to obs, std dev y>  [%.2f]\n", noiseStdDevY);
		System.out.printf("  -noiseProb        <prob of adding noise to obs>  [%.2f]\n", noiseProb);
		System.out.printf("  -topKeyOnly       (use only top key)             [%b]\n", topKeyOnly);
		System.out.printf("  -leftRight        <left/right transform>         [%.2f]\n", leftRight);
		System.out.printf("  -keyboardClassX   <prob for this class>\n");
		System.out.printf("  -vocabTrie        (build/load trie based vocab)  [%b]\n", vocabTrie);
	}
	
	/**
	 * index must be 0 to MAX_KEYBOARD_CLASSES minus one, or the array access throws.
	 */
	public void setKeyboardClass(int index, double prob) {
		keyboardClassLogProbs[index] = Config.convertLogProb(prob);
	}
	
	public int getNumKeyboardClasses() {
		int count = 0;
		
		for (double f : keyboardClassLogProbs) {
			// Any value above LOG_PROB_ZERO_COMPARE counts as a configured class.
			if (f > Constants.LOG_PROB_ZERO_COMPARE)
				count++;
		}
		return count;
	}
	
	/**
	 * Same index range as setKeyboardClass; a slot never set returns LOG_PROB_ZERO.
	 */
	public double getKeyboardClassLogProb(int index) {
		return keyboardClassLogProbs[index];
	}
	
	public void setLeftRight(double leftRight) {
		// Example: 0.5 stores about -0.693; 0 gives negative infinity, and a negative input gives
		// NaN.
		this.leftRight = Math.log(leftRight);
	}
	
	public double getLeftRightLogProb() {
		return leftRight;
	}
	
	public void setCharLMFilename(String charLMFilename) {
		this.charLMFilename = charLMFilename;
	}
	
	public String getCharLMFilename() {
		return charLMFilename;
	}
	
	public void setWordLMFilename(String wordLMFilename) {
		this.wordLMFilename = wordLMFilename;
	}
	
	public String getWordLMFilename() {
		return wordLMFilename;
	}
	
	public void setVocabFilename(String vocabFilename) {
		this.vocabFilename = vocabFilename;
	}
	
	public int getNumKeyboardFilenames() {
		return keyboardFilenames.size();
	}
	
	public String getVocabFilename() {
		return vocabFilename;
	}
	
	public void addKeyboardFilename(String keyboardFilename) {
		this.keyboardFilenames.add(keyboardFilename);
	}
	
	/**
	 * index must be below getNumKeyboardFilenames, or the list access throws.
	 */
	public String getKeyboardFilename(int index) {
		return keyboardFilenames.get(index);
	}
		
	public void setKeyboardSigmaXFactor(double keyboardSigmaXFactor) {
		this.keyboardSigmaXFactor = keyboardSigmaXFactor;
	}
	
	public double getKeyboardSigmaXFactor() {
		return keyboardSigmaXFactor;
	}
	
	public void setKeyboardSigmaYFactor(double keyboardSigmaYFactor) {
		this.keyboardSigmaYFactor = keyboardSigmaYFactor;
	}
	
	public double getKeyboardSigmaYFactor() {
		return keyboardSigmaYFactor;
	}

	public void setVocabTrie(boolean vocabTrie) {
		this.vocabTrie = vocabTrie;
	}
	
	public boolean getVocabTrie() {
		return vocabTrie;
	}
	
	public void setSpacebarTaps(boolean spacebarTaps) {
		this.spacebarTaps = spacebarTaps;
	}
	
	public boolean getSpacebarTaps() {
		return spacebarTaps;
	}
	
	public void setBackspaceHardFilter(boolean backspaceHardFilter) {
		this.backspaceHardFilter = backspaceHardFilter;
	}
	
	public boolean getBackspaceHardFilter() {
		return backspaceHardFilter;
	}
	
	public void setSpaceSwipeThreshold(int spaceSwipeThreshold) {
		this.spaceSwipeThreshold = spaceSwipeThreshold;
	}
	
	public int getSwipeMaxTime() {
		return swipeMaxTime;
	}
	
	public void setSwipeMaxTime(int swipeMaxTime) {
		this.swipeMaxTime = swipeMaxTime;
	}
	
	/**
	 * The default threshold of 120 leaves this on; a setting of 0 turns it off.
	 */
	public boolean isSpaceSwipeEnabled() {
		return spaceSwipeThreshold > 0;
	}
	
	public int getSpaceSwipeThreshold() {
		return spaceSwipeThreshold;
	}
	
	public void setBackspaceSwipeThreshold(int backspaceSwipeThreshold) {
		this.backspaceSwipeThreshold = backspaceSwipeThreshold;
	}
	
	/**
	 * The default threshold of 120 leaves this on; a setting of 0 turns it off.
	 */
	public boolean isBackspaceSwipeEnabled() {
		return backspaceSwipeThreshold > 0;
	}
	
	public int getBackspaceSwipeThreshold() {
		return backspaceSwipeThreshold;
	}
	
	public void setNoiseStdDevX(double noiseStdDevX) {
		this.noiseStdDevX = noiseStdDevX;
	}
	
	public double getNoiseStdDevX() {
		return noiseStdDevX;
	}
	
	public void setNoiseStdDevY(double noiseStdDevY) {
		this.noiseStdDevY = noiseStdDevY;
	}
	
	public double getNoiseStdDevY() {
		return noiseStdDevY;
	}
	
	public void setNoiseProb(double noiseProb) {
		this.noiseProb = noiseProb;
	}
	
	public double getNoiseProb() {
		return noiseProb;
	}
	
	public void setTopKeyOnly(boolean topKeyOnly) {
		this.topKeyOnly = topKeyOnly;
	}
	
	public boolean getTopKeyOnly() {
		return topKeyOnly;
	}
	
	/**
	 * Keyboard names are joined with single spaces, and all four class slots are printed by index
	 * whether set or not.
	 */
	public String toString() {
		String keyboards = "";
		for (String s : keyboardFilenames) {
			if (keyboards.length() > 0)
				keyboards += " ";
			keyboards += s;
		}
		String classes = "";
		for (double f : keyboardClassLogProbs)
			classes += String.format(" %.4f", f);
		
		return String.format("LANGUAGE (lm '%s' wordLM '%s' vocab '%s' keyboard '%s' sigmaX %.4f sigmaY %.4f spaceThresh %d spacebar %b backspaceHard %b backspaceThresh %d noiseStdDevX %.4f noiseStdDevY %.4f noiseProb %.4f topKeyOnly %b leftRight %.4f class0 %.4f class1 %.4f class2 %.4f class3 %.4f vocabTrie %b swipeMaxTime %d)",
				charLMFilename, wordLMFilename, vocabFilename, keyboards, keyboardSigmaXFactor, keyboardSigmaYFactor, spaceSwipeThreshold, spacebarTaps, backspaceHardFilter, backspaceSwipeThreshold,
				noiseStdDevX, noiseStdDevY, noiseProb, topKeyOnly, leftRight, keyboardClassLogProbs[0], keyboardClassLogProbs[1], keyboardClassLogProbs[2], keyboardClassLogProbs[3], vocabTrie,
				swipeMaxTime);
	}
}
