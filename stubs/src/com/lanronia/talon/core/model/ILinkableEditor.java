/*
 * Stand-in for the tools platform's ILinkableEditor: an editor tied to a datasource.
 */
package com.lanronia.talon.core.model;

public interface ILinkableEditor {
	String getUniqueIDLink();
}
