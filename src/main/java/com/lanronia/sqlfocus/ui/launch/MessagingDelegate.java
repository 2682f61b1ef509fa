/*
 * Routes messaging envelopes to the UI and to the event channel. Any non-empty batch of messages
 * is shown through the shared StatusNotificationManager along with the envelope's type. The error
 * flag is never reset, so after one error receivedErrors() stays true for the life of this
 * delegate.
 */
package com.lanronia.sqlfocus.ui.launch;

import com.lanronia.sqlfocus.core.event.IEventSender;
import com.lanronia.sqlfocus.core.event.StopEvent;
import com.lanronia.sqlfocus.core.messaging.IEnvelope;
import com.lanronia.sqlfocus.core.messaging.IMessage;
import com.lanronia.sqlfocus.core.messaging.IMessagingDelegate;
import com.lanronia.sqlfocus.core.messaging.MessageType;
import com.lanronia.sqlfocus.ui.widgets.StatusNotificationManager;

import java.util.Collection;

public class MessagingDelegate implements IMessagingDelegate {

	/**
	 * Event sender.
	 */
	private IEventSender eventSender;

	/**
	 * A flag to indicate whether or not errors were received.
	 */
	private boolean receivedErrors;

	/**
	 * Constructor
	 *
	 * @param eventSender
	 */
	public MessagingDelegate(IEventSender eventSender) {
		this.eventSender = eventSender;
		receivedErrors = false;
	}

	@Override
	public void send(IEnvelope envelope) {
		Collection<IMessage> messages = envelope.getMessages();
		if (!messages.isEmpty()) {
			StatusNotificationManager.getInstance().notify(messages, envelope.getType());
		}
		// The StopEvent goes out for an ERROR envelope even when it has no messages, because this
		// check is independent of the emptiness test above; the flag is set only after the send.
		if (envelope.getType().equals(MessageType.ERROR)) {
			eventSender.send(new StopEvent(eventSender, Messages.MessagingDelegate_0));
			receivedErrors = true;
		}
	}

	public boolean receivedErrors() {
		return receivedErrors;
	}

}
