package com.solterel;

public class MemoryWatcher implements Runnable {

	private double maxMemory = 0.0;
	/**
	 * Volatile so the polling loop sees a shutdown from another thread.
	 */
	private volatile boolean shutdown = false;
	
	public void shutdown() {
		shutdown = true;
	}
	
	public double getMaxMemory() {
		return maxMemory;
	}
	
	@Override
	public void run() {
		// find the maximum memory used, not very accurate but should be okay
		TimerMemory stats = new TimerMemory();
		// Samples every 100 ms, so shorter peaks between samples are missed.
		while (!shutdown) {
			double currentMemory = stats.getHeapMemoryMB();
			if (currentMemory > maxMemory) {
				maxMemory = currentMemory;
			}
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
