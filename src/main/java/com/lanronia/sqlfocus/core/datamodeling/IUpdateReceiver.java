/*
 * Callback that takes the boolean outcome of an update request.
 */
package com.lanronia.sqlfocus.core.datamodeling;

/**
 * Hears whether an update request succeeded.
 */
public interface IUpdateReceiver {
	void receive(boolean updated);
}
