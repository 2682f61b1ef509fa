/*
 * Stand-in for the SQL parser's statement fragment.
 */
package com.idera.sql.model.ifaces;

import com.idera.sql.model.infrastructure.EnumFragmentType;

public interface ISQLFragment {
	EnumFragmentType getType();

	/** The fragment of that kind within this one, or null. */
	ISQLFragment getFragment(EnumFragmentType type);

	String getText();
}
