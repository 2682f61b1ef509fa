/*
 * Stand-in for the SQL editor's viewer configuration: colours keywords, comments and strings.
 */
package com.lanronia.ui.text.sql;

import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class SQLSourceViewerConfiguration extends SourceViewerConfiguration {

	private static final String[] KEYWORDS = { "SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY", "HAVING", "UNION", "ALL", "INSERT",
			"INTO", "VALUES", "UPDATE", "SET", "DELETE", "JOIN", "LEFT", "RIGHT", "INNER", "OUTER", "ON", "AND", "OR", "NOT", "NULL",
			"IS", "IN", "EXISTS", "BETWEEN", "LIKE", "AS", "DISTINCT", "CASE", "WHEN", "THEN", "ELSE", "END", "CREATE", "OR", "REPLACE",
			"PROCEDURE", "FUNCTION", "BEGIN", "DECLARE", "RETURN", "CALL", "EXEC", "WITH", "TABLE", "VIEW", "INDEX", "DROP", "ALTER" };

	private EnumParserVersion parserVersion;

	public void setParserVersion(EnumParserVersion parserVersion) {
		this.parserVersion = parserVersion;
	}

	public EnumParserVersion getParserVersion() {
		return parserVersion;
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, SQLEditorEnvironment.COMMENT, SQLEditorEnvironment.STRING };
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		Display display = Display.getDefault();
		PresentationReconciler reconciler = new PresentationReconciler();
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '_';
			}

			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
			}
		}, Token.UNDEFINED, true);
		Token keyword = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_MAGENTA), null, SWT.BOLD));
		for (String each : KEYWORDS) {
			words.addWord(each, keyword);
		}
		RuleBasedScanner code = new RuleBasedScanner();
		code.setRules(new IRule[] { words });
		add(reconciler, code, IDocument.DEFAULT_CONTENT_TYPE);
		add(reconciler, single(display.getSystemColor(SWT.COLOR_DARK_GREEN)), SQLEditorEnvironment.COMMENT);
		add(reconciler, single(display.getSystemColor(SWT.COLOR_BLUE)), SQLEditorEnvironment.STRING);
		return reconciler;
	}

	private static RuleBasedScanner single(org.eclipse.swt.graphics.Color color) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(new Token(new TextAttribute(color)));
		return scanner;
	}

	private static void add(PresentationReconciler reconciler, RuleBasedScanner scanner, String type) {
		DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(repairer, type);
		reconciler.setRepairer(repairer, type);
	}
}
