/*
 * Stand-in for the connection layer's QuoteNameFactory.
 */
package com.lanronia.dbconnection;

public class QuoteNameFactory {

	public static QuoteName create(ServerIdentifier server) {
		EnumServerType type = server.getServerType();
		if (type == EnumServerType.SQLSERVER || type == EnumServerType.SYBASE) {
			return new QuoteName("[", "]");
		}
		return new QuoteName("\"", "\"");
	}
}
