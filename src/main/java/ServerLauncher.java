import com.melsalia.net.server.ServerConnectionHandler;

/**
 * Launches a server instance
 */
public class ServerLauncher {
    static boolean host = false;

    /**
     * Launches a new server by passing the arguments on to
     * ServerConnectionHandler.
     * 
     * @param args
     *            Arguments from launcher
     */
    public static void main(String[] args) {
        // Arguments are forwarded unchanged; this launcher does no parsing of its own.
        ServerConnectionHandler.main(args);
    }
}
