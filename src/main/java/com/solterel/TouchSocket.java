/*
 * A touch that also carries a point count.
 */
package com.solterel;

public class TouchSocket extends Touch {
	private int pointCount = 0;

	public TouchSocket(TouchSocket other) {
		super(other);
		this.pointCount = other.pointCount;
	}

	public TouchSocket(double x, double y, int pointCount, long time) {
		super(x, y, time);
		this.pointCount = pointCount;
	}
	
	public int getPointCount() {
		return this.pointCount;
	}
	
	public boolean equals(TouchSocket other) {
		return super.equals(other) && this.pointCount == other.pointCount;
	}
	
	/**
	 * Column order is x,y,pointCount,time, so the count comes before the time, unlike
	 * TouchPhysical where the time is third; for example 3.0,4.0,7,250.
	 */
	@Override
	public void appendDelimitedData(StringBuilder sb) {
		sb.append("" + this.getX());
		sb.append("," + this.getY());
		sb.append("," + this.pointCount);
		sb.append("," + this.getTime());		
	}

}
