/*
 * Stand-in for the SQL parser: splits a script into statements at semicolons and at lines holding
 * only "/" or "GO", outside strings and comments, and tells each statement's kind from its leading
 * words. A CREATE PROCEDURE or FUNCTION runs to the end of its block, and reports its schema.
 */
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.commands.ifaces.ICreateProcedure;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentManagerFactory {

	private static final Pattern ROUTINE = Pattern.compile(
			"(?is)^\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?(PROCEDURE|PROC|FUNCTION)\\s+((?:\"[^\"]+\"|\\[[^\\]]+\\]|[\\w$#]+)(?:\\s*\\.\\s*(?:\"[^\"]+\"|\\[[^\\]]+\\]|[\\w$#]+))*)");

	public static IFragmentManager createFragmentManager(EnumParserVersion version) {
		return new FragmentManager();
	}

	private static class FragmentManager implements IFragmentManager {
		private final List<IStatementContainer> statements = new ArrayList<IStatementContainer>();

		public void parse(String sql) {
			statements.clear();
			for (String text : split(sql)) {
				final ISQLFragment fragment = fragment(text);
				statements.add(() -> fragment);
			}
		}

		public List<IStatementContainer> getStatements() {
			return statements;
		}
	}

	/** The statements of a script. */
	public static List<String> split(String sql) {
		List<String> result = new ArrayList<String>();
		boolean routine = ROUTINE.matcher(sql).find();
		StringBuilder current = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			int end = i + 1;
			if (c == '\'' || c == '"') {
				end = sql.indexOf(c, i + 1) < 0 ? sql.length() : sql.indexOf(c, i + 1) + 1;
			} else if (sql.startsWith("--", i)) {
				end = sql.indexOf('\n', i) < 0 ? sql.length() : sql.indexOf('\n', i);
			} else if (sql.startsWith("/*", i)) {
				end = sql.indexOf("*/", i + 2) < 0 ? sql.length() : sql.indexOf("*/", i + 2) + 2;
			} else if ((c == ';' && !routine) || endOfBlock(sql, i)) {
				add(result, current);
				routine = ROUTINE.matcher(sql.substring(lineEnd(sql, i))).find();
				i = c == ';' ? i + 1 : lineEnd(sql, i);
				continue;
			}
			current.append(sql, i, end);
			i = end;
		}
		add(result, current);
		return result;
	}

	private static int lineEnd(String sql, int i) {
		int end = sql.indexOf('\n', i);
		return end < 0 ? sql.length() : end + 1;
	}

	private static boolean endOfBlock(String sql, int i) {
		boolean lineStart = i == 0 || sql.charAt(i - 1) == '\n';
		if (!lineStart) {
			return false;
		}
		String line = sql.substring(i, lineEnd(sql, i)).trim();
		return line.equals("/") || line.equalsIgnoreCase("GO");
	}

	private static void add(List<String> result, StringBuilder current) {
		String text = current.toString().trim();
		if (!text.isEmpty()) {
			result.add(text);
		}
		current.setLength(0);
	}

	/** The fragment of one statement. */
	public static ISQLFragment fragment(final String text) {
		Matcher routine = ROUTINE.matcher(text);
		if (routine.find()) {
			String[] parts = routine.group(2).split("\\s*\\.\\s*");
			final String name = parts[parts.length - 1];
			final String schema = parts.length > 1 ? parts[parts.length - 2] : null;
			final EnumFragmentType type = routine.group(1).toUpperCase().startsWith("PROC") ? EnumFragmentType.CREATEPROCEDURE
					: EnumFragmentType.CREATEFUNCTION;
			return new Fragment(type, text) {
				@Override
				public String getSchema() {
					return schema;
				}

				@Override
				public String getName() {
					return name;
				}
			};
		}
		String word = text.replaceFirst("(?s)^[\\s(]*([A-Za-z]*).*$", "$1").toUpperCase();
		EnumFragmentType type = EnumFragmentType.OTHER;
		for (EnumFragmentType each : EnumFragmentType.values()) {
			if (each.name().equals(word) || ("EXEC".equals(word) || "EXECUTE".equals(word)) && each == EnumFragmentType.CALL) {
				type = each;
			}
		}
		if ("WITH".equals(word)) {
			type = EnumFragmentType.SELECT;
		}
		return new Fragment(type, text);
	}

	private static class Fragment implements ICreateProcedure {
		private final EnumFragmentType type;
		private final String text;

		Fragment(EnumFragmentType type, String text) {
			this.type = type;
			this.text = text;
		}

		public EnumFragmentType getType() {
			return type;
		}

		public ISQLFragment getFragment(EnumFragmentType wanted) {
			return wanted == type ? this : null;
		}

		public String getText() {
			return text;
		}

		public String getSchema() {
			return null;
		}

		public String getName() {
			return null;
		}
	}
}
