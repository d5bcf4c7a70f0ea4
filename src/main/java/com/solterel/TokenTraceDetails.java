/*
 * Extends Token with a list that pairs each generated character id with its trace;
 * getTraceSplitOnSpace reads the list back as one line per space-separated word. The copy
 * constructor and copy() build a new list that holds the same pair objects, so appending to either
 * token leaves the other unchanged.
 */
package com.solterel;

import java.util.ArrayList;
import java.util.List;

public class TokenTraceDetails extends Token {
	class TraceGeneratedChar {
		Trace trace;
		int charId;
	}
	
	private List<TraceGeneratedChar> generated =  null;
	
	public TokenTraceDetails() {
		
	}
	
	public TokenTraceDetails(TokenTraceDetails other) {
		super(other);
		if(other.generated == null) {
			this.generated = null;
		} else {
			this.generated = new ArrayList<TraceGeneratedChar>();
			this.generated.addAll(other.generated);
		}			
	}
	
	@Override
	public void clear() {
		super.clear();
		generated = null;
	}
	
	
	/**
	 * Pairs a/t1, b/t2, space, c/t3 give "TRACE: d1|d2\nTRACE: d3", where dN is tN's delimited
	 * data; a non-space pair with a null trace adds nothing.
	 */
	public String getTraceSplitOnSpace() {
		StringBuilder sb = new StringBuilder();
		boolean firstTap = true;
		if(generated != null) {
			for(TraceGeneratedChar pair : generated) {
				if(pair.charId == Token.getSpaceId()) {
					sb.append("\n");
					firstTap = true;
				} else if(pair.trace != null) {
					if(firstTap) {
						sb.append("TRACE: ");
						firstTap = false;
					} else {
						sb.append("|");
					}
					pair.trace.appendDelimitedData(sb);
				} 	
			}
		}
		return sb.toString();
	}
	
	public void appendTrace(Trace trace, int charId) {
		if(generated == null) {
			generated = new ArrayList<TraceGeneratedChar> ();
		}
		TraceGeneratedChar pair = new TraceGeneratedChar();
		pair.trace = trace;
		pair.charId = charId;
		generated.add(pair);
	}
	
	/**
	 * Copying from a plain Token leaves this token's list as it was.
	 */
	@Override
	public void copy(Token other) {
		super.copy(other);
		if( other instanceof TokenTraceDetails) {
			if(((TokenTraceDetails)other).generated == null) {
				this.generated = null;
			} else {
				this.generated = new ArrayList<TraceGeneratedChar>();
				this.generated.addAll(((TokenTraceDetails)other).generated);
			}
		}
	}

}
