/*
 * Stand-in for the connection layer's ProductHelper. Edition queries answer with the restricted
 * edition, so the features they guard stay closed.
 */
package com.lanronia.dbconnection.ui;

public class ProductHelper {

	/** Always the restricted, tuner-only edition. */
	public static Boolean isProductSQLQueryTuner() {
		return Boolean.TRUE;
	}
}
