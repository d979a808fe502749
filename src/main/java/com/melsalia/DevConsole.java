package com.melsalia;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple console window that displays text written to System.err.
 */
public class DevConsole {
    /** The logger frame */
    private JFrame frame;
    /** The text area upon which logs are displayed */
    private JTextArea textArea;

    /** The current amount of errors */
    private int errCount;

    /** The list of change listeners */
    private List<ChangeListener> listeners = new Vector<ChangeListener>();

    /**
     * Builds and shows the console window.
     */
    public DevConsole() {
        /* Initialize variables */
        errCount = 0;

        /* Add a read-only text area */

        textArea = new JTextArea(16, 32);
        textArea.setEditable(false);

        /* Create a scroller */

        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        /* Put the pane to the north */
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.PAGE_START);
        panel.validate();

        frame = new JFrame("Debug Console");
        frame.setLocation(4, 4);
        frame.add(panel);
        frame.validate();
        frame.pack();
        frame.setResizable(false);
        // Clicking the close button leaves the console open.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Shown without taking the focus, so the game window keeps the players' keys.
        frame.setAutoRequestFocus(false);
        frame.setVisible(true);
    }

    /** Builds a console without a window of its own; start() then writes into the given area. */
    public DevConsole(JTextArea textArea) {
        this.textArea = textArea;
    }

    /**
     * Redirects System.err to the console's text area.
     */
    public void start() {
        EditorOutputStream output = new EditorOutputStream(textArea);
        // Replaces System.err for the whole program; the previous stream is not kept, so error
        // text no longer reaches it.
        System.setErr(new PrintStream(output));
    }

    /**
     * Set the icon image.
     * 
     * @param icon
     *            The image to make the icon into.
     */
    public void setIconImage(Image icon) {
        frame.setIconImage(icon);
    }

    /**
     * Returns the error count of the log.
     * 
     * @return The current error log count
     */
    public int getErrCount() {
        return errCount;
    }

    /**
     * True if there were any errors, false otherwise.
     * 
     * @return True if there were any errors, false otherwise.
     */
    public boolean hasErrors() {
        return errCount > 0;
    }

    /**
     * Adds a change listener to the list
     * 
     * @param cl
     *            A change listener to be added to the list
     */
    public void addChangeListener(ChangeListener cl) {
        listeners.add(cl);
    }

    /**
     * Creates an object which will accept ASCII text as discrete units and
     * redirect them to an instance of a <code>JTextArea</code>.
     * 
     */
    private class EditorOutputStream extends OutputStream {

        /**
         * The <code>JTextArea</code> to which completed lines are appended
         */
        private JTextArea console;

        /**
         * Constructs an <code>OutputStream</code> that will flush accumulated ASCII text,
         * on a per-line basis, to a specified <code>JTextArea</code>.
         * 
         * @param textArea
         *            The console to which text will be appended and displayed
         */
        private EditorOutputStream(JTextArea textArea) {
            console = textArea;
            builder = new StringBuilder();
        }

        /** Accumulator for constructing each line */
        private StringBuilder builder;

        /**
         * Writes the specified <code>byte</code> to this output stream. The
         * general contract for <code>write</code> is that one byte is written
         * to the output stream. The byte to be written is the eight low-order
         * bits of the argument <code>b</code>. The 24 high-order bits of
         * <code>b</code> are ignored.
         * 
         * @param b
         *            The <code>byte</code> to be appended to the current line
         *            that is being constructed
         * @throws java.io.IOException
         *             Not thrown
         */
        @Override
        public void write(final int b) throws IOException {
            // Dropping carriage returns makes a CRLF line ending produce a single line.
            if (b == '\r') {
                return;
            }

            if (b == '\n') {
                // The text is captured before the builder is cleared, because the Runnable runs
                // later on the event dispatch thread.
                final String text = builder.toString() + "\n";
                SwingUtilities.invokeLater(new Runnable() {
                    /**
                     * {@inheritDoc}
                     * 
                     * @see java.lang.Runnable#run()
                     */
                    @Override
                    public void run() {
                        // Swing components are updated on the event dispatch thread, hence
                        // invokeLater rather than a direct append.
                        console.append(text);
                    }
                });

                // Text without a trailing newline stays in the builder and is not shown until a
                // newline arrives.
                builder.setLength(0);
                sendErrorAlert();
                return;
            }

            // Each byte becomes one char, so only ASCII text comes out intact; multi-byte
            // characters are split.
            builder.append((char) b);
        }

        /**
         * Feeds each change listener a signal, stating there's been change
         */
        private void sendErrorAlert() {
            errCount++;

            SwingUtilities.invokeLater(new Runnable() {
                /**
                 * {@inheritDoc}
                 * 
                 * @see java.lang.Runnable#run()
                 */
                @Override
                public void run() {
                    // Each listener receives one ChangeEvent per line written, with the console as
                    // the source.
                    for (ChangeListener cl : listeners) {
                        cl.stateChanged(new ChangeEvent(DevConsole.this));
                    }
                }
            });
        }
    }
}
