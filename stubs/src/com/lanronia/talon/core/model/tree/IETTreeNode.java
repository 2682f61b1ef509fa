/*
 * Stand-in for the tools platform's IETTreeNode.
 */
package com.lanronia.talon.core.model.tree;

import com.lanronia.talon.core.model.IETPresentationElement;
import com.lanronia.talon.core.support.IETModelElement;

public interface IETTreeNode extends IETPresentationElement {
	String getDatasourceID();

	/** The model element, or null. */
	IETModelElement getModelElement();
}
