package com.melsalia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melsalia.options.OptionsHandlerBean;

import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;

import org.junit.jupiter.api.Test;

/**
 * The key bindings kept in settings.cfg: a rebinding saved from the options menu is what the next
 * match reads back, and a missing file is reported so the caller can fall back to the defaults.
 */
class SettingsTest {

    @Test
    void savedBindingIsReadBackAndMissingFileIsReported() throws Exception {
        Scene.DATA.delete();
        assertThrows(FileNotFoundException.class, Utility::loadConfig);

        OptionsHandlerBean options = Utility.getDefaultConfig();
        options.getPlayerTwoControls().setUp(KeyEvent.VK_T);
        Utility.saveConfig(options);

        OptionsHandlerBean loaded = Utility.loadConfig();
        assertArrayEquals(options.getPlayerTwoControls().getAllAsArray(),
                loaded.getPlayerTwoControls().getAllAsArray());
        assertArrayEquals(Utility.getDefaultConfig().getPlayerOneControls().getAllAsArray(),
                loaded.getPlayerOneControls().getAllAsArray());
        Scene.DATA.delete();
    }
}
