/*
 * Exposes only a message's text, so any lambda returning a string can serve as one.
 */
package com.lanronia.sqlfocus.core.messaging;

/**
 * A message to the user.
 */
public interface IMessage {
	String getText();
}
