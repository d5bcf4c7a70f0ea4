/*
 * A touch with a start time, held as the base time, and an end time.
 */
package com.solterel;

public class TouchPhysical extends Touch {
	private long endTime = 0;
	
	public TouchPhysical(TouchPhysical other) {
		super(other);
		this.endTime = other.endTime;
	}

	public TouchPhysical(double x, double y, long startTime, long endTime) {
		super(x, y, startTime);
		this.endTime = endTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public boolean equals(TouchPhysical other) {
		return super.equals(other) && this.endTime == other.endTime;
	}
	
	/**
	 * Writes x,y,start,end, the four-column form that TracePhysical.createTouch(String) parses,
	 * for example 10.5,20.0,100,180.
	 */
	@Override
	public void appendDelimitedData(StringBuilder sb) {
		sb.append("" + this.getX());
		sb.append("," + this.getY());
		sb.append("," + this.getTime());
		sb.append("," + this.endTime);
	}
}
