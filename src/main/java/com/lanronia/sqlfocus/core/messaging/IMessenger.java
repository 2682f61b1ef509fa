/*
 * Lets a component be given the delegate that its messages are to go through.
 */
package com.lanronia.sqlfocus.core.messaging;

/**
 * Sends messages through a delegate.
 */
public interface IMessenger {
	void setMessagingDelegate(IMessagingDelegate delegate);
}
