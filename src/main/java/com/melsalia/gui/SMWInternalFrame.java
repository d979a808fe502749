package com.melsalia.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A dialog panel drawn with the pack's menu_dialog 9-patch. It lives inside its parent panel
 * (centred, on top of the other children), so it goes away with that panel, and it never blocks
 * the caller.
 */
public class SMWInternalFrame extends JPanel
{
    
    private static final long serialVersionUID = 3328815954592402473L;
    
    /** The pack's dialog image, read once. */
    private static final BufferedImage DIALOG_IMAGE = SMWPanel.readMenuImage("menu_dialog_9patch.png");
    /** Colours drawn when the dialog image is missing. */
    private static final Color FILL_COLOR = new Color(0, 0, 72), EDGE_COLOR = Color.WHITE;
    
    /**
     * A dialog of the given size that the caller adds to a container itself.
     */
    public SMWInternalFrame(int width, int height)
    {
        setSize(width, height);
        setPreferredSize(new Dimension(width, height));
        setOpaque(false);
        // Clicks on the dialog must not reach the controls lying under it.
        addMouseListener(new MouseAdapter() {});
    }
    
    /**
     * A dialog of the given size, shown at once centred over parent (a Container) as its topmost
     * child. In an SMWPanel it shares the centred cell of the content.
     */
    public SMWInternalFrame(Component parent, int width, int height)
    {
        this(width, height);
        Container container = (Container) parent;
        container.add(this, SMWPanel.centerCell(), 0);
        setCenteredBounds(parent);
        container.validate();
        container.repaint();
    }
    
    /**
     * Shows a message with an OK button that closes it, centred over parent, and returns at once.
     */
    public static void showErrorDialog(Component parent, String message, int width, int height)
    {
        final SMWInternalFrame frame = new SMWInternalFrame(parent, width, height);
        frame.setLayout(null);
        SMWLabel label = new SMWLabel(message);
        Dimension size = label.getPreferredSize();
        label.setBounds(width / 2 - size.width / 2, 16, size.width, size.height);
        frame.add(label);
        
        SMWButton okButton = new SMWButton("OK");
        okButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                frame.close();
            }
        });
        size = okButton.getPreferredSize();
        okButton.setBounds(width / 2 - size.width / 2, (int) (height * 0.75), size.width, size.height);
        frame.add(okButton);
        frame.validate();
    }
    
    /**
     * Places the dialog at its preferred size in the middle of c, for a parent without a layout
     * manager.
     */
    public void setCenteredBounds(Component c)
    {
        Dimension size = getPreferredSize();
        setBounds((c.getWidth() - size.width) / 2, (c.getHeight() - size.height) / 2, size.width, size.height);
    }
    
    /** Removes the dialog from its parent. */
    public void close()
    {
        Container parent = getParent();
        if(parent != null)
        {
            parent.remove(this);
            parent.validate();
            parent.repaint();
        }
    }
    
    /** Draws the dialog 9-patch over the whole frame, or a plain box when it is missing. */
    @Override
    protected void paintComponent(Graphics g)
    {
        if(DIALOG_IMAGE != null)
            SMWPanel.drawNinePatch(g, DIALOG_IMAGE, getWidth(), getHeight());
        else
        {
            g.setColor(FILL_COLOR);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(EDGE_COLOR);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}
