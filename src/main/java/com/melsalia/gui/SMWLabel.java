package com.melsalia.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A label with centred text and/or image over an optional 9-patch background that is stretched to
 * its current size. It is not a JLabel: a second setIcon next to JLabel's setIcon(Icon) would make
 * setIcon(null) ambiguous.
 */
public class SMWLabel extends JComponent
{
    
    private static final long serialVersionUID = 5103436826656451094L;
    
    /** Space around the text or image; also the border of the dialog 9-patch. */
    private static final int MARGIN = 8;
    
    private String text;
    private BufferedImage icon;
    private BufferedImage background;
    /** The width and height the caller asked for; -1 means computed from the content. */
    private final int width, height;
    
    /** A label sized to its text. */
    public SMWLabel(String text)
    {
        this(text, -1, -1);
    }
    
    /** An empty label of the given size, usually a frame for an image. */
    public SMWLabel(int width, int height)
    {
        this("", width, height);
    }
    
    /**
     * A label of the given size. -1 for either value computes it from the text. The size is set
     * at once, so getWidth and getHeight are right before any layout.
     */
    public SMWLabel(String text, int width, int height)
    {
        this.text = text;
        this.width = width;
        this.height = height;
        setFont(SMWPanel.FONT);
        determineSize();
        setSize(getPreferredSize());
    }
    
    public void setText(String text)
    {
        this.text = text;
        determineSize();
        revalidate();
        repaint();
    }
    
    /** Sets the image drawn centred in the label. May be null. */
    public void setIcon(BufferedImage icon)
    {
        this.icon = icon;
        determineSize();
        revalidate();
        repaint();
    }
    
    /** Sets the 9-patch image stretched over the whole label when drawn. May be null. */
    public void setDynamicBackground(BufferedImage background)
    {
        this.background = background;
        repaint();
    }
    
    /** Sets the preferred and minimum size from the fixed size and the current text and image. */
    private void determineSize()
    {
        FontMetrics fm = getFontMetrics(getFont());
        int w = width, h = height;
        if(w == -1)
            w = Math.max(hasText() ? fm.stringWidth(text) : 0, icon == null ? 0 : icon.getWidth()) + 2 * MARGIN;
        if(h == -1)
            h = Math.max(fm.getHeight(), icon == null ? 0 : icon.getHeight()) + 2 * MARGIN;
        setPreferredSize(new Dimension(w, h));
        setMinimumSize(new Dimension(w, h));
    }
    
    /** Draws the background, then the image and the text, both centred. */
    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2D = (Graphics2D) g.create();
        if(background != null)
            SMWPanel.drawNinePatch(g2D, background, getWidth(), getHeight());
        if(icon != null)
            g2D.drawImage(icon, (getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2, null);
        if(hasText())
        {
            FontMetrics fm = g2D.getFontMetrics(getFont());
            SMWPanel.drawText(g2D, text, (getWidth() - fm.stringWidth(text)) / 2,
                    (getHeight() - fm.getHeight()) / 2 + fm.getAscent(), Color.WHITE);
        }
        g2D.dispose();
    }
    
    private boolean hasText()
    {
        return text != null && text.length() > 0;
    }
}
