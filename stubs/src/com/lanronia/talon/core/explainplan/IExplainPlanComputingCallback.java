/*
 * Stand-in for the tools platform's explain plan callback.
 */
package com.lanronia.talon.core.explainplan;

import com.lanronia.talon.core.actions.ETExplainPlanActionParameter;

public interface IExplainPlanComputingCallback {
	void handleFailure(ETExplainPlanActionParameter parameter, String sqlText);
}
