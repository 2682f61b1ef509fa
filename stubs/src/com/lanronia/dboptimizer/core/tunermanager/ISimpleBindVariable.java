/*
 * Stand-in for the tuner's bind variable.
 */
package com.lanronia.dboptimizer.core.tunermanager;

public interface ISimpleBindVariable {
	String getName();

	String getType();

	Object getValue();

	int getPosition();
}
