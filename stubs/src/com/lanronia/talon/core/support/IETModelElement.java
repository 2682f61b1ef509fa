/*
 * Stand-in for the tools platform's IETModelElement: the model object behind an explorer node.
 */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;

public interface IETModelElement {
	ETElementTypeEnum getElementType();

	Object getData();
}
