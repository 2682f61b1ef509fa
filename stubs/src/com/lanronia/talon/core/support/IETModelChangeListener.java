/*
 * Stand-in for the tools platform's IETModelChangeListener.
 */
package com.lanronia.talon.core.support;

public interface IETModelChangeListener {
	void onModelChanged(IETModelChangeEvent event);
}
