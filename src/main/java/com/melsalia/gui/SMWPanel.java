package com.melsalia.gui;

import com.melsalia.Scene;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Base of every menu panel: fills its whole area with drawPaint, draws an optional header image
 * at the top and centres the panel given to addComponentAndCenter. Also holds the drawing shared
 * by the widgets of this package (font, 9-patch and outlined text).
 */
public class SMWPanel extends JPanel
{
    
    private static final long serialVersionUID = -2473190734164417201L;
    
    /** The font of every widget in this package. Arial is also the font MapScene gives its frames. */
    static final Font FONT = new Font("Arial", Font.BOLD, 16);
    /** The unscaled border of a 9-patch image, in pixels (at most a third of the image). */
    static final int NINE_PATCH_BORDER = 8;
    /** Distance of the header image from the top of the panel. */
    private static final int HEADER_Y = 32;
    
    /** The paint filling the whole panel; may be null, then the plain background is drawn. */
    protected TexturePaint drawPaint;
    private BufferedImage headerImage;
    
    /**
     * The layout is a GridBagLayout whose only cell (0,0) is centred in the panel, so a dialog
     * put into the same cell by SMWInternalFrame lies centred over the content.
     */
    public SMWPanel()
    {
        super(new GridBagLayout());
    }
    
    /**
     * Centres the given component in the panel at its preferred size.
     */
    public void addComponentAndCenter(Component component)
    {
        add(component, centerCell());
    }
    
    /**
     * Sets the image drawn centred at the top of the panel, over the background. It is not part of
     * the layout, so the centred content does not move.
     */
    public void setHeaderImage(BufferedImage image)
    {
        headerImage = image;
        repaint();
    }
    
    /** Draws drawPaint over the whole panel, then the header image. */
    @Override
    protected void paintComponent(Graphics g)
    {
        if(drawPaint != null)
        {
            ((Graphics2D) g).setPaint(drawPaint);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        else
            super.paintComponent(g);
        if(headerImage != null)
            g.drawImage(headerImage, (getWidth() - headerImage.getWidth()) / 2, HEADER_Y, null);
    }
    
    /**
     * Children may overlap (a dialog over the content), so Swing must not paint one child alone
     * without the ones above it.
     */
    @Override
    public boolean isOptimizedDrawingEnabled()
    {
        return false;
    }
    
    /** Cell (0,0) with the default CENTER anchor and no fill. */
    static GridBagConstraints centerCell()
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        return c;
    }
    
    /**
     * Reads res/gfx/packs/&lt;Scene.texturePackName&gt;/menu/&lt;fileName&gt;. A failed read is logged
     * and gives null, which every widget accepts.
     */
    static BufferedImage readMenuImage(String fileName)
    {
        try
        {
            return ImageIO.read(new File("res/gfx/packs/" + Scene.texturePackName + "/menu/" + fileName));
        }
        catch(IOException ex)
        {
            Logger.getLogger(SMWPanel.class.getName()).log(Level.SEVERE, fileName, ex);
            return null;
        }
    }
    
    /**
     * Draws a 9-patch image stretched over (0, 0, width, height). The corners keep their size,
     * the edges stretch along one axis and the centre both ways.
     */
    static void drawNinePatch(Graphics g, BufferedImage image, int width, int height)
    {
        int iw = image.getWidth(), ih = image.getHeight();
        int bx = Math.min(NINE_PATCH_BORDER, iw / 3), by = Math.min(NINE_PATCH_BORDER, ih / 3);
        // A target smaller than two borders shrinks the corners instead of overlapping them.
        int dx = Math.min(bx, width / 2), dy = Math.min(by, height / 2);
        int[] sx = {0, bx, iw - bx, iw}, sy = {0, by, ih - by, ih};
        int[] tx = {0, dx, width - dx, width}, ty = {0, dy, height - dy, height};
        for(int i = 0; i < 3; i++)
            for(int j = 0; j < 3; j++)
                g.drawImage(image, tx[i], ty[j], tx[i + 1], ty[j + 1], sx[i], sy[j], sx[i + 1], sy[j + 1], null);
    }
    
    /**
     * Draws text with a one-pixel black outline, readable on any background. y is the baseline.
     */
    static void drawText(Graphics2D g2D, String text, int x, int y, Color color)
    {
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2D.setFont(FONT);
        g2D.setColor(Color.BLACK);
        for(int dx = -1; dx <= 1; dx++)
            for(int dy = -1; dy <= 1; dy++)
                g2D.drawString(text, x + dx, y + dy);
        g2D.setColor(color);
        g2D.drawString(text, x, y);
    }
}
