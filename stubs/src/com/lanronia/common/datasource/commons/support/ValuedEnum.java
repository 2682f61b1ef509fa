/*
 * Stand-in for the datasource platform's ValuedEnum: constants named by a string and an int,
 * registered per subclass so they can be looked up by either.
 */
package com.lanronia.common.datasource.commons.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public abstract class ValuedEnum implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Per subclass, the constants by name in declaration order. */
	private static final Map<Class<?>, Map<String, ValuedEnum>> BY_NAME = new HashMap<Class<?>, Map<String, ValuedEnum>>();

	private final String name;
	private final int value;

	protected ValuedEnum(String name, int value) {
		this.name = name;
		this.value = value;
		synchronized (BY_NAME) {
			Map<String, ValuedEnum> constants = BY_NAME.get(getClass());
			if (constants == null) {
				constants = new LinkedHashMap<String, ValuedEnum>();
				BY_NAME.put(getClass(), constants);
			}
			constants.put(name, this);
		}
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}

	private static Map<String, ValuedEnum> constants(Class c) {
		try {
			// Loading the class runs its static initialiser, which registers its constants.
			Class.forName(c.getName(), true, c.getClassLoader());
		} catch (ClassNotFoundException e) {
			// the class is already loaded, since c names it
		}
		synchronized (BY_NAME) {
			Map<String, ValuedEnum> constants = BY_NAME.get(c);
			return constants == null ? Collections.<String, ValuedEnum> emptyMap() : new LinkedHashMap<String, ValuedEnum>(constants);
		}
	}

	/** The constant of the class with this name, or null. */
	public static ValuedEnum getEnum(Class c, String name) {
		return constants(c).get(name);
	}

	/** The constant of the class with this value, or null. */
	public static ValuedEnum getEnum(Class c, int value) {
		for (ValuedEnum constant : constants(c).values()) {
			if (constant.value == value) {
				return constant;
			}
		}
		return null;
	}

	public static Map getEnumMap(Class c) {
		return constants(c);
	}

	public static List getEnumList(Class c) {
		return new ArrayList<ValuedEnum>(constants(c).values());
	}

	public static Iterator iterator(Class c) {
		return getEnumList(c).iterator();
	}
}
