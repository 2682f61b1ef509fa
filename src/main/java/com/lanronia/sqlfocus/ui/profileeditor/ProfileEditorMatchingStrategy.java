/*
 * Decides whether an open profile editor can be reused for an input. The input is reduced to a
 * file URI, taken from an IURIEditorInput or from a ProfileEditorInput's location; for a
 * ProfileEditorInput without a location, the session id is used instead. An editor with the
 * profile editor id then matches if its own input, tried as four input types, resolves to a path
 * with the same file URI. When no URI is available, it matches if it holds a ProfileEditorInput of
 * the same session.
 */
package com.lanronia.sqlfocus.ui.profileeditor;

import java.net.URI;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The matching strategy to be able to re-use existing editors.
 */
public class ProfileEditorMatchingStrategy implements IEditorMatchingStrategy {

	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		
        URI uri = null;
        String sessionId = null;
        
        if (input instanceof IURIEditorInput) {
            uri = ((IURIEditorInput)input).getURI();        
        } else {
        	if (input instanceof ProfileEditorInput) {
        		IPath path = ((IPath)((ProfileEditorInput)input).getAdapter(IPath.class));
        		// Converting both sides with toFile().toURI() lets a URI from an IURIEditorInput
        		// be compared with a path from a ProfileEditorInput.
        		uri = (path != null) ? path.toFile().toURI() : null;
        		if (uri == null) {
        			sessionId = ((ProfileEditorInput)input).getSession().getId();
        		}
        	}
        }
        // Editors with any other id never match.
        if (ProfileFormEditor.EDITOR_ID.equals(editorRef.getId())) {
            try {    
            	IEditorInput editorRefInput = editorRef.getEditorInput();
                if (uri != null) {
                	IPath path = null;
                	if (editorRefInput instanceof ProfileEditorInput) {
                		path = ((ProfileEditorInput)editorRefInput).getPath();
                	} else {
                		if (editorRefInput instanceof CorruptedSessionEditorInput) {
                			path = ((CorruptedSessionEditorInput)editorRefInput).getPath();
                		} else {
                			if (editorRefInput instanceof FileStoreEditorInput) {
                				path = URIUtil.toPath(((FileStoreEditorInput)editorRefInput).getURI());
                			} else {
                				if (editorRefInput instanceof FileEditorInput) {
                					path = ((FileEditorInput)editorRefInput).getPath();
                				}
                			}
                		}
                	}
                    // Once a URI is known only paths are compared; the session id check below is
                    // not reached.
                    return (path != null) ? uri.equals(path.toFile().toURI()) : false;
                }
                
                // A session id can only match another ProfileEditorInput; any other input kind
                // falls through to false.
                if (sessionId != null && editorRefInput instanceof ProfileEditorInput) {
                	
                	String editorRefSessionId = ((ProfileEditorInput)editorRefInput).getSession().getId();
                	return sessionId.equals(editorRefSessionId);
                }
            } catch (PartInitException e) {
                // If the editor's input cannot be restored, the error is printed and the editor
                // counts as not matching.
                e.printStackTrace();
            }
        }
        
        return false;
	}
}
