/*
 * Stand-in for the tools platform's messages used by the plug-in.
 */
package com.lanronia.talon.ui.actions;

public class ETMessages {
	public static String ETExplainPlanAction_1 = "Select User or Schema";
	public static String ETExplainPlanAction_2 = "Select the user or schema that parses the statement:";
}
