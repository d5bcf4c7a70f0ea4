package com.solterel;

import com.google.common.util.concurrent.AtomicDouble;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// a TokenSet includes
// set of pending tokens with each worker thread storing its own pending list
// a best log prob considering all pending and current set of tokens
// synchronization code for threads to lock the set
public class TokenSet {
	private static final int INIT_SIZE = 4096;
	private AtomicDouble bestLogProb = null;
	/**
	 * Kept equal to bestLogProb minus beam. It changes only when the best score improves. Example:
	 * best -12.5 with beam 10 gives -22.5.
	 */
	private volatile double logProbMin = Constants.LOG_PROB_ZERO;
	private double beam = 0.0;
	private Lock lock = new ReentrantLock();
	private Queue<Token> tokens = new PriorityQueue<Token>(INIT_SIZE);
	private List<ArrayList<Token> > pendingTokens = null; // indexed by worker Id
	private AtomicLong totalTokens = null;

	/**
	 * One pending list is made per thread, so workerId must be below numThreads. The counter is
	 * the caller's and may be shared.
	 */
	public TokenSet(double beamSize, int numThreads, AtomicLong tokenCounter) {
		beam = beamSize;
		totalTokens = tokenCounter;
		bestLogProb = new AtomicDouble(Constants.LOG_PROB_ZERO);
		pendingTokens = new ArrayList<ArrayList<Token> >();
		for(int i = 0; i < numThreads; i++) {
			pendingTokens.add(new ArrayList<Token>());
		}
	}
	
	public String toString() {
		return String.format("current size %d",tokens.size());
	}
	
	// adds tokens within the beam to the worker's own pending list
	public void addToPending(List<Token> tokensToAdd, int workerId, ObjectPoolSet<Token> tokenPool) {
		// Each worker writes only its own list, so filling pending lists needs no set lock.
		ArrayList<Token> list = pendingTokens.get(workerId);
		for(Token token : tokensToAdd) {
			// Scores of LOG_PROB_ZERO_COMPARE or below are never admitted. A beam of 0 skips the
			// beam test. Rejected tokens go back to this worker's pool.
			if(token.getLogProb() > Constants.LOG_PROB_ZERO_COMPARE && (beam == 0.0 || token.getLogProb() >= logProbMin)) {
				list.add(token);
				totalTokens.incrementAndGet();
				// A new best tightens the cutoff for later tokens. Tokens already accepted are
				// rechecked only in remove. Workers pend without the set lock, so the best is
				// changed under this set's monitor.
				if(token.getLogProb() > bestLogProb.doubleValue()) {
					synchronized(this) {
						if(token.getLogProb() > bestLogProb.doubleValue()) {
							bestLogProb.set(token.getLogProb());
							logProbMin = bestLogProb.doubleValue() - beam;
						}
					}
				}
			} else if(tokenPool != null) {
				tokenPool.release(workerId, token);
			}
		}
	}
	
	public int add(List<Token> tokensToAdd, int workerId, ObjectPoolSet<Token> tokenPool) {
		for(Token token : tokensToAdd) {
			if(token != null) {
				if(token.getLogProb() > Constants.LOG_PROB_ZERO_COMPARE && (beam == 0.0 || token.getLogProb() >= logProbMin)) {
					tokens.add(token);
					totalTokens.incrementAndGet();
					if(token.getLogProb() > bestLogProb.doubleValue()) {
						bestLogProb.set(token.getLogProb());
						logProbMin = bestLogProb.doubleValue() - beam;
					}
				} else if(tokenPool != null) {
					tokenPool.release(workerId, token);
				}
			}
		}
		return tokens.size();
	}
	
	public double getBestLogProb() {
		return bestLogProb.doubleValue();
	}
	
	// moves the worker's pending tokens into the set, then takes up to maxTokens tokens out in score order
	public void remove(List<Token> resultTokens, int maxTokens, int workerId, ObjectPoolSet<Token> tokenPool) {
		
		// dump pending tokens
		ArrayList<Token> list = pendingTokens.get(workerId);
				
		if(list.size() > 0) {
			for(Token token : list) {
				// still within beam? A beam of 0 skips the beam test.
				if(beam == 0.0 || token.getLogProb() >= logProbMin) {
					tokens.add(token);
				} else { // dominated
					// This token was counted when it was pended, so it is uncounted when dropped.
					// Tokens moved into the set stay counted.
					totalTokens.decrementAndGet();
					if(tokenPool != null) {
						tokenPool.release(workerId, token);
					}
																
				}
			}
			list.clear();
		}
		
		// remove from primary token list order by score building up the result list
		Token token = null;
		// resultTokens is not cleared here, so entries already in it count toward maxTokens.
		while(resultTokens.size() < maxTokens && tokens.size() > 0) {
			// The queue has no comparator, so the head is decided by Token's natural ordering.
			token = tokens.remove();
			// Every token leaving the queue is uncounted, whether it is returned or released.
			totalTokens.decrementAndGet();
			// make sure this token is still within beam
			if(beam == 0.0 || token.getLogProb() >= logProbMin) {
				resultTokens.add(token);
			} else { // dominated
				if(tokenPool != null) {
					tokenPool.release(workerId,token);
				}
			}
		}
	}

	public void clear(ObjectPoolSet<Token> tokenPool) {
		// Resets the caller's counter, which also affects every other set sharing it.
		totalTokens.set(0);
		tokens.clear();
		bestLogProb.set(Constants.LOG_PROB_ZERO);
		logProbMin = Constants.LOG_PROB_ZERO;
		
		for(int i = 0; i < pendingTokens.size(); i++) {
			ArrayList<Token> list = pendingTokens.get(i);
			if(tokenPool != null) {
				for(int j = 0; j < list.size(); j++) {
					// Released to pool i, matching the worker that owns pending list i.
					tokenPool.release(i,list.get(j));
				}
			}
			list.clear();
		}
	}

	public int getSize() {
		return tokens.size();		
	}
	
	public void lock() {
		lock.lock();
	}

	public boolean lock(int maxNsToWait) {
		try {
			// A zero or negative wait makes one non-blocking attempt.
			if(maxNsToWait <= 0) {
				return lock.tryLock();
			}
			return lock.tryLock(maxNsToWait,TimeUnit.NANOSECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public void unlock() {
		lock.unlock();
	}

	public String getTokenStrings() {
		StringBuilder sb = new StringBuilder();
		for(Token t : tokens) {
			sb.append(t+"\n");
		}
		return sb.toString();
	}

	public String getPendingTokenStrings(int workerId) {
		StringBuilder sb = new StringBuilder();
		ArrayList<Token> list = pendingTokens.get(workerId);
		for(Token t : list) {
			sb.append(t+"\n");
		}
		return sb.toString();	
	}
}
