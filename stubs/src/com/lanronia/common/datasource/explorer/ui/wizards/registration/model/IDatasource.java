/*
 * Stand-in for the datasource platform's registration model: the properties of a datasource
 * being registered.
 */
package com.lanronia.common.datasource.explorer.ui.wizards.registration.model;

public interface IDatasource {

	/** Key of the unique id given on registration. */
	String UNIQUE_IDENTIFIER = "UniqueIdentifier";

	void setProperty(String name, Object value);

	Object getProperty(String name);
}
