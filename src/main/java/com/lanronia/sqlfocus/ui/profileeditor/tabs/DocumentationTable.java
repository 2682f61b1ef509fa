/*
 * Shows a static documentation page: a bold, centred title over wrapped, read-only body text
 * inside a scrolled area. Both come from the first column of the table configuration, with the
 * header text as the title and the metadata as the body. Indented body lines get a dot bullet
 * whose colour and width follow their indentation. createContent must run before dispose, which
 * disposes the scrolled area that createContent builds.
 */
package com.lanronia.sqlfocus.ui.profileeditor.tabs;

import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IColumnConfiguration;
import com.lanronia.sqlfocus.ui.profileeditor.tabs.configuration.IDataTableConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class DocumentationTable implements IDataTable {
	/**
	 * Three bullet styles, built on first use and shared by all lines.
	 */
	private List<Bullet> bullets;
	private Composite container;	
	private ScrolledComposite scrolledComposite;
	private IDataTableConfiguration tableConfig;
	
	public DocumentationTable(Composite parent, IDataTableConfiguration tableConfig) {
		container = parent;
		this.tableConfig = tableConfig;
	}
	
	public void createContent() {
	    scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	    // The white background is copied down to the content, the label and the text, so the page
	    // shows as one surface.
	    scrolledComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
	    scrolledComposite.setExpandHorizontal(true);
	    scrolledComposite.setExpandVertical(true);
	    scrolledComposite.setLayout(new GridLayout());
	    scrolledComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL |
	    GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
	    
	    final Composite content = new Composite (scrolledComposite, SWT.NONE);
	    content.setBackground(scrolledComposite.getBackground());
	    content.setLayout(new GridLayout());
	    content.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL |
	    	    GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));

	    // Only the first column is read; a configuration with no columns throws
	    // IndexOutOfBoundsException.
	    IColumnConfiguration columnConfig = tableConfig.getColumns().get(0);
	    
	    // ---------------------------------------------------
	    // make the label bold
	    // ---------------------------------------------------
	    final Label titleLabel = new Label(content, SWT.CENTER);
		titleLabel.setBackground(content.getBackground());
		FontData fontData = titleLabel.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		// A new font is an OS resource, so it is disposed together with the label.
		final Font f = new Font(titleLabel.getDisplay(), fontData);
		
		titleLabel.setFont(f);
		titleLabel.setText(columnConfig.getHeaderText());
		titleLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | 
	                        GridData.GRAB_HORIZONTAL |
	                        GridData.VERTICAL_ALIGN_FILL | 
	                        GridData.GRAB_VERTICAL));

		titleLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				f.dispose();
			}
		});
		
		// ---------------------------------------------------
		// Styled text
		// ---------------------------------------------------
		final StyledText styledText = new StyledText(content, SWT.READ_ONLY | SWT.WRAP);
		styledText.setBackground(content.getBackground());
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL |
	             GridData.GRAB_HORIZONTAL |
	             GridData.VERTICAL_ALIGN_FILL |
	             GridData.GRAB_VERTICAL);
		gridData.verticalIndent = 5;
		styledText.setLayoutData(gridData);
		// The selection colours equal the normal colours, so selecting text leaves no visible
		// highlight.
		styledText.setSelectionBackground(styledText.getBackground());
		styledText.setSelectionForeground(styledText.getForeground());
		
		setStyledLabelText(styledText, columnConfig.getMetadata());

		styledText.addPaintObjectListener(new PaintObjectListener() {
	        public void paintObject(PaintObjectEvent event) {
	                Font font = event.style.font == null ? styledText.getFont() : event.style.font;
	                TextLayout layout = new TextLayout (event.display);
	                layout.setAscent(event.ascent);
	                layout.setDescent(event.descent);
	                layout.setFont(font);
	                // Draws a layout in the style's font, or the widget's font, 10 pixels right of
	                // the object's position, and frees the layout straight away.
	                layout.draw(event.gc, event.x + 10, event.y);
	                layout.dispose();
	        }
		});


		scrolledComposite.setContent(content);
		
		scrolledComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Fixes the content width to the visible width and lets the height follow, so
				// wrapped text scrolls only vertically and rewraps on resize.
				scrolledComposite.setMinSize(content.computeSize(
						scrolledComposite.getClientArea().width, SWT.DEFAULT));				
			}
		});
	}
	
	private void setStyledLabelText(StyledText styledText, String text) {
		String nl = "\n";
		// StringTokenizer skips empty tokens, so blank lines disappear from the shown text and are
		// not counted.
		StringTokenizer tokenizer = new StringTokenizer(text, nl);
		StringBuffer parsedText = new StringBuffer();
		Map<Integer, Integer> lineToBulletMap = new TreeMap<Integer, Integer>();
		int bullet;
		int lineCnt = 0;

		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken();
			// Each kept line is trimmed and ends with a newline, so lineCnt matches the StyledText
			// line index.
			parsedText.append(line.trim() + nl);
			// Gives the length of the leading whitespace: for "  item", trim gives "item" at index
			// 2. A line of only spaces gives 0 and no bullet.
			bullet = line.indexOf(line.trim());
			if (bullet > 0) {
				lineToBulletMap.put(lineCnt, bullet);
			}
			lineCnt++;
		}

		styledText.setText(parsedText.toString());

		for (int line : lineToBulletMap.keySet()) {
			// Bullets are set after setText, because setLineBullet needs the lines to exist
			// already.
			styledText.setLineBullet(line, 1, getBullet(lineToBulletMap.get(line)));
		}
	}

	private Bullet getBullet(int indent) {
		if (bullets == null) {
			bullets = new ArrayList<Bullet>();
			// Display.getCurrent is non-null only on the UI thread, so this must be called there.
			Display display = Display.getCurrent();

			StyleRange style = new StyleRange();
			// The third GlyphMetrics argument is the bullet width, 30, 50 and 70 pixels for the
			// three levels, which sets how far the line's text is pushed in.
			style.metrics = new GlyphMetrics(0, 0, 30);
			style.foreground = display.getSystemColor(SWT.COLOR_BLUE);
			style.fontStyle = SWT.BOLD;
			Bullet bullet = new Bullet(ST.BULLET_DOT, style);
			bullets.add(bullet);
			
			style = new StyleRange();
			style.metrics = new GlyphMetrics(0, 0, 50);
			style.foreground = display.getSystemColor(SWT.COLOR_RED);
			style.fontStyle = SWT.BOLD;
			bullet = new Bullet(ST.BULLET_DOT, style);
			bullets.add(bullet);
			
			style = new StyleRange();
			style.metrics = new GlyphMetrics(0, 0, 70);
			style.fontStyle = SWT.BOLD;
			bullet = new Bullet(ST.BULLET_DOT, style);
			bullets.add(bullet);			
		}
		
		// Indent 1 picks the first style, 2 the second, and 3 or more the last; for example,
		// indent 5 gives the 70-pixel bullet.
		return indent - 1 < bullets.size() ? bullets.get(indent - 1) : bullets.get(bullets.size() - 1);
	}
	
	public void dispose() {
		scrolledComposite.dispose();
	}

	public IDataTableConfiguration getConfiguration() {
		return tableConfig;
	}
	
	public Control getContainer() {
		// Returns the parent passed to the constructor, not the scrolled area.
		return container;
	}
}
