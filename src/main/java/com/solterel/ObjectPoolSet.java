/*
 * Keeps several queues of reusable objects, one per pool id, so each caller can draw from and
 * return to its own queue. get takes the head of a queue and either clears it or copies another
 * object into it; when the queue is empty, get asks the factory for a new object. release puts
 * objects back at the tail, and redistribute evens out the queue sizes. releaseAll refills every
 * queue from the record of objects that get created.
 */
package com.solterel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Random;

public class ObjectPoolSet<T extends CopyClearable<T>> {
	private ArrayList<ArrayDeque<T>> pools = null;
	private ObjectFactory<T> factory = null;
	/**
	 * Per pool, the objects that get created because the queue was empty; null unless
	 * supportReleaseAll was requested.
	 */
	private ArrayList<ArrayList<T>> allObjects = null;
	private Random random = new Random();
	
	public ObjectPoolSet(int numSets, ObjectFactory<T> factory) {
		this.factory = factory;
		pools = new ArrayList<ArrayDeque<T>>();
		for (int i = 0; i < numSets; i++)
			pools.add(new ArrayDeque<T>());
	}
	
	public ObjectPoolSet(int numSets, ObjectFactory<T> factory, int initSize, boolean supportReleaseAll) {
		this(numSets, factory);
		
		for (int i = 0; i < numSets; i++) {
			// Preloads initSize factory objects into each queue.
			for (int j = 0; j < initSize; j++)
				pools.get(i).push(factory.createNew());
		}
		
		if (supportReleaseAll) {
			allObjects = new ArrayList<ArrayList<T>>();
			for (int i = 0; i < numSets; i++)
				allObjects.add(new ArrayList<T>());
		}
	}
	
	public void redistribute() {
		long totalSize = 0;
		
		// Not thread safe - do in worker's thread
		for (ArrayDeque<T> list : pools)
			totalSize += list.size();
		// Integer average, so at least one pool is needed. Example: sizes 5, 1, 0 give avg 2; pool
		// 1 takes one object from pool 0 and pool 2 takes two, ending at 2, 2, 2.
		long avg = totalSize /pools.size();
		
		for (int i = 0; i < pools.size(); i++) {
			ArrayDeque<T> current = pools.get(i);
			for (int j = 0; j < pools.size(); j++) {
				if (i != j) {
					ArrayDeque<T> other = pools.get(j);
					while (current.size() < avg && other.size() > avg)
						current.add(other.remove());
				}
			}
		}
	}
	
	public int getNumPools() {
		return pools.size();
	}
	
	public T getFromRandomPool() {
		// nextDouble is below 1, so the index falls in 0 to size minus one.
		int poolId = (int) (random.nextDouble() * pools.size());
		
		return get(poolId);
	}
	
	public T get(int poolId) {
		ArrayDeque<T> list;
		boolean ok;
		
		// Any exception is printed, followed by a pause of Constants.SLEEP_MS_ON_EXCEPTION and a
		// retry; the method leaves only through a return.
		do {
			ok = true;
			try {
				list = pools.get(poolId);
				if (list.size() > 0) {
					T result = list.remove();
					// A reused object is cleared, so no state from its last use carries over.
					result.clear();
					return result;
				} else {
					T result = factory.createNew();
					if (allObjects != null)
						allObjects.get(poolId).add(result);
					return result;
				}
			} catch (Exception e) {
				ok = false;
				e.printStackTrace();
				try {
					Thread.sleep(Constants.SLEEP_MS_ON_EXCEPTION);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		} while (!ok);
		
		return null;
	}
	
	public T get(int poolId, T other) {
		ArrayDeque<T> list;
		boolean ok;
		
		do {
			ok = true;
			try {
				list = pools.get(poolId);
				if (list.size() > 0) {
					T result = list.remove();
					// A reused object takes the state of other through copy instead of being
					// cleared.
					result.copy(other);
					return result;
				} else {
					T result = factory.createNew(other);
					if (allObjects != null)
						allObjects.get(poolId).add(result);
					return result;
				}
			} catch (Exception e) {
				ok = false;
				e.printStackTrace();
				try {
					Thread.sleep(Constants.SLEEP_MS_ON_EXCEPTION);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		} while (!ok);
		
		return null;
	}
	
	public void releaseToRandomPool(T object) {
		int poolId = (int) (random.nextDouble() * pools.size());
		release(poolId, object);
	}
	
	public void release(int poolId, T object) {
		boolean ok;
		ArrayDeque<T> list;
		
		do {
			ok = true;
			try {
				list = pools.get(poolId);
				// Adds at the tail while get removes from the head, so returned objects are reused
				// in the order they came back.
				list.add(object);
			} catch (Exception e) {
				ok = false;
				e.printStackTrace();
				try {
					Thread.sleep(Constants.SLEEP_MS_ON_EXCEPTION);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		} while (!ok);
	}
	
	public void releaseAll() {
		if (allObjects != null) {
			for (int poolId = 0; poolId < pools.size(); poolId++) {
				ArrayDeque<T> available = pools.get(poolId);
				ArrayList<T> all = allObjects.get(poolId);
				// Drops the current queue contents and refills the queue with every tracked object
				// of that pool, including any still held by callers.
				available.clear();
				for (T item : all)
					available.add(item);
			}
		} else
			throw new RuntimeException("Pool was not constructed to support releaseAll");
	}
	
	/**
	 * One line per pool with its current queue size, then the total across pools.
	 */
	public String toString() {
		String result = "";
		int i = 0;
		long totalSize = 0;
		
		for (ArrayDeque<T> list : pools) {
			result += String.format("pool %d, size %d\n", i, list.size());
			totalSize += list.size();
			i++;
		}
		result += String.format("TOTAL size %d\n", totalSize);
		
		return result;
	}

}
