/*
 * Stand-in for the tools platform's ETTreeNodeEvent: a node's population began, ended or was
 * cancelled.
 */
package com.lanronia.talon.datasource.explorer.ui.controls.tree;

public class ETTreeNodeEvent {
	/** The node and what happened to it; the explorer only needs to know that it happened. */
	public ETTreeNodeEvent(Object sourceNode, int actionType) {
	}
}
