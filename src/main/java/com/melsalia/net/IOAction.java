package com.melsalia.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Implemented by server and client code to perform actions, usually on a thread
 * separate from the GUI thread.
 *
 */
public interface IOAction {

    /**
     * Perform an asynchronous action. Action may choose to re-run itself later,
     * but must return true to do so.
     *
     * @return true if the action needs repeated executing.
     */
    public abstract boolean performAction(ObjectInputStream in, ObjectOutputStream out) throws IOException;
}
