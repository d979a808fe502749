import com.melsalia.Utility;
import com.melsalia.menu.MenuScene;

/**
 * An auxiliary launcher for MelsaLia that starts the game menu.
 */
public class GameLauncher {
    /**
     * Checks for LWJGL, caches all maps and launches the menu in its own
     * thread.
     * 
     * @param args
     *            Arguments from the program's launcher
     */
    public static void main(String[] args) {
        // Both calls finish on this thread before the menu's own thread is started.
        Utility.checkLWJGL();
        Utility.cacheAllMaps();
        new Thread(new MenuScene()).start();
    }
}
