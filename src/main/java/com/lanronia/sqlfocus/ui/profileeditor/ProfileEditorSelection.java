/*
 * Selection raised by a profile editor selector, carrying that selector and one or more
 * isolations. It is empty only when the isolation array is null or has no elements, so the
 * single-isolation constructor always yields a non-empty selection, even for a null isolation.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.sqlfocus.core.statistic.IIsolation;
import com.lanronia.sqlfocus.ui.profileeditor.selection.ISelector;

import org.eclipse.jface.viewers.ISelection;

public class ProfileEditorSelection implements ISelection {
	
	private ISelector source;
	private IIsolation[] isolations;
	
	public ProfileEditorSelection(ISelector source, IIsolation isolation) {
		this.source = source;
		this.isolations = new IIsolation[] {isolation};
	}
	
	public ProfileEditorSelection(ISelector source, IIsolation[] isolations) {
		this.source = source;
		this.isolations = isolations;
	}
	
	public IIsolation[] getIsolations() {
		return isolations;
	}
	
	public ISelector getSource() {
		return source;
	}

	@Override
	public boolean isEmpty() {
		
		if (isolations != null && isolations.length != 0) {
			return false;
		}
		
		return true;
	}
}
