package com.quanorix.emswbe.library;

/**
 * Mutable holder of two values. Raw users cast first and second back themselves.
 */
public class Pair<F, S> {
	public F first;
	public S second;
	
	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
