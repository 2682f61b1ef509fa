/*
 * Groups messages under one type, pairing the collection with the kind that applies to all of
 * them.
 */
package com.lanronia.sqlfocus.core.messaging;

import java.util.Collection;

/**
 * Messages of one kind, sent together.
 */
public interface IEnvelope {
	Collection<IMessage> getMessages();

	MessageType getType();
}
