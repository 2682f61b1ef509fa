/*
 * Feeds one statement's text to the Eclipse compare framework as a plain text element named SQL,
 * with no image.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs.sqltable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.swt.graphics.Image;

/**
 * One side of an SQL comparison: a statement's text.
 */
public class CompareDialogInput implements ITypedElement, IEncodedStreamContentAccessor {
	private final String text;

	public CompareDialogInput(String text) {
		this.text = text;
	}

	public String getName() {
		return "SQL";
	}

	public Image getImage() {
		return null;
	}

	public String getType() {
		return ITypedElement.TEXT_TYPE;
	}

	public InputStream getContents() {
		// Builds a fresh stream over the UTF-8 bytes on every call, so the contents can be read
		// more than once. getCharset names the same encoding, so the bytes decode back unchanged.
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	public String getCharset() {
		return StandardCharsets.UTF_8.name();
	}
}
