/*
 * An abstract touch point with an (x,y) location and a time; subclasses add fields and write them
 * out through appendDelimitedData.
 */
package com.solterel;

import java.io.Serializable;

public abstract class Touch implements Serializable {
	private PairXY location = null;
	private long time = 0;
	
	public Touch(Touch other) {
		this.location = new PairXY(other.getPairXY());
		this.time = other.time;
	}
	
	public Touch(double x, double y, long time) {
		this.location = new PairXY(x,y);
		this.time = time;
	}
	
	/**
	 * Order does not matter: times 100 and 40 give 60 either way.
	 */
	public long getTimeDifference(Touch other) {
		return Math.abs(this.time - other.time);
	}
	public double getX() { 
		return this.location.getX();
	}
	public double getY() { 
		return this.location.getY();
	}

	public PairXY getPairXY() { 
		return this.location;
	}

	public String toString() {
		return this.location.toString();
	}
	public long getTime() {
		return this.time;
	}
	/**
	 * Compares time and location only; subclasses compare their own fields in their equals
	 * overloads.
	 */
	public boolean equals(Touch other) {
		return this.time == other.time && this.location.equals(other.location);
	}
	
	public abstract void appendDelimitedData(StringBuilder sb);

}
