/*
 * Stand-in for the tools platform's routine node tester: true for explorer nodes of procedures
 * and functions.
 */
package com.lanronia.talon.ui.launcher;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.talon.core.model.tree.IETTreeNode;
import com.lanronia.talon.core.support.IETModelElement;

import org.eclipse.core.expressions.PropertyTester;

public class NodeCallableTester extends PropertyTester {

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (!(receiver instanceof IETTreeNode)) {
			return false;
		}
		IETModelElement element = ((IETTreeNode) receiver).getModelElement();
		return element != null
				&& (element.getElementType() == ETElementTypeEnum.PROCEDURE || element.getElementType() == ETElementTypeEnum.FUNCTION);
	}
}
