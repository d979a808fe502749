package com.melsalia.net;

/**
 * Thrown when there is weirdness on the networking order.
 * 
 */
public class SMWNetworkError extends Error {

    private static final long serialVersionUID = -436629898308560220L;

    public SMWNetworkError(String message) {
        super(message);
    }
}
