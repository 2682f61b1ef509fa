/*
 * Loads the Messages class of each listed UI package, checks that each of its public static String
 * fields holds a value, and compares the field names with the keys of the Messages.properties file
 * next to the class. The total number of fields across all packages is compared with a fixed
 * count, so adding or removing a key anywhere means changing that number too.
 */
package com.lanronia.sqlfocus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Every Messages class loads, and its properties file holds exactly its fields.
 */
public class MessagesTest {

	/**
	 * Suffixes added to com.lanronia.sqlfocus.ui; the empty one stands for that package itself.
	 */
	private static final String[] PACKAGES = { "", ".actions", ".explorer", ".explorer.action", ".launch", ".logview",
			".profileeditor", ".profileeditor.chart", ".profileeditor.filters", ".profileeditor.iojobs", ".profileeditor.tabs",
			".profileeditor.tabs.configuration", ".profileeditor.tabs.objectstable", ".profileeditor.tabs.procstable",
			".profileeditor.tabs.sessionstable", ".profileeditor.tabs.sqltable", ".profileeditor.tabs.waitstable",
			".profileeditor.wizards", ".widgets" };

	@Test
	public void everyMessagesClassHasExactlyItsKeys() throws Exception {
		int keys = 0;
		for (String pkg : PACKAGES) {
			Class<?> messages = Class.forName("com.lanronia.sqlfocus.ui" + pkg + ".Messages");
			Set<String> fields = new TreeSet<String>();
			for (Field field : messages.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
					String value = (String) field.get(null);
					assertNotNull(messages.getName() + "." + field.getName(), value);
					fields.add(field.getName());
				}
			}
			Properties properties = new Properties();
			// The resource name is looked up next to the class, in its own package.
			try (InputStream in = messages.getResourceAsStream("Messages.properties")) {
				properties.load(in);
			}
			// Both sides are sorted sets, so a missing key and an extra key both fail, with the
			// class name as the message.
			assertEquals(messages.getName(), fields, new TreeSet<Object>(properties.keySet()));
			keys += fields.size();
		}
		assertEquals(189, keys);
	}
}
