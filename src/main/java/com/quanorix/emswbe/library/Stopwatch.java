package com.quanorix.emswbe.library;

/**
 * Simple stopwatch
 */

public class Stopwatch {

	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;

	/** Start stopwatch. */
	public void start() {
		this.startTime = System.currentTimeMillis();
		this.running = true;
	}

	/** Stop stopwatch. */
	public void stop() {
		this.stopTime = System.currentTimeMillis();
		this.running = false;
	}

	/**
	 * elaspsed time in milliseconds.
	 * 
	 * @return elapsed time
	 */
	public long elapsed() {
		if (running) {
			return System.currentTimeMillis() - startTime;
		} else {
			return stopTime - startTime;
		}
	}

	/**
	 * Is stopwatch running.
	 * 
	 * @return running
	 */
	public boolean isRunning() {
		return running;
	}
}
