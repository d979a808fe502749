package com.melsalia.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * A button drawn as a stretched "pipe" 9-patch under its icon and text. The pressed image also
 * marks a selected button. It never takes keyboard focus, because game input and key rebinding
 * listen on the frames.
 */
public class SMWButton extends JButton
{
    
    private static final long serialVersionUID = -6186006829279806010L;
    
    /** The pack's pipe images, read once for all text buttons. */
    private static final BufferedImage BUTTON_IMAGE = SMWPanel.readMenuImage("pipe_button_9patch.png"),
            HOVER_IMAGE = SMWPanel.readMenuImage("pipe_hover_9patch.png"),
            PRESS_IMAGE = SMWPanel.readMenuImage("pipe_press_9patch.png");
    /** Colours drawn instead of a missing normal, hover or pressed image. */
    private static final Color NORMAL_COLOR = new Color(0, 112, 0), HOVER_COLOR = new Color(0, 150, 0),
            PRESS_COLOR = new Color(0, 72, 0);
    /** Text colour of a pressed or selected button, so selection shows even with plain images. */
    private static final Color SELECTED_TEXT = new Color(255, 216, 0);
    private static final int PAD_X = 16, PAD_Y = 6, ICON_GAP = 6;
    
    private final BufferedImage normal, hover, press;
    private BufferedImage icon;
    /** The width and height the caller asked for; -1 means computed from the content. */
    private int width, height;
    
    /** A pipe button sized to its text. */
    public SMWButton(String text)
    {
        this(text, -1, -1);
    }
    
    /**
     * A pipe button of the given size.
     * 
     * @param width
     *            the width, or -1 to size it to the text
     * @param height
     *            the height, or -1 to size it to the text
     */
    public SMWButton(String text, int width, int height)
    {
        this(BUTTON_IMAGE, HOVER_IMAGE, PRESS_IMAGE, text, width, height);
    }
    
    /**
     * A button showing only the given image at its own size (an arrow). A null image gives a plain
     * 32x32 button.
     */
    public SMWButton(BufferedImage image)
    {
        this(null, null, null, "", -1, -1);
        icon = image;
    }
    
    /**
     * A button with its own 9-patch images for the normal, hover (rollover) and pressed states. Any
     * of them may be null; a plain colour is drawn instead.
     */
    public SMWButton(BufferedImage normal, BufferedImage hover, BufferedImage press, String text, int width,
            int height)
    {
        super(text);
        this.normal = normal;
        this.hover = hover;
        this.press = press;
        this.width = width;
        this.height = height;
        setFont(SMWPanel.FONT);
        setFocusable(false);
        setRolloverEnabled(true);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setOpaque(false);
    }
    
    /**
     * Sets the size of the button. -1 for either value keeps the size computed from the content.
     */
    public void redetermineSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        revalidate();
        repaint();
    }
    
    /** Sets the image drawn left of the text, or alone if there is no text. May be null. */
    public void setIcon(BufferedImage icon)
    {
        this.icon = icon;
        revalidate();
        repaint();
    }
    
    /**
     * A size set with setPreferredSize wins. Otherwise the size from redetermineSize or the
     * constructor is used, with -1 dimensions computed from the current text and icon.
     */
    @Override
    public Dimension getPreferredSize()
    {
        if(isPreferredSizeSet())
            return super.getPreferredSize();
        FontMetrics fm = getFontMetrics(getFont());
        int textWidth = hasText() ? fm.stringWidth(getText()) : 0;
        int w, h;
        if(!hasText())
        {
            w = icon == null ? 32 : icon.getWidth();
            h = icon == null ? 32 : icon.getHeight();
        }
        else
        {
            w = textWidth + 2 * PAD_X + (icon == null ? 0 : icon.getWidth() + ICON_GAP);
            h = Math.max(fm.getHeight(), icon == null ? 0 : icon.getHeight()) + 2 * PAD_Y;
        }
        return new Dimension(width != -1 ? width : w, height != -1 ? height : h);
    }
    
    /** The button does not shrink below its preferred size. */
    @Override
    public Dimension getMinimumSize()
    {
        return isMinimumSizeSet() ? super.getMinimumSize() : getPreferredSize();
    }
    
    /**
     * Draws the state's 9-patch (pressed when pressed or selected, hover on rollover), then the
     * icon and the text centred. An image-only button draws just its image.
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2D = (Graphics2D) g.create();
        ButtonModel model = getModel();
        boolean down = isSelected() || (model.isPressed() && model.isArmed());
        BufferedImage background = down ? press : model.isRollover() ? hover : normal;
        if(background != null)
            SMWPanel.drawNinePatch(g2D, background, getWidth(), getHeight());
        else if(hasText() || icon == null)
        {
            g2D.setColor(down ? PRESS_COLOR : model.isRollover() ? HOVER_COLOR : NORMAL_COLOR);
            g2D.fillRect(0, 0, getWidth(), getHeight());
            g2D.setColor(Color.BLACK);
            g2D.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        
        // A pressed button's content moves down one pixel.
        int shift = model.isPressed() && model.isArmed() ? 1 : 0;
        FontMetrics fm = g2D.getFontMetrics(getFont());
        int textWidth = hasText() ? fm.stringWidth(getText()) : 0;
        int contentWidth = textWidth;
        if(icon != null)
            contentWidth += icon.getWidth() + (hasText() ? ICON_GAP : 0);
        int x = (getWidth() - contentWidth) / 2 + shift;
        if(icon != null)
        {
            g2D.drawImage(icon, x, (getHeight() - icon.getHeight()) / 2 + shift, null);
            x += icon.getWidth() + ICON_GAP;
        }
        if(hasText())
        {
            int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent() + shift;
            SMWPanel.drawText(g2D, getText(), x, y, down ? SELECTED_TEXT : Color.WHITE);
        }
        g2D.dispose();
    }
    
    private boolean hasText()
    {
        return getText() != null && getText().length() > 0;
    }
}
