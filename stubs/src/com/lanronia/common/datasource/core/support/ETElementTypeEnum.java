/*
 * Stand-in for the datasource platform's ETElementTypeEnum: kinds of model element in the explorer.
 */
package com.lanronia.common.datasource.core.support;

public enum ETElementTypeEnum {
	DATASOURCE("Datasource"), FOLDER("Folder"), PROCEDURE("Procedure"), FUNCTION("Function");

	private final String name;

	ETElementTypeEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
