/*
 * Stand-in for the tools platform's shared image names.
 */
package com.lanronia.talon.ui.icons;

public enum ETSharedImageEnum {
	BUSY
}
