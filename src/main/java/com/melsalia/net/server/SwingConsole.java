package com.melsalia.net.server;

import com.melsalia.DevConsole;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The server's command window when there is no text console: System.out and System.err are shown
 * in its text area, and each line entered is passed to the command interpreter. Closing the window
 * stops the server.
 */
public class SwingConsole extends JFrame implements ActionListener {

    private static final long serialVersionUID = 4387216599253041846L;

    private CommandInterpreter ci;
    private JTextField input;

    public SwingConsole(CommandInterpreter ci) {
        super("Server Console");
        this.ci = ci;

        JTextArea output = new JTextArea(24, 80);
        output.setEditable(false);
        // DevConsole's stream takes over System.err; System.out then shares it, so both reach
        // the area in the order they are written.
        new DevConsole(output).start();
        System.setOut(System.err);

        input = new JTextField();
        input.addActionListener(this);

        add(new JScrollPane(output), BorderLayout.CENTER);
        add(input, BorderLayout.PAGE_END);
        pack();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The accept loop sees this within its 6 s timeout and ends the server.
                ServerUtility.running = false;
            }
        });
    }

    /**
     * Enter in the input line: the text is passed to the interpreter and the line is cleared.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = input.getText();
        input.setText("");
        ci.doCommand(command);
    }
}
