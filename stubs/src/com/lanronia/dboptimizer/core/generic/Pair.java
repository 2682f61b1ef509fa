/*
 * Stand-in for the optimizer's Pair.
 */
package com.lanronia.dboptimizer.core.generic;

public class Pair<A, B> {
	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A first() {
		return first;
	}

	public B second() {
		return second;
	}
}
