package com.lanronia.sqlfocus.ui.profileeditor.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.jfree.text.TextFragment;
import org.jfree.text.TextUtilities;
import org.jfree.ui.TextAnchor;

/**
 * Draws its text into a cached off-screen image with antialiasing on white, then copies that image
 * onto the target graphics.
 */
public class CustomTextFragment extends TextFragment {

	private static final long serialVersionUID = 6251396828625676119L;
	
	// holds an image of the text
	private BufferedImage textImage;
	// the rendering information for the textImage
	private Graphics2D textImageG2;
	
	public CustomTextFragment(String text) {
		super(text);
	}
	
	public CustomTextFragment(String text, Font font) {
		super(text, font);
	}

	public CustomTextFragment(String text, Font font, Paint paint) {
		super(text, font, paint);
	}

	public CustomTextFragment(String text, Font font, Paint paint, float baselineOffset) {
		super(text, font, paint, baselineOffset);
	}
    
    public void draw(Graphics2D g2, float anchorX, float anchorY, TextAnchor anchor, float rotateX,
            float rotateY, double angle) {

        g2.setFont(getFont());
        g2.setPaint(this.getPaint());
        
        // The image size comes from the rotated bounds on the first call, plus 3 pixels, and is
        // reused on every later call.
        if (textImage == null) {
        	Rectangle dateRectangle = TextUtilities.calculateRotatedStringBounds(
        			this.getText(), 
        			g2, 
        			anchorX, 
        			anchorY + this.getBaselineOffset(),
        			angle, 
        			rotateX, 
        			rotateY).getBounds();
        	
            textImage = new BufferedImage(dateRectangle.width + 3, dateRectangle.height + 3, BufferedImage.TYPE_INT_RGB);
            textImageG2 = textImage.createGraphics(); 
            textImageG2.setBackground(new Color(255, 255, 255));
            textImageG2.setPaint(this.getPaint());
            textImageG2.setFont(this.getFont());
            textImageG2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        
        // Cleared to white each time because the same image is reused.
        textImageG2.clearRect(0, 0, textImage.getWidth(), textImage.getHeight());
        
        // The baseline is at two thirds of the image height, and the copy below subtracts the same
        // offset. Example: a height of 18 puts the baseline at 12. The rotation point is moved
        // from chart coordinates into the image by the same offset.
        int baseline = (textImage.getHeight() * 2) / 3;
        TextUtilities.drawRotatedString(this.getText(), textImageG2, 0.0f, 
                baseline, anchor, angle, rotateX - anchorX,
                rotateY - (anchorY + this.getBaselineOffset()) + baseline);

        g2.drawImage(textImage, null, (int)anchorX, (int)(anchorY + this.getBaselineOffset()) - baseline);
    }
	
}
