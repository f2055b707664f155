package com.quanorix.emswbe.library;

/**
 * Untyped, mutable holder. Callers cast first and second back themselves.
 */
public class Pair {
	public Object first;
	public Object second;
	
	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
}
