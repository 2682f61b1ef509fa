/*
 * Cancels the progress monitor passed to the constructor when a content-provider event of type 1
 * or 3 arrives. Every other event type, and any event that is not an ETDBContentProviderEvent, is
 * ignored. Cancellation is one-way, since nothing here clears it.
 */
package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.talon.core.contentproviders.ETDBContentProviderEvent;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;

import org.eclipse.core.runtime.IProgressMonitor;

public class FocusModelChangeListener implements IETModelChangeListener {

	private final IProgressMonitor monitor;
	
	public FocusModelChangeListener(IProgressMonitor monitor) {
		this.monitor = monitor;
	}
	
	public void onModelChanged(IETModelChangeEvent event) {
		if (!(event instanceof ETDBContentProviderEvent)) {
			return;
		}
    	ETDBContentProviderEvent dbcpEvent = (ETDBContentProviderEvent)event;
    	switch (dbcpEvent.getEventType()) {
    	case 1:
    	case 3:
    		if (!monitor.isCanceled()) {
    			monitor.setCanceled(true);
    		}
    		break;
    	}
    }
	
}
