/*
 * Stand-in for the SQL formatter: starts each clause on its own line, indents the lists within
 * clauses and nested parentheses, and upper-cases keywords, leaving strings and comments as they
 * are.
 */
package com.idera.sql.facilities.format;

import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLFormatterFactory {

	/** Keywords that start a clause on a new line. */
	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "ORDER",
			"HAVING", "UNION", "INSERT", "VALUES", "UPDATE", "SET", "DELETE", "JOIN", "LEFT", "RIGHT", "INNER", "OUTER", "FULL",
			"CROSS", "AND", "OR", "MERGE", "USING", "WHEN"));
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY",
			"HAVING", "UNION", "ALL", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "JOIN", "LEFT", "RIGHT", "INNER",
			"OUTER", "FULL", "CROSS", "ON", "AND", "OR", "NOT", "NULL", "IS", "IN", "EXISTS", "BETWEEN", "LIKE", "AS", "DISTINCT",
			"CASE", "WHEN", "THEN", "ELSE", "END", "ASC", "DESC", "MERGE", "USING", "CREATE", "PROCEDURE", "FUNCTION", "BEGIN",
			"DECLARE", "RETURN", "CALL", "EXEC", "WITH"));
	private static final Pattern TOKEN = Pattern.compile("(?s)'(?:[^']|'')*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|\\s+|[A-Za-z_][\\w$#]*|.");

	public static SQLFormatter create(EnumParserVersion version, final SQLFormatOptions options) {
		return sql -> {
			final String text = format(sql, options);
			return () -> text;
		};
	}

	static String format(String sql, SQLFormatOptions options) {
		StringBuilder out = new StringBuilder();
		int depth = 0;
		boolean afterClauseWord = false;
		Matcher matcher = TOKEN.matcher(sql.trim());
		while (matcher.find()) {
			String token = matcher.group();
			if (token.trim().isEmpty()) {
				if (out.length() > 0 && !endsWithBreak(out)) {
					out.append(' ');
				}
				continue;
			}
			String upper = token.toUpperCase();
			boolean keyword = KEYWORDS.contains(upper);
			if (keyword && CLAUSES.contains(upper) && out.length() > 0 && !afterClauseWord) {
				newLine(out, depth, options);
			}
			if (token.equals("(")) {
				depth++;
			} else if (token.equals(")")) {
				depth = Math.max(0, depth - 1);
			}
			if (token.equals(",") && depth == 0) {
				trimSpace(out);
				out.append(',');
				newLine(out, 1, options);
				continue;
			}
			out.append(keyword && options.isUpperCaseKeywords() ? upper : token);
			// LEFT OUTER JOIN and the like stay on one line
			afterClauseWord = keyword && (upper.equals("LEFT") || upper.equals("RIGHT") || upper.equals("INNER")
					|| upper.equals("OUTER") || upper.equals("FULL") || upper.equals("CROSS") || upper.equals("UNION"));
		}
		return out.toString().trim();
	}

	private static boolean endsWithBreak(StringBuilder out) {
		char last = out.charAt(out.length() - 1);
		return last == '\n' || last == ' ';
	}

	private static void trimSpace(StringBuilder out) {
		while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
			out.setLength(out.length() - 1);
		}
	}

	private static void newLine(StringBuilder out, int depth, SQLFormatOptions options) {
		trimSpace(out);
		out.append('\n');
		for (int i = 0; i < depth; i++) {
			out.append(options.getIndent());
		}
	}
}
