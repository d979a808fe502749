/*
 * Checked exception with only a message; Geometry's private constructor throws it.
 */
package com.melsalia;

public class SMWException extends Exception
{
    private static final long serialVersionUID = 2284122144496410532L;

    public SMWException(String message)
    {
        super(message);
    }
}
