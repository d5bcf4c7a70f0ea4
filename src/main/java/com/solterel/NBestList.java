/*
 * Keeps a bounded list of finished tokens ordered from highest to lowest log prob, and merges a
 * newcomer into an existing entry with the same text instead of storing it twice. Every adding
 * method passes through the private add. add keeps the filled slots as a contiguous prefix,
 * updates the best and worst log prob, and hands a token that falls off the end back to the object
 * pool. The readers index into that prefix, so every index below getSize names a filled slot.
 */
package com.solterel;

import com.google.common.util.concurrent.AtomicDouble;

import java.util.ArrayList;
import java.util.List;

public class NBestList {
	// Best first
	private Token[] tokens = null;
	/**
	 * Highest log prob seen since construction or the last clear. add only ever raises it, so a
	 * merge that lowers the front entry leaves it unchanged.
	 */
	private AtomicDouble bestLogProb = null;
	/**
	 * Log prob of the last filled slot, refreshed after each change; it is negative infinity while
	 * the list is empty.
	 */
	private AtomicDouble worstLogProb = null;
	
	/**
	 * All slots start empty and both bounds start at negative infinity, so any finite first token
	 * becomes both best and worst.
	 */
	public NBestList(int size) {
		bestLogProb = new AtomicDouble(Double.NEGATIVE_INFINITY);
		worstLogProb = new AtomicDouble(Double.NEGATIVE_INFINITY);
		tokens = new Token[size];
	}
	
	/**
	 * Deep copy: each filled slot gets a new token, so changes to one list never reach the other's
	 * entries.
	 */
	public NBestList(NBestList other) {
		bestLogProb = new AtomicDouble(Double.NEGATIVE_INFINITY);
		worstLogProb = new AtomicDouble(Double.NEGATIVE_INFINITY);
		bestLogProb.set(other.bestLogProb.get());
		worstLogProb.set(other.worstLogProb.get());
		tokens = new Token[other.tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			if (other.tokens[i] != null) {
				// Copies through the runtime type, so a TokenTraceDetails entry stays a
				// TokenTraceDetails in the copy.
				if (other.tokens[i] instanceof TokenTraceDetails)
					tokens[i] = new TokenTraceDetails((TokenTraceDetails) (other.tokens[i]));
				else
					tokens[i] = new Token(other.tokens[i]);
			} else
				tokens[i] = null;
		}
	}
	
	// Synchronized to facilitate multi-threading
	synchronized public void addFinishedTokens(List<Token> tokens, ObjectPoolSet<Token> tokenPool, int workerId) {
		if (tokens != null) {
			for (Token t : tokens)
				add(t, tokenPool, workerId);
		}
	}
	
	// No need for synchronization in single-threaded model
	public void addFinishedTokensSingleThreaded(List<Token> tokens, ObjectPoolSet<Token> tokenPool, int workerId) {
		if (tokens != null) {
			for (Token t : tokens)
				add(t, tokenPool, workerId);
		}
	}
	
	// Synchronized to facilitate multi-threading
	synchronized public void addFinishedToken(Token token, ObjectPoolSet<Token> tokenPool, int workerId) {
		add(token, tokenPool, workerId);
	}
	
	// No need for synchronization in single-threaded model
	public void addFinishedTokenSingleThreaded(Token token, ObjectPoolSet<Token> tokenPool, int workerId) {
		add(token, tokenPool, workerId);
	}
	
	/**
	 * Applies jobs drained from NBestListPending, each with the pool and worker id it was queued
	 * with. Unlike the synchronized add methods above, it takes no lock on this list.
	 */
	public void addFinishedTokenJobs(List<NBestListPending.NBestListJob> jobs) {
		for (NBestListPending.NBestListJob job : jobs)
			add(job.token, job.tokenPool, job.workerId);
	}
	
	/**
	 * Empties every slot, returning each token to a randomly picked pool when a pool is given, and
	 * resets both bounds to negative infinity.
	 */
	synchronized public void clear(ObjectPoolSet<Token> tokenPool) {
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i] != null) {
				if (tokenPool != null)
					tokenPool.releaseToRandomPool(tokens[i]);
				tokens[i] = null;
			}
		}
		bestLogProb.set(Double.NEGATIVE_INFINITY);
		worstLogProb.set(Double.NEGATIVE_INFINITY);
	}
	
	// Merges with a token of the same text, otherwise inserts in order of log prob
	private void add(Token t, ObjectPoolSet<Token> tokenPool, int workerId) {
		int i = 0, k;
		Token tmp;
		double logProb = 0.0;
		
		// Scans only the filled prefix. On a text match, the bubble loop below only moves the
		// merged entry toward the front, while its log prob beats its neighbour's.
		for (i = 0; i < tokens.length && tokens[i] != null; i++) {
			if (tokens[i].hasSameText(t)) {
				tokens[i].merge(t);
				for (k = i; k > 0 && tokens[k].getLogProb() > tokens[k - 1].getLogProb(); k--) {
					tmp = tokens[k - 1];
					tokens[k - 1] = tokens[k];
					tokens[k] = tmp;
				}
				if (tokens[0].getLogProb() > bestLogProb.doubleValue())
					bestLogProb.set(tokens[0].getLogProb());
				for (k = tokens.length - 1; k >= 0; k--) {
					if (tokens[k] != null) {
						worstLogProb.set(tokens[k].getLogProb());
						break;
					}
				}
				return;
			}
		}
	
		// Token not already on list, find location in list and try to insert
		logProb = t.getLogProb();
		// Stops at the first empty slot or the first entry whose log prob is not higher, so a new
		// token goes ahead of existing equal entries. Example: size 3 holding -1, -3, -5 and a new
		// -4 gives i = 2; -5 is dropped and released, and worst becomes -4.
		for (i = 0; i < tokens.length && tokens[i] != null && tokens[i].getLogProb() > logProb; i++)
				;
		// Every slot holds a better entry, so the new token is not kept and goes back to the
		// worker's pool.
		if (i == tokens.length) {
			// List is full
			if (tokenPool != null)
				tokenPool.release(workerId, t);
		} else {
			if (tokens[i] == null) {
				tokens[i] = t;
				worstLogProb.set(t.getLogProb());
			} else {
				// The last token falls off the end of the list
				Token dropped = tokens[tokens.length - 1];
				// Shifts entries from i onward back one slot, overwriting the last slot, whose
				// token was saved as dropped.
				for (k = tokens.length - 1; k > i; k--)
					tokens[k] = tokens[k - 1];
				if (tokenPool != null && dropped != null)
					tokenPool.release(workerId, dropped);
				tokens[i] = t;
			}
			
			if (logProb > bestLogProb.doubleValue())
				bestLogProb.set(logProb);
			for (k = tokens.length - 1; k >= 0; k--) {
				if (tokens[k] != null) {
					worstLogProb.set(tokens[k].getLogProb());
					break;
				}
			}
		}
	}
	
	/**
	 * Counts the filled slots; because they form a prefix, the count is also the first empty
	 * index.
	 */
	synchronized public int getSize() {
		int size = 0;
		
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i] != null)
				size++;
		}
		return size;
	}
	
	/**
	 * index must be below the array length; an empty slot or a plain Token yields an empty string.
	 */
	synchronized public String getTraceSplitOnSpace(int index) {
		Token t = tokens[index];
		
		if (t instanceof TokenTraceDetails)
			return ((TokenTraceDetails) t).getTraceSplitOnSpace();
		else
			return "";
	}
	
	/**
	 * index must name a filled slot, that is, it must be below getSize.
	 */
	synchronized public String getText(int index) {
		return tokens[index].getGeneratedTextPlain();
	}
	
	synchronized public double getLogProb(int index) {
		return tokens[index].getLogProb();
	}
	
	/**
	 * Read without the list's lock; the AtomicDouble keeps each read whole.
	 */
	public double getBestLogProb() {
		return bestLogProb.doubleValue();
	}
	
	public double getWorstLogProb() {
		return worstLogProb.doubleValue();
	}
	
	/**
	 * Returns the filled entries, best first, in a new list; the token objects themselves are
	 * shared.
	 */
	synchronized public List<Token> getAllTokens() {
		List<Token> result = new ArrayList<Token>();
		
		for (Token t : tokens) {
			if (t != null)
				result.add(t);
		}
		return result;
	}

}
