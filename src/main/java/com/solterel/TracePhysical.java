/*
 * A trace whose touches are TouchPhysical, plus a key code that stays -1 unless it is given or
 * copied from another TracePhysical.
 */
package com.solterel;

public class TracePhysical extends Trace {
	private int keyCode = -1;

	public TracePhysical(String data, int keyCode) {
		super(data);
		this.keyCode  = keyCode;
	}
	
	public TracePhysical(Trace other) {
		super(other);
		if(other instanceof TracePhysical) {
			this.keyCode = ((TracePhysical)other).keyCode;
		}
	}
	
	/**
	 * Needs exactly four comma columns: "10.5,20,100,180" gives x 10.5, y 20, start 100 and end
	 * 180, and any other count throws.
	 */
	@Override
	public Touch createTouch(String commaDelimitedList) {
		String []cols = commaDelimitedList.split(",");
		if(cols.length != 4) { 
			throw new RuntimeException("Data invalid, "+cols.length+" column not 4: "+commaDelimitedList);
		}
		double x = Double.parseDouble(cols[0]);
		double y = Double.parseDouble(cols[1]);
		long startTime = Long.parseLong(cols[2]);
		long endTime = Long.parseLong(cols[3]);
		return new TouchPhysical(x,y,startTime,endTime);
	}
	
	/**
	 * A source touch that is not a TouchPhysical gets an end time of 0.
	 */
	@Override
	public Touch createTouch(Touch other) {
		double x = other.getX();
		double y = other.getY();
		long startTime = other.getTime();
		long endTime = 0;
		if(other instanceof TouchPhysical) {
			endTime = ((TouchPhysical)other).getEndTime();
		}
		return new TouchPhysical(x,y,startTime,endTime);
	}
	
	/**
	 * Keeps the source touch's times but takes the rounded coordinates of newLocation.
	 */
	@Override
	public Touch createTouch(Touch other, PairXY newLocation) {
		long startTime = other.getTime();
		long endTime = 0;
		if(other instanceof TouchPhysical) {
			endTime = ((TouchPhysical)other).getEndTime();
		}
		return new TouchPhysical(newLocation.getRoundedX(),newLocation.getRoundedY(),startTime,endTime);
	}
	
	/**
	 * Both the start and end times are 0 here.
	 */
	@Override
	public Touch createTouch(double x, double y) {
		return new TouchPhysical(x,y,0,0);
	}
	
	public int getKeyCode() {
		return this.keyCode;
	}

	
}
