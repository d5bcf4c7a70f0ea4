package com.solterel;

import java.util.Comparator;

public class TokenComparatorProb implements Comparator<Token> {
	@Override
	public int compare(Token a, Token b) {
		// order from lowest score to highest score, ties broken by hash code
		double aLogProb = a.getLogProb();
		double bLogProb = b.getLogProb();
		if(aLogProb < bLogProb) {
			return -1;
		} else if (aLogProb > bLogProb) {
			return 1;
		}
		
		// Ties on score fall back to hash codes, so two distinct tokens compare as equal only when
		// their hash codes also match.
		int hashA = a.hashCode();
		int hashB = b.hashCode();
		if(hashA < hashB) {
			return -1;
		} else if(hashA > hashB) {
			return 1;
		}
		
		return 0;
	}

}
