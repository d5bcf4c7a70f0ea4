/*
 * An abstract trace: an ordered list of touches with an optional certainty and a deletable flag.
 * Subclasses choose the touch type through the four createTouch factories, which the constructors
 * call. Those calls run inside this constructor, so an implementation cannot rely on its own
 * subclass fields yet. Every constructor leaves at least one touch, which the first and last
 * accessors need. appendDelimitedData writes the same text form that the string constructor reads.
 */
package com.solterel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Trace implements Serializable {
	private List<Touch> touches = new ArrayList<Touch>();
	/**
	 * Only the string constructor sets this, and the copy constructor carries it over. When it is
	 * false, toString and appendDelimitedData leave out the certainty, even one stored by the
	 * four-argument constructor.
	 */
	private boolean hasCertainty = false;
	private double certainty = 1.0;
	private boolean canBeDeleted = true;

	public Trace(double x, double y) {
		this.touches.add(createTouch(x,y));
	}
	public Trace(double x, double y, double certainty, boolean canBeDeleted) {
		this.certainty = certainty;
		this.canBeDeleted = canBeDeleted;
		this.touches.add(createTouch(x,y));
	}
	
	/**
	 * Reads touches separated by ';', then an optional ':certainty' and ':flag'.
	 * "1,2,3,4;5,6,7,8:0.5:1" gives two touches, certainty 0.5 and canBeDeleted true; a flag of 0
	 * or below gives false.
	 */
	public Trace(String semiColonDelimited) {
		String colsOptional[] = semiColonDelimited.split(":");
		if(colsOptional.length >= 2) {
			this.certainty = Double.parseDouble(colsOptional[1]);
			this.hasCertainty = true;
			if(colsOptional.length >= 3) {
				this.canBeDeleted = Integer.parseInt(colsOptional[2]) > 0;
			}
		}
		String colsTouches[] = colsOptional[0].split(";");
		// String.split drops trailing empty strings, so an input made only of semicolons yields no
		// columns and is rejected here.
		if(colsTouches.length < 1) {
			throw new RuntimeException("Invalid sequences of touches! '"+semiColonDelimited+"'");
		}
		for(String s : colsTouches) {
			this.touches.add(createTouch(s));
		}
	}
	
	/**
	 * Touches are rebuilt through this class's createTouch(Touch), so copying between trace types
	 * converts them.
	 */
	public Trace(Trace other) {		
		for(Touch t: other.touches) {
			this.touches.add(createTouch(t));
		}
		this.hasCertainty = other.hasCertainty;
		this.certainty = other.certainty;
		this.canBeDeleted = other.canBeDeleted;
	}
	public abstract Touch createTouch(String commaDelimitedList);
	public abstract Touch createTouch(Touch other);
	public abstract Touch createTouch(Touch other, PairXY newLocation);
	public abstract Touch createTouch(double x, double y);
	
	public boolean getHasCertainty() {
		return hasCertainty;
	}
	public boolean getCanBeDeleted() {
		return canBeDeleted;
	}
	public double getCertainty() {
		return certainty;
	}
	public int getSize() {
		return touches.size();
	}

	// return string with space separated touches, plus certainty if present
	public String toString() {
		StringBuffer result = new StringBuffer();
		for(Touch t : touches) {
			result.append(t + " ");
		}
		if(this.getHasCertainty())  {
			result.append(String.format("[%.2f, %b] ",this.certainty,this.canBeDeleted));
		}
		
		return result.toString();
	}
	
	// return the string treating the touches as actual key labels
	public String toString(Keyboard keyboard, boolean outputLocation) {
		StringBuffer result = new StringBuffer();
		for(Touch t : touches) {
			String nearest = keyboard.getNearestPrintableKeyFirstLabel(t.getX(), t.getY());
			
			// With outputLocation each touch adds "touch label ", otherwise " label" with a
			// leading space.
			if(outputLocation) {
				result.append(t + " " + nearest + " ");
			} else {
				result.append(" " + nearest);
			}
		}
		if(this.getHasCertainty())  {
			result.append(String.format("[%.2f, %b] ",this.certainty,this.canBeDeleted));
		}
		return result.toString();
	}

	/**
	 * Mean of the touch x values, so touches at x 10 and 30 give 20.
	 */
	public double getAverageX() {
		double result = 0;
		for(Touch t : touches) {
			result += t.getX();
		}
		result /= touches.size();
		return result;
	}
	
	public double getAverageY() {
		double result = 0;
		for(Touch t : touches) {
			result += t.getY();
		}
		result /= touches.size();
		return result;
	}
	
	public double getLastX() {
		return this.touches.get(this.touches.size() - 1).getX();
	}
	
	public double getLastY() {
		return this.touches.get(this.touches.size() - 1).getY();
	}
	
	public double getFirstX() {
		return this.touches.get(0).getX();
	}
	
	public double getFirstY() {
		return this.touches.get(0).getY();
	}
	
	public long getFirstTime() {
		return this.touches.get(0).getTime();
	}
	
	public long getLastTime() {
		return this.touches.get(this.touches.size()-1).getTime();
	}
	
	public long getElapsedTime() {
		return getLastTime() - getFirstTime();
	}
	
	/**
	 * A maxTime of 0 turns off the time limit; otherwise the time from first to last touch must
	 * not exceed it.
	 */
	public boolean isRightSwipe(int minDistance, int maxTime) {
		return this.getSwipeDirection(minDistance) == Gesture.SwipeDirection.EAST && (maxTime == 0 || this.getElapsedTime() <= maxTime);
	}
	
	public boolean isLeftSwipe(int minDistance, int maxTime) {
		return this.getSwipeDirection(minDistance) == Gesture.SwipeDirection.WEST && (maxTime == 0 || this.getElapsedTime() <= maxTime);
	}
	
	/**
	 * Only the first and last touches count, and the points between them are ignored.
	 */
	private Gesture.SwipeDirection getSwipeDirection(int threshold) {
		if(this.touches.size() == 0) {
			return Gesture.SwipeDirection.NONE;
		}
		double x1 = this.touches.get(0).getX();
		double y1 = this.touches.get(0).getY();
		double x2 = this.touches.get(this.touches.size()-1).getX();
		double y2 = this.touches.get(this.touches.size()-1).getY();
		return Gesture.getSwipeDirectionFourWay(x1, y1, x2, y2, threshold);
	}
	
	/**
	 * Certainty fields must match exactly, then touches are compared pairwise in order.
	 */
	public boolean equals(Trace other) {
		if(this.touches.size() != other.touches.size() || this.hasCertainty != other.hasCertainty || this.certainty != other.certainty || 
				this.canBeDeleted != other.canBeDeleted) {
			return false;
		} 
		for(int i=0;i<this.getSize(); i++) {
			Touch touch1 = this.touches.get(i);
			Touch touch2 = other.touches.get(i);
			if(!touch1.equals(touch2)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * The flag is written as 1 or 0, so the string constructor reads it back as the same boolean.
	 */
	public void appendDelimitedData(StringBuilder sb) {
		for(int i = 0; i < this.touches.size(); i++) {
			Touch t = this.touches.get(i);
			if(i > 0) {
				sb.append(";");
			}
			t.appendDelimitedData(sb);
		}
		if(hasCertainty) {
			sb.append(":");
			sb.append(""+this.certainty);
			if(this.canBeDeleted) {
				sb.append(":1");
			} else {
				sb.append(":0");
			}
		}
	}
}
