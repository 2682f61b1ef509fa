/*
 * Stand-in for the datasource platform's ETDatasourceEnum: kinds of explorer datasource node.
 */
package com.lanronia.common.datasource.core;

public enum ETDatasourceEnum {
	DATASOURCE
}
