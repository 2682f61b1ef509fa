/*
 * Callback that takes the finished model of a data request.
 */
package com.lanronia.sqlfocus.core.datamodeling;

/**
 * Receives the answer to a data request, on any thread.
 */
public interface IDataModelReceiver {
	void receive(IDataModel model);
}
