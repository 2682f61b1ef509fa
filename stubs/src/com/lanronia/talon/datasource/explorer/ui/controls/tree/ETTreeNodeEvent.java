/*
 * Stand-in for the tools platform's ETTreeNodeEvent: a node's population began, ended or was
 * cancelled.
 */
package com.lanronia.talon.datasource.explorer.ui.controls.tree;

public class ETTreeNodeEvent {
	private final Object sourceNode;
	private final int actionType;

	public ETTreeNodeEvent(Object sourceNode, int actionType) {
		this.sourceNode = sourceNode;
		this.actionType = actionType;
	}

	public Object getSourceNode() {
		return sourceNode;
	}

	public int getActionType() {
		return actionType;
	}
}
