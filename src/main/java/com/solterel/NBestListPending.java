/*
 * Queues finished tokens per worker, so workers can hand them in without locking the shared list.
 * getAll drains every queue in one batch, in the job form that NBestList.addFinishedTokenJobs
 * accepts.
 */
package com.solterel;

import java.util.ArrayList;
import java.util.List;

public class NBestListPending {
	class NBestListJob {
		Token token;
		ObjectPoolSet<Token> tokenPool;
		int workerId;
	}
	
	private List<NBestListJob>[] pending = null;
	
	public NBestListPending(int numWorkers) {
		// The workerId passed to add must be below numWorkers.
		pending = new ArrayList[numWorkers];
		for (int i = 0; i < numWorkers; i++)
			pending[i] = new ArrayList<NBestListJob>();
	}
	
	public void add(Token token, ObjectPoolSet<Token> tokenPool, int workerId) {
		NBestListJob job = new NBestListJob();
		
		job.token = token;
		job.tokenPool = tokenPool;
		job.workerId = workerId;
		// Locking only this worker's list keeps workers from contending with one another.
		synchronized (pending[workerId]) {
			pending[workerId].add(job);
		}
	}
	
	/**
	 * Clears result first, then moves each worker's jobs into it in worker order, locking one list
	 * at a time.
	 */
	public void getAll(List<NBestListJob> result) {
		result.clear();
		for (int i = 0; i < pending.length; i++) {
			synchronized (pending[i]) {
				result.addAll(pending[i]);
				pending[i].clear();
			}
		}
	}

}
