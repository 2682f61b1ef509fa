/*
 * Stand-in for the SQL editor's document setup: partitions a document into comments, strings and
 * code.
 */
package com.lanronia.ui.text.sql;

import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

public class SQLEditorEnvironment {
	public static final String COMMENT = "__sql_comment";
	public static final String STRING = "__sql_string";
	public static final String[] PARTITIONS = { COMMENT, STRING };

	public static void setupDocument(IDocument document, EnumParserVersion version, IPreferenceStore preferences) {
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		scanner.setPredicateRules(new IPredicateRule[] { new EndOfLineRule("--", new Token(COMMENT)),
				new MultiLineRule("/*", "*/", new Token(COMMENT)), new MultiLineRule("'", "'", new Token(STRING), '\\'),
				new SingleLineRule("\"", "\"", new Token(STRING)) });
		FastPartitioner partitioner = new FastPartitioner(scanner, PARTITIONS);
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
	}
}
