/*
 * Unchecked counterpart of SMWException: a RuntimeException that carries only a message.
 */
package com.melsalia;

public class SMWRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 4193532642287178289L;

    public SMWRuntimeException(String message)
    {
        super(message);
    }
}
