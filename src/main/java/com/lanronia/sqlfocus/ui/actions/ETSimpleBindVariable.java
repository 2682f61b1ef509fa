/*
 * Immutable holder of one bind variable's name, type, value and position, passed on as an
 * ISimpleBindVariable.
 */
package com.lanronia.sqlfocus.ui.actions;

import com.lanronia.dboptimizer.core.tunermanager.ISimpleBindVariable;

/**
 * A bind variable of a statement to tune.
 */
public class ETSimpleBindVariable implements ISimpleBindVariable {
	private final String name;
	private final String type;
	private final Object value;
	/**
	 * Stored as given. Nothing here checks its range or whether it counts from 0 or 1.
	 */
	private final int position;

	public ETSimpleBindVariable(String name, String type, Object value, int position) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public int getPosition() {
		return position;
	}
}
