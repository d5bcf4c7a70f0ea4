/*
 * Holds a log probability and its output LM context; clear resets both.
 */
package com.solterel;

public class LMResult {
	public double logProb = 0.0;
	public LMContext contextOut = null;
	public void clear() {
		logProb = 0.0;
		contextOut = null;
	}
}
