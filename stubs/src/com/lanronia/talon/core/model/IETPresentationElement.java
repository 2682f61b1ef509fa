/*
 * Stand-in for the tools platform's IETPresentationElement: an element shown in the explorer.
 */
package com.lanronia.talon.core.model;

public interface IETPresentationElement {
	int getChildCount();
}
