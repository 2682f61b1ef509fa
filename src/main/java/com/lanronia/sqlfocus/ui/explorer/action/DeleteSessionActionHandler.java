/*
 * Connects the command framework to DeleteSessionAction. setEnabled records the SessionNode
 * objects found in the evaluation context's default variable. execute passes that list to a new
 * action as a structured selection and runs it. So setEnabled must have received a collection
 * before execute reads the stored list.
 */
package com.lanronia.sqlfocus.ui.explorer.action;

import com.lanronia.sqlfocus.ui.explorer.SessionNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.StructuredSelection;

public class DeleteSessionActionHandler extends AbstractHandler {

	/**
	 * Rebuilt on each setEnabled call whose default variable is a collection; items that are not
	 * SessionNode are dropped, so the list can be empty.
	 */
	private List<SessionNode> sessionNodes;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		DeleteSessionAction action = new DeleteSessionAction();
		// The action takes its selection from selectionChanged, so that call comes before run; a
		// null action is passed to both.
		action.selectionChanged(null, new StructuredSelection(sessionNodes));
		action.run(null);

		return null;
	}

	
	@Override
	public void setEnabled(Object evaluationContext) {
		
		super.setEnabled(evaluationContext);
		
		if(evaluationContext instanceof IEvaluationContext) {
			
			IEvaluationContext context = (IEvaluationContext)evaluationContext;
			
			// When the default variable is not a collection, the list from the previous call is
			// kept.
			if(context.getDefaultVariable() != null && context.getDefaultVariable() instanceof Collection<?>) {
				
				sessionNodes = new ArrayList<SessionNode>();
								
				Collection<?> objects = (Collection<?>)context.getDefaultVariable();
				
				for(Object obj : objects) {
					
					if(obj instanceof SessionNode)
						sessionNodes.add((SessionNode)obj);
				}
			}
		}
	}

}
