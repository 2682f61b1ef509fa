/*
 * Stand-in for the tools platform's ETConfigManager: reads an XML file with commons-digester
 * rules, both found through the caller's class loader.
 */
package com.lanronia.talon.commons.support;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;

public class ETConfigManager {

	/**
	 * Builds the object the rules make of the XML file.
	 * @return that object, or null when either resource is missing or can't be read
	 */
	public static Object digestInternalXMLFile(ClassLoader classLoader, String digesterRules, String xmlFile) {
		URL rules = classLoader.getResource(digesterRules);
		URL data = classLoader.getResource(xmlFile);
		if (rules == null || data == null) {
			return null;
		}
		try (InputStream in = data.openStream()) {
			Digester digester = DigesterLoader.createDigester(rules);
			digester.setClassLoader(classLoader);
			return digester.parse(in);
		} catch (Exception e) {
			return null;
		}
	}
}
