/*
 * Editor input that ties a profile editor to one ISession, a display name and an optional file
 * location. Equality and hash code follow the session alone, so two inputs for the same session
 * count as the same input whatever their names or paths. Only inputs with a location are
 * persistable; saveState and getFactoryId hand off to ProfileEditorInputFactory, which records
 * that path.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import com.lanronia.sqlfocus.core.SQLFocusCorePlugin;
import com.lanronia.sqlfocus.core.session.ISession;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class ProfileEditorInput implements IEditorInput, IPersistableElement {

	private ISession session;
	private String name;
	private IPath location;
	
	public ProfileEditorInput(ISession session, String name) {
		this(session, name, null);
	}
	
	public ProfileEditorInput(ISession session, String name, IPath location) {			
		Assert.isNotNull(session);		
		Assert.isNotNull(name);
		// If the session's name still equals its profile id, the session is renamed to the given
		// name through its session manager before the fields are set.
		if (session.getMetadata().getProfileId().equals(session.getMetadata().getName())) {
			SQLFocusCorePlugin.getDefault().getSessionManager(session.getId()).renameSession(name);
		}
		this.session = session;
		this.name = name;
		this.location = location;		
	}
	
	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IPersistableElement getPersistable() {
		// Without a location there is nothing to restore, so the input is not saved with the
		// workbench.
		return (location != null) ? this : null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		
	    // Asking for IPath returns the location, which may be null; ProfileEditorMatchingStrategy
	    // relies on this to compare editors by path.
	    if (IPath.class.equals(adapter)) {
	    	return location;
	    }
	    return Platform.getAdapterManager().getAdapter(this, adapter);
	}
	
	@Override
	public void saveState(IMemento memento) {
		ProfileEditorInputFactory.saveState(memento, this);
	}

	@Override
	public String getFactoryId() {
		return ProfileEditorInputFactory.getFactoryId();
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (obj instanceof ProfileEditorInput) {
			ProfileEditorInput input = (ProfileEditorInput)obj;
			
			if (this.session != null) { // This one should never be null
				return session.equals(input.getSession());
			} else {
				if (input.getSession() == null) { // This one should never be null
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {	    
	    // Kept consistent with equals, which compares sessions; the constructor's assertion keeps
	    // session non-null.
	    return session.hashCode();		
	}
	
	public ISession getSession() {
		return session;
	}
	
	public IPath getPath() {
		return this.location;
	}
}
