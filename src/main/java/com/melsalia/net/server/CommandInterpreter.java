/*
 * Reads console lines and dispatches them to command objects loaded from script files in a
 * directory, plus two built-ins: reloading those scripts and executing inline code or a system
 * process. The constructor loads the scripts once, and run then feeds each stdin line to
 * doCommand, which matches the first word by prefix against the built-ins and, in alphabetical
 * order, against every loaded command name. Each command keeps the last line it handled
 * successfully; that line survives reloads and can be replayed through writeConfig or printConfig.
 */
package com.melsalia.net.server;

import com.melsalia.Utility;
import com.melsalia.net.script.ServerCommand;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Responsible for operating most commands on local server's console to allow
 * system-level controls.
 *
 */
public class CommandInterpreter implements Runnable {

    /**
     * Keyed by each command's own getName(); commandSet holds the same keys sorted, so matching
     * and config output follow alphabetical order.
     */
    private HashMap<String, ServerCommand> commands;
    private TreeSet<String> commandSet;
    private ScriptEngineManager scriptManager;
    private File scriptDir;

    public CommandInterpreter() {
        this("res/scripts/server/");

    }

    /**
     * Throws IllegalArgumentException unless dir is an existing directory, then loads its scripts
     * at once so commands and commandSet are set before any command runs.
     */
    public CommandInterpreter(String dir) {
        scriptDir = new File(dir);
        if (!scriptDir.isDirectory()) {
            throw new IllegalArgumentException("dir must be a directory");
        }
        reloadScripts();
    }

    @Override
    public void run() {
        // Loops until the shared running flag clears or stdin ends; closing the Scanner here also
        // closes System.in.
        try (Scanner input = new Scanner(System.in)) {
            while (ServerUtility.running && input.hasNextLine()) {
                doCommand(input.nextLine());
            }
        }
    }

    /**
     * Returns the result of the last loaded command that matched. The reload and execute built-ins
     * do not set it, so "reload" alone returns false unless a loaded name also starts with it.
     */
    public boolean doCommand(String command) {
        Scanner splitter = new Scanner(command);

        if (!splitter.hasNext()) {
            splitter.close();
            return false;
        }

        String s = splitter.next();
        // A token containing a slash loses its first character, so "/kick" becomes "kick"; a lone
        // "/" is kept and matches nothing.
        if (s.contains("/") && s.length() > 1) {
            s = s.substring(1);
        }
        // Matching is by prefix, so "r" and "rel" both trigger a reload.
        if ("reload".startsWith(s)) {
            reloadScripts();
        }

        if ("execute".startsWith(s)) {
            // executeScript consumes tokens from the same splitter, so any loaded command that
            // also matches sees only what is left of the line.
            executeScript(command, splitter);
        }

        boolean success = false;
        try {
            // Every command whose name starts with s runs, not just the first, and they share one
            // splitter; with commands "kick" and "kill", "ki" runs both. A RuntimeException stops
            // the remaining matches and leaves success at its previous value.
            for (String commandName : commandSet) {
                if (commandName.startsWith(s)) {
                    success = commands.get(commandName).perform(splitter);
                    if (success) {
                        // Only successful calls record the full line, so a failed attempt keeps
                        // the earlier setting for writeConfig.
                        commands.get(commandName).setLatestCommand(command);
                    }
                }
            }
        } catch (RuntimeException ex) {
            System.err.println(Utility.lang.getProperty("command exception"));
            if (ServerUtility.verbose) {
                ex.printStackTrace();
            } else {
                System.err.println(ex.getMessage());
            }
        }

        return success;
    }

    private void reloadScripts() {
        // The old map is kept only to copy each command's latest line into its reloaded
        // replacement.
        HashMap<String, ServerCommand> oldCommands = commands;
        commands = new HashMap<>();

        scriptManager = new ScriptEngineManager();

        File[] scriptFiles = scriptDir.listFiles();

        for (int i = 0; i < scriptFiles.length; i++) {
            if (!scriptFiles[i].isDirectory()) {
                try (FileReader reader = new FileReader(scriptFiles[i])) {
                    String name = scriptFiles[i].getPath();

                    // The engine is chosen by the text after the last dot, so "kick.groovy" uses
                    // "groovy"; files with no matching engine are skipped without a message.
                    ScriptEngine e = scriptManager.getEngineByExtension(name.substring(name.lastIndexOf(".") + 1));
                    if (e == null) {
                        continue;
                    }
                    ServerUtility.output("loading script: " + name);
                    // Each script must evaluate to a ServerCommand. A failure in one file is
                    // logged and the other files still load; two scripts giving the same name
                    // leave whichever was read last.
                    ServerCommand c = (ServerCommand) e.eval(reader);
                    commands.put(c.getName(), c);
                } catch (IOException ex) {
                    Logger.getLogger(CommandInterpreter.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ScriptException ex) {
                    ex.printStackTrace();
                } catch (ClassCastException ex) {
                    Logger.getLogger(CommandInterpreter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        commandSet = new TreeSet<>();
        commandSet.addAll(commands.keySet());

        if (oldCommands != null) {
            for (String commandName : commandSet) {
                // newly added scripts have no previous command to carry over
                ServerCommand oldCommand = oldCommands.get(commandName);
                if (oldCommand != null) {
                    commands.get(commandName).setLatestCommand(oldCommand.getLatestCommand());
                }
            }
        }

        System.out.println(Utility.lang.getProperty("scripts reloaded"));
    }

    /**
     * Writes one line per command that has a recorded line, each ending in CRLF, in alphabetical
     * order of command name.
     */
    public void writeConfig(Writer out) throws IOException {
        for (String commandName : commandSet) {
            String command = commands.get(commandName).getLatestCommand();
            if (!command.equals("")) {
                out.write(command + "\r\n");
            }
            out.flush();
        }
    }

    public void printConfig() {
        for (String commandName : commandSet) {
            String command = commands.get(commandName).getLatestCommand();
            if (!command.equals("")) {
                System.out.println(command);
            }
        }
    }

    /**
     * Prepended to every inline script, whatever engine runs it, so scripts can use game types
     * without their own imports.
     */
    private final String GROOVY_SCRIPT_PREFIX
            = "import com.melsalia.*;"
            + "import com.melsalia.entity.*;"
            + "import com.melsalia.entity.powerups.*;"
            + "import com.melsalia.entity.projectiles.*;"
            + "import com.melsalia.GameLogic;"
            + "import com.melsalia.map.*; ";

    /**
     * Expects the text after the execute word to be "<type> <code>"; with no type, or no code
     * after it, nothing happens.
     */
    private void executeScript(String line, Scanner splitter) {

        if (!splitter.hasNext()) {
            return;
        }

        String type = splitter.next();

        if (!splitter.hasNext()) {
            return;
        }

        // These four types, in any letter case, run the rest of the line as an operating-system
        // process instead of a script.
        if (type.equalsIgnoreCase("local") || type.equalsIgnoreCase("native") || type.equalsIgnoreCase("console") || type.equalsIgnoreCase("command")) {
            int loc = line.indexOf(type);
            // The code starts one character past the first occurrence of the type word. For
            // "execute groovy 1+1" the type is at index 8, so the text from index 15, "1+1", is
            // used.
            line = line.substring(loc + type.length() + 1);
            try {
                Runtime.getRuntime().exec(line);
            } catch (IOException ex) {
                System.err.println(Utility.lang.getProperty("console command error"));
                System.err.println(ex.getMessage());
            } catch (RuntimeException ex) {
                System.err.println(Utility.lang.getProperty("command exception"));
                if (ServerUtility.verbose) {
                    ex.printStackTrace();
                } else {
                    System.err.println(ex.getLocalizedMessage());
                }
            }
        } else {
            // type is tried first as a file extension, then as an engine name.
            ScriptEngine e = scriptManager.getEngineByExtension(type);
            if (e == null) {
                e = scriptManager.getEngineByName(type);
                if (e == null) {
                    System.out.println(Utility.lang.getProperty("unkown script") + " " + type);
                    return;
                }
            }
            int loc = line.indexOf(type);
            line = line.substring(loc + type.length() + 1);
            try {
                Object o = e.eval(GROOVY_SCRIPT_PREFIX + line);
                if (o != null) {
                    System.out.println(o);
                }
            } catch (ScriptException ex) {
                System.err.println(Utility.lang.getProperty("script error"));
                System.err.println(ex.getMessage());
            } catch (RuntimeException ex) {
                System.err.println(Utility.lang.getProperty("command exception"));
                if (ServerUtility.verbose) {
                    ex.printStackTrace();
                } else {
                    System.err.println(ex.getMessage());
                }
            }
        }
    }

}
