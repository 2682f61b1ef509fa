/*
 * Lists three severity levels, from error down to information, used to tag envelopes.
 */
package com.lanronia.sqlfocus.core.messaging;

/**
 * The kinds of message the core sends the user.
 */
public enum MessageType {
	ERROR, WARNING, INFO
}
