/*
 * Shows a grid of colour swatches and four direction buttons (north, south, west, east), and holds
 * the current warp and colour for the getters below. Clicking a direction button selects the
 * matching prebuilt warp. Clicking a swatch recolours the selected warp, rebuilds all four warps
 * and their icons in that colour, and recomputes the colour's index. The swatch buttons sit in one
 * static array that every viewer shares, built when the class loads. A background loop calls
 * update every 16 ms while the editor scene runs.
 */
package com.melsalia.leveleditor;

import com.melsalia.Direction;
import com.melsalia.map.Warp;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class WarpViewer extends EditorComponent implements ActionListener
{
	private static final long serialVersionUID = -1074111391368781574L;

	private Warp upWarp;
	private Warp downWarp;
	private Warp leftWarp;
	private Warp rightWarp;

	private Warp selectedWarp;

	private JButton up;
	private JButton down;
	private JButton left;
	private JButton right;

	private Color currentColor;
	private byte currentColorID;

	/**
	 * Built once at class load and shared by every instance; each constructor adds its own
	 * listener to these same buttons.
	 */
	private static JButton[] colors = setupColors();

	/**
	 * Any action command other than these four is treated as a swatch index and parsed as a byte.
	 */
	private final String UP_COMMAND = "up", DOWN_COMMAND = "down", LEFT_COMMAND = "left", RIGHT_COMMAND = "right";

	public WarpViewer()
	{
		up = new JButton();
		up.setActionCommand(UP_COMMAND);
		up.addActionListener(this);

		down = new JButton();
		down.setActionCommand(DOWN_COMMAND);
		down.addActionListener(this);

		left = new JButton();
		left.setActionCommand(LEFT_COMMAND);
		left.addActionListener(this);

		right = new JButton();
		right.setActionCommand(RIGHT_COMMAND);
		right.addActionListener(this);

		// reloadWarpButtons has to run after the four buttons exist, because it sets their icons.
		currentColor = Warp.COLOR_IDS[0];
		reloadWarpButtons(currentColor);

		// Twelve swatches plus four direction buttons fill the 4x4 grid exactly, with the swatches
		// first in index order.
		setLayout(new GridLayout(4, 4));

		for (JButton b : colors)
		{
			b.addActionListener(this);
			add(b);
		}

		add(up);
		add(down);
		add(left);
		add(right);

		selectedWarp = upWarp;
	}

	/**
	 * Returns the held warp object itself, so a caller that changes it also changes this viewer's
	 * selection.
	 */
	public Warp getUnclonedSelectedWarp()
	{
		return selectedWarp;
	}

	public byte getCurrentColorID()
	{
		return currentColorID;
	}

	/**
	 * Each swatch's action command is its index as text ("0" to "11"), which actionPerformed turns
	 * back into an index with Byte.parseByte. Warp.COLOR_IDS needs at least twelve entries, or
	 * class loading fails with an index error.
	 */
	private static JButton[] setupColors()
	{
		JButton[] toReturn = new JButton[Warp.COLOR_IDS.length];

		JButton colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 0));
		colorButton.setBackground(Warp.COLOR_IDS[0]);
		toReturn[0] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 1));
		colorButton.setBackground(Warp.COLOR_IDS[1]);
		toReturn[1] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 2));
		colorButton.setBackground(Warp.COLOR_IDS[2]);
		toReturn[2] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 3));
		colorButton.setBackground(Warp.COLOR_IDS[3]);
		toReturn[3] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 4));
		colorButton.setBackground(Warp.COLOR_IDS[4]);
		toReturn[4] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 5));
		colorButton.setBackground(Warp.COLOR_IDS[5]);
		toReturn[5] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 6));
		colorButton.setBackground(Warp.COLOR_IDS[6]);
		toReturn[6] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 7));
		colorButton.setBackground(Warp.COLOR_IDS[7]);
		toReturn[7] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 8));
		colorButton.setBackground(Warp.COLOR_IDS[8]);
		toReturn[8] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 9));
		colorButton.setBackground(Warp.COLOR_IDS[9]);
		toReturn[9] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 10));
		colorButton.setBackground(Warp.COLOR_IDS[10]);
		toReturn[10] = colorButton;

		colorButton = new JButton();
		colorButton.setActionCommand(Byte.toString((byte) 11));
		colorButton.setBackground(Warp.COLOR_IDS[11]);
		toReturn[11] = colorButton;

		return toReturn;
	}

	/**
	 * Replaces all four warp fields with new warps of the given colour and shows their sprites as
	 * the button icons; earlier warp objects are left as they were.
	 */
	private void reloadWarpButtons(Color id)
	{
		upWarp = new Warp(Direction.NORTH, id);
		downWarp = new Warp(Direction.SOUTH, id);
		leftWarp = new Warp(Direction.WEST, id);
		rightWarp = new Warp(Direction.EAST, id);

		up.setIcon(new ImageIcon(upWarp.sprite));
		down.setIcon(new ImageIcon(downWarp.sprite));
		left.setIcon(new ImageIcon(leftWarp.sprite));
		right.setIcon(new ImageIcon(rightWarp.sprite));
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		e.consume();
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		e.consume();
	}

	/**
	 * Calls update(0) about sixty times a second until LevelEditorScene reports it has stopped;
	 * any exception, including an interrupt during sleep, prints its stack trace and ends the
	 * loop.
	 */
	@Override
	public void run()
	{
		try
		{
			while (LevelEditorScene.isRunning())
			{
				update(0);
				Thread.sleep(16);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();
		if (s.equals(UP_COMMAND))
			selectedWarp = upWarp;
		else if (s.equals(DOWN_COMMAND))
			selectedWarp = downWarp;
		else if (s.equals(LEFT_COMMAND))
			selectedWarp = leftWarp;
		else if (s.equals(RIGHT_COMMAND))
			selectedWarp = rightWarp;
		else
		{
			// Reaching here means a swatch was clicked, so the command is its index: "3" selects
			// COLOR_IDS[3].
			byte id = Byte.parseByte(e.getActionCommand());

			currentColor = Warp.COLOR_IDS[id];
			// reloadWarpButtons then replaces the four fields, so selectedWarp keeps pointing at
			// this recoloured object rather than at any of the new warps.
			selectedWarp.changeColor(currentColor);
			reloadWarpButtons(currentColor);

			// Linear search by reference: if selectedWarp.id is the very Color object at index 3,
			// the loop stops at 3; if nothing matches, it ends at COLOR_IDS.length.
			currentColorID = 0;
			while (currentColorID < Warp.COLOR_IDS.length && Warp.COLOR_IDS[currentColorID] != selectedWarp.id)
				currentColorID++;
		}
	}
}
