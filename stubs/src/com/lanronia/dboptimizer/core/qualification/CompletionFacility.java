/*
 * Stand-in for the optimizer's name completion: qualifies the unqualified table names of
 * statements with the catalog and the parsing user.
 */
package com.lanronia.dboptimizer.core.qualification;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompletionFacility {

	private static final Pattern TABLE = Pattern.compile("(?i)\\b(FROM|JOIN|INTO|UPDATE)(\\s+)([A-Za-z_][A-Za-z0-9_$#]*)\\b(?!\\s*[.(])");

	public static String[] complete(String datasourceId, String parsingUser, String catalog, String[] statements) {
		String prefix = (catalog == null ? "" : catalog + ".") + (parsingUser == null ? "" : parsingUser + ".");
		if (catalog != null && parsingUser == null) {
			prefix = catalog + "..";
		}
		String[] completed = new String[statements.length];
		for (int i = 0; i < statements.length; i++) {
			Matcher matcher = TABLE.matcher(statements[i]);
			StringBuffer text = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(text, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + prefix + matcher.group(3)));
			}
			matcher.appendTail(text);
			completed[i] = text.toString();
		}
		return completed;
	}
}
