package com.melsalia.gui;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A text field of a fixed size in the widget font. Unlike SMWButton it stays focusable.
 */
public class SMWTextField extends JTextField
{
    
    private static final long serialVersionUID = -4529811062366938427L;
    
    /**
     * @param text
     *            the initial text
     * @param width
     *            the preferred and minimum width
     * @param height
     *            the preferred and minimum height, usually the height of the label beside it
     */
    public SMWTextField(String text, int width, int height)
    {
        super(text);
        setFont(SMWPanel.FONT);
        setPreferredSize(new Dimension(width, height));
        setMinimumSize(new Dimension(width, height));
    }
}
