/*
 * Stand-in for the tools platform's licence limitation handler.
 */
package com.lanronia.talon.core.license;

public interface IInvalidLicenseHandler {
	void handleLicenseLimitation(int code, String text);
}
