/*
 * Stand-in for the connection layer's EnumLoggingType: who a logged statement was run for.
 */
package com.lanronia.dbconnection.utils;

public enum EnumLoggingType {
	USER, SYSTEM
}
