/*
 * Keeps one TokenSet per observation index, all sharing this object's beam, token pool and a
 * single AtomicLong token counter. An init call resets or grows the sets, then seeds set 0 with
 * either one start token or a previous n-best list. After that, workers push tokens into an index
 * without locking through addToPending. They drain them through getTokensFromSet, which can take
 * that set's lock with a bounded wait.
 */
package com.solterel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

// a TokenSets includes
// one TokenSet per observation index
// most of the synchronization is handled on the set level
public class TokenSets {
	/**
	 * Passed to TokenSet.lock(int) in getTokensFromSet; zero or below means a single try with no
	 * wait.
	 */
	private int tokenWaitNs = 0;
	private TokenSet[] sets = null;
	/**
	 * Count of observation indexes in use, which can be smaller than sets.length because the array
	 * only grows.
	 */
	private int size = 0;
	private double beam = 0.0;
	private ObjectPoolSet<Token> tokenPool = null;
	/**
	 * Handed to every TokenSet created here, so it counts tokens across all indexes; each
	 * TokenSet.clear sets it back to zero.
	 */
	private AtomicLong totalTokens = new AtomicLong(0);
	
	public TokenSets(double beam, ObjectPoolSet<Token> tokenPool, int tokenWaitNs) {
		this.beam = beam;
		this.tokenPool = tokenPool;
		this.tokenWaitNs = tokenWaitNs;
	}
	
	/**
	 * Existing sets are cleared first, which releases their pending tokens to the pool, and the
	 * array grows but never shrinks. With 3 sets and obsSize 5, sets 0-2 are kept and 3-4 are
	 * created; with obsSize 2 the array stays at 3 and only size becomes 2. numThreads applies
	 * only to sets created in this call.
	 */
	private void initSets(int obsSize, int numThreads) {
		if(this.sets != null) {
			for(int i = 0; i < this.sets.length; i++) {
				this.sets[i].clear(this.tokenPool);
			}
		}
		
		if(sets == null) {
			this.sets = new TokenSet[obsSize];
			for(int i = 0; i < this.sets.length; i++) {
				this.sets[i] = new TokenSet(beam,numThreads,totalTokens);
			}
		} else if(this.sets.length < obsSize) {
			TokenSet[] bigger = new TokenSet[obsSize];
			for(int i = 0; i < this.sets.length; i++) {
				bigger[i] = this.sets[i];
			}
			// populate just the new elements on the end
			for(int i = this.sets.length; i < bigger.length; i++) {
				bigger[i] = new TokenSet(beam,numThreads,totalTokens);
			}
			sets = bigger;
		}
		this.size = obsSize;
	}
	
	// called initially to start processing
	public void init(int obsSize, int numThreads, ObjectPoolSet<Token> tokenPool, String leftContext, boolean splitOnSpace) {
		initSets(obsSize, numThreads);
		List<Token> start = new ArrayList<Token>(); 
		Token firstToken = null;
		if(tokenPool != null) {
			// The start token comes from the pool argument, while tokens rejected later are
			// released to the pool field.
			firstToken = tokenPool.getFromRandomPool();
		} else if(splitOnSpace) {
			firstToken = new TokenTraceDetails();
		} else {
			firstToken = new Token();
		}
		if(leftContext != null && leftContext.length() > 0) {
			firstToken.initLeftContext(leftContext);
		}
		start.add(firstToken);
		// The start token enters set 0 as worker 0. It is admitted only if its score is above
		// LOG_PROB_ZERO_COMPARE.
		this.sets[0].add(start,0,this.tokenPool);
	}

	// called for continuing based on existing best list
	public void init(int obsSize, int numThreads, ObjectPoolSet<Token> tokenPool, NBestList previousBest, String leftContext) {
		initSets(obsSize, numThreads);
		List<Token> start = null; 
		if(previousBest == null || previousBest.getSize() == 0) {
			Token firstToken = null;
			if(tokenPool != null) {
				firstToken = tokenPool.getFromRandomPool();
			} else {
				firstToken = new Token();
			}
			if(leftContext != null && leftContext.length() > 0) {
				firstToken.initLeftContext(leftContext);
			}
			start = new ArrayList<Token>();
			start.add(firstToken);
		} else {
			// Set 0 is empty at this point, so each previous token is checked against the beam set
			// by the best one admitted before it; rejected ones are released to the pool as worker
			// 0.
			start = previousBest.getAllTokens();
		}
		this.sets[0].add(start,0,this.tokenPool);
	}

	public int getSize() {
		return this.size;
	}

	public double getBestLogProb(int index) {
		return this.sets[index].getBestLogProb();
	}

	public void addToPending(int index, List<Token> tokens, int workerId) {
		this.sets[index].addToPending(tokens, workerId, tokenPool);
	}

	public boolean getTokensFromSet(int index, List<Token> tokens, int maxTokens, boolean useLocks, int workerId) {
		TokenSet set = this.sets[index];
		// The list is cleared first, so a false return also leaves it empty; false means the lock
		// was not won within tokenWaitNs and the caller may retry.
		tokens.clear();
		if(useLocks) {
			if(!set.lock(tokenWaitNs)) {
				return false;
			}
		}
		set.remove(tokens, maxTokens, workerId, this.tokenPool);
		if(useLocks) {
			set.unlock();
		}
		return true;
	}

	public long getTotalTokens() {
		return this.totalTokens.get();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < this.sets.length; i++) {
			sb.append("SET "+ i + ":\n");
			sb.append(this.sets[i].getTokenStrings());
		}
		return sb.toString();
	}

	public String toString(int workerId) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < this.sets.length; i++) {
			sb.append("SET "+ i + ":\n");
			sb.append(this.sets[i].getTokenStrings());
			sb.append(this.sets[i].getPendingTokenStrings(workerId));
		}
		return sb.toString();
	}

}
