import com.melsalia.Utility;
import com.melsalia.leveleditor.LevelEditorScene;

/**
 * An auxiliary launcher for MelsaLia that starts the level editor.
 */
public class LevelEditorLauncher {
    /**
     * Caches all maps and launches the level editor in its own thread.
     * 
     * @param args
     *            Arguments from the program's launcher
     */
    public static void main(String[] args) {
        // No LWJGL check here; maps are cached before the editor thread starts.
        Utility.cacheAllMaps();
        new Thread(new LevelEditorScene()).start();
    }
}
