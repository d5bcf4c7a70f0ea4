package com.solterel;

import java.util.List;

/**
 * Language Model base class
 *
 */
public abstract class LM {
	
	// strings for special Berkeley LM tokens
	protected final static String START = "<s>";
	/**
	 * Special tokens looked up by string; their ids come from the concrete model.
	 */
	protected final static String END = "</s>";
	protected final static String UNK = "<unk>";
	protected final static String SPACE = "<sp>";
	protected final static String BACKSPACE = "<b>";
	
	// convenience id values to avoid string lookup in time-sensitive code
	private int startId = -1;
	private int endId = -1;
	private int unkId = -1;
	private int spaceId = -1;
	private int backspaceId = -1;
	private boolean cachedIds = false;
	
	/**
	 * Both fields are perplexities, not log probabilities.
	 */
	public class PerplexityStats {
		public double averagePerWord;
		public double maxWord;
	}
	
	/**
	 * Advance the LM one step based on current LMContext and wordId
	 * @param context - Object that describes an order and offset
	 * @param wordId - Id of the word
	 * @return - returns the logProb of the wordId
	 */
	public abstract double advanceById(LMContext context, int wordId);
	
	/**
	 * Get the log probability of the last word in a list of words
	 * @param strs
	 * @return log probability
	 */
	public abstract double getLogProbOfLast(List<String> strs);	// get log prob of last word in list
	
	/**
	 * Get the order of the LM
	 * @return
	 */
	public abstract int getOrder();
	
	/**
	 * Get the integer id of a word
	 * @param val
	 * @return
	 */
	public abstract int getIdFromString(String val);
	
	/**
	 * Get a string from an id
	 * @param id
	 * @return
	 */
	public abstract String getStringFromId(int id);
	
	/**
	 * Get the size of the language model vocabulary
	 * @return
	 */
	public abstract int getVocabSize();
	
	/**
	 * Use this method to create new LMContext objects - these objects are then advanced with advanceById.
	 * @return
	 */
	public abstract LMContext getEmptyContext();
	
	/**
	 * Get the log probability of a sentence
	 * @param strs
	 * @return
	 */
	public double getSentenceLogProb(List<String> strs) {
		// No start or end token is added, so the first word is scored from an empty context;
		// callers must include <s> themselves.
		double sumLogProb = 0.0;
		
		// set up for probability query
		LMContext context = getEmptyContext();
		
		for (String str : strs) {
			int id = getIdFromString(str);
			double logProb = advanceById(context, id);
			sumLogProb += logProb;
		}
		
		return sumLogProb;
	}
	
	/**
	 * Calculates the perplexity of a reference string
	 * @param sentence
	 * @return
	 */
	public PerplexityStats getPerplexityStats(String sentence) {
		PerplexityStats result = new PerplexityStats();
		
		result.averagePerWord = 0.0;
		result.maxWord = Double.NEGATIVE_INFINITY;
		
		// string cleanup and append start and end of string
		String refStripped = sentence.trim();
		
		LMContext context = getEmptyContext();
		
		// check to see if we need to add start and end of sentence strings
		if (refStripped.indexOf(LM.getStartString()) == -1) {
			refStripped = LM.getStartString() + " " + refStripped;
		}
		if (refStripped.indexOf(LM.getEndString()) == -1) {
			refStripped = refStripped + " " + LM.getEndString();
		}
			
		String[] words = refStripped.split("\\s+");
		double sumLogProb = 0.0;
		
		// start at words[1] to skip <s>
		advanceById(context, getIdFromString(words[0]));
		for (int i = 1; i < words.length; i++) {
			String word = words[i];
			int id = getIdFromString(word);
			double logProb = advanceById(context, id);
			// Log probabilities are base 10: a logProb of -2 gives a per-word perplexity of 100.
			double ppl = Math.pow(10, -logProb);
			result.maxWord = Math.max(result.maxWord, ppl);
			sumLogProb += logProb;
		}
		// Example: "<s> a b </s>" scores 3 words; a sum of -6 gives 10^(6/3) = 100. An empty
		// sentence still scores "</s>".
		result.averagePerWord = Math.pow(10, -sumLogProb / (words.length - 1) );
		
		return result;
	}
	
	/**
	 * Convenience function to make sure the special word ids ie: <s>, </s>, <unk>, <sp> and <b> are cached
	 */
	private void checkIfIdsCached() {
		// Ids are resolved lazily, once per instance, on first use.
		if (!cachedIds) {
			startId = getIdFromString(START);
			endId = getIdFromString(END);
			unkId = getIdFromString(UNK);
			spaceId = getIdFromString(SPACE);
			backspaceId = getIdFromString(BACKSPACE);
			cachedIds = true;
		}
	}
	
	/**
	 * Check to see if a specific Id is the start Id
	 * @param id
	 * @return
	 */
	public boolean isStartId(int id) {
		checkIfIdsCached();
		return (id == startId);
	}
	
	/**
	 * Check to see if a specific Id is the end Id
	 * @param id
	 * @return
	 */
	public boolean isEndId(int id) {
		checkIfIdsCached();
		return (id == endId);
	}
	
	/**
	 * Check to see if a specific Id is the space word Id
	 * @param id
	 * @return
	 */
	public boolean isSpaceId(int id) {
		checkIfIdsCached();
		return (id == spaceId);
	}
	
	/**
	 * Check to see if a specific Id is the unknown Id
	 * @param id
	 * @return
	 */
	public boolean isUnkId(int id) {
		checkIfIdsCached();
		return (id == unkId);
	}
	
	/**
	 * Check to see if a specific Id is the backspace Id
	 * @param id
	 * @return
	 */
	public boolean isBackspaceId(int id) {
		checkIfIdsCached();
		return (id == backspaceId);
	}
	
	/**
	 * Get the start id of the LM
	 * @return
	 */
	public int getStartId() {
		checkIfIdsCached();
		return startId;
	}
	
	/**
	 * Get the start string of the LM
	 * @return
	 */
	public static String getStartString() {
		return START;
	}
	
	/**
	 * Get the end id of the LM
	 * @return
	 */
	public int getEndId() {
		checkIfIdsCached();
		return endId;
	}

	/**
	 * Get the end string of the LM
	 * @return
	 */
	public static String getEndString() {
		return END;
	}

	/**
	 * Get the backspace string of the LM
	 * @return
	 */
	public static String getBackspaceString() {
		return BACKSPACE;
	}
	
	/**
	 * Get the space id of the LM
	 * @return
	 */
	public int getSpaceId() {
		checkIfIdsCached();
		return spaceId;
	}
	
	/**
	 * Get the space string of the LM
	 * @return
	 */
	public static String getSpaceString() {
		return SPACE;
	}
	
	/**
	 * Get the unk id of the LM
	 * @return
	 */
	public int getUnkId() {
		checkIfIdsCached();
		return unkId;
	}
	
	/**
	 * Get the backspace id of the LM
	 * @return
	 */
	public int getBackspaceId() {
		checkIfIdsCached();
		return backspaceId;
	}
	
	/**
	 * Get the unk string of the LM
	 * @return
	 */
	public static String getUnkString() {
		return UNK;
	}	
	
}
