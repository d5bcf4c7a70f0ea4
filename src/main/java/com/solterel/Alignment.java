/*
 * Holds one aligned reference/recognized word pair and its error category.
 */
package com.solterel;

public class Alignment {
	
	public static enum Error { 
		Correct, 
		Incorrect, 
		Insertion, 
		Deletion, 
		Invalid
	};
	
	/**
	 * AlignmentStats skips entries whose ref is null when counting reference word positions.
	 */
	public String ref;
	public String rec;
	public Error align;

}
