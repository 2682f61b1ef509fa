/*
 * Stand-in for the connection layer's EnumServerType: the kinds of database server, with a
 * display name and the technical class name whose lower case names configuration folders.
 */
package com.lanronia.dbconnection;

public enum EnumServerType {
	ORACLE("Oracle", "Oracle"),
	SQLSERVER("SQL Server", "SQLServer"),
	SYBASE("Sybase", "Sybase"),
	DB2("DB2", "DB2"),
	JDBC("JDBC", "JDBC"),
	NOTFOUND("Unknown", "NotFound");

	private final String name;
	private final String className;

	EnumServerType(String name, String className) {
		this.name = name;
		this.className = className;
	}

	/** The display name. */
	public String getName() {
		return name;
	}

	/** The technical name. */
	public String getClassName() {
		return className;
	}

	@Override
	public String toString() {
		return name;
	}
}
