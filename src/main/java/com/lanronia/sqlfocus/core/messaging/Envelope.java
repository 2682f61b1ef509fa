/*
 * Bundles plain strings into one envelope with a single message type, wrapping each string as a
 * message in the order given.
 */
package com.lanronia.sqlfocus.core.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An envelope of text messages.
 */
public class Envelope implements IEnvelope {
	private final MessageType type;
	private final List<IMessage> messages = new ArrayList<IMessage>();

	public Envelope(MessageType type, String... texts) {
		this.type = type;
		for (final String text : texts) {
			// Each message is a lambda that returns its captured text; with no texts the envelope
			// is empty.
			messages.add(() -> text);
		}
	}

	public Collection<IMessage> getMessages() {
		return messages;
	}

	public MessageType getType() {
		return type;
	}
}
