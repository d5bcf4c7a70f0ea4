package com.solterel;

import java.util.List;

public class AlignmentStats {
	
	// maximum number of word positions tracked
	private static final int MAX_WORDS = 256;

	/**
	 * Per reference-word position, how many alignments landed on that position and how many of
	 * those were Correct.
	 */
	private class CorrectTotal {
		int correct = 0;
		int total = 0;
	}
	
	// internal state
	private int totalRecognitions = 0;
	private CorrectTotal[] wordCounts = new CorrectTotal[MAX_WORDS];

	// construct empty stats
	public AlignmentStats() {
		
		for (int i = 0; i < MAX_WORDS; i++) {
			wordCounts[i] = new CorrectTotal();
		}
	}
	
	// add a recognition (ref, rec) to the internal stats
	public void addRecognition(String ref, String rec) {
		
		totalRecognitions++;
		
		// Splitting a blank string after trim yields one empty word, so an empty reference still
		// counts position 0.
		String[] refWords = ref.trim().split("\\s+");
		String[] recWords = rec.trim().split("\\s+");
			
		List<Alignment> align = Metrics.align(refWords, recWords);
		
		int refIndex = 0;
		// Words past position 255 are dropped; the loop stops once refIndex reaches MAX_WORDS.
		for (int alignIndex = 0; alignIndex < align.size() && refIndex < MAX_WORDS; alignIndex++) {
			// count word index if word isn't an insert (ref == NULL)
			if (align.get(alignIndex).ref != null) {
				
				if (align.get(alignIndex).align == Alignment.Error.Correct) {
					wordCounts[refIndex].correct++;
				}
				wordCounts[refIndex].total++;

				// make sure to move to next reference word
				refIndex++;
			}
		}
	}
	
	// get the running total for this reference word index
	public int getTotal(int refIndex) {
		
		if (refIndex < MAX_WORDS && refIndex >= 0) {
			return wordCounts[refIndex].total;
		}
		
		return -1;
	}
	
	// get the running correct for this reference word index
	public int getCorrect(int refIndex) {
		
		if (refIndex < MAX_WORDS && refIndex >= 0) {
			return wordCounts[refIndex].correct;
		}
		
		return -1;
	}
	
	// get the running percent correct for this reference word index
	public double getPercentCorrect(int refIndex) {
		
		// Only the upper bound is checked; a negative index throws, and a position never seen
		// gives 0/0, which is NaN.
		if (refIndex >= MAX_WORDS) {
			return Double.NaN;
		}
		
		return (double)wordCounts[refIndex].correct / (double)wordCounts[refIndex].total;
	}
	
	// get total number of recognitions
	public int getTotalRecognitions() {
		return totalRecognitions;
	}
	
	// print the stats for each word position
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		// Output stops at the first position with no data, so positions after a gap are never
		// printed.
		for (int i = 0; i < MAX_WORDS && wordCounts[i].total > 0; i++) {
			// print separator except on first entry
			if (i > 0) {
				sb.append(" ");
			}
			
			sb.append(String.format("%.3f", getPercentCorrect(i)));
		}
		
		return sb.toString();
	}
}
