/*
 * Stand-in for the SQL parser's statement kinds.
 */
package com.idera.sql.model.infrastructure;

public enum EnumFragmentType {
	SELECT, INSERT, UPDATE, DELETE, MERGE, CREATEPROCEDURE, CREATEFUNCTION, CALL, OTHER
}
