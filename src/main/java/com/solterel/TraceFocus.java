/*
 * Maps the integers 0, 1 and 2 to FirstPoint, LastPoint and Average and back; any other integer
 * becomes Invalid, which maps to -1.
 */
package com.solterel;

public enum TraceFocus {
	FirstPoint, LastPoint, Average, Invalid;
	
	public static TraceFocus convertInt(int i) {
		switch(i) {
		case 0:
			return FirstPoint;
		case 1:
			return LastPoint;
		case 2:
			return Average;
		default:
			return Invalid;
		}
	}
	
	public static int getInt(TraceFocus focus) {
		switch(focus) {
		case FirstPoint:
			return 0;
		case LastPoint:
			return 1;
		case Average:
			return 2;
		default:
			return -1;
		}
	}
}
