package com.melsalia.leveleditor;

import com.melsalia.Updatable;
import com.melsalia.map.PhysicalTile;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Base of the editor's tool panels. It keeps track of the mouse and repaints on every update, but
 * does not register itself as a listener: each subclass adds itself, and then overrides
 * mousePressed, mouseReleased, mouseDragged and run.
 */
public abstract class EditorComponent extends JPanel implements Runnable, Updatable, MouseListener,
		MouseMotionListener {
	private static final long serialVersionUID = 2617349541726498035L;

	/**
	 * Mouse position in component pixels.
	 */
	protected int mouseX, mouseY;
	/**
	 * The 32-pixel cell under the mouse.
	 */
	protected int mouseRelX, mouseRelY;
	/**
	 * Set by mouseEntered, cleared by mouseExited.
	 */
	protected boolean mouseInWindow;

	public EditorComponent() {
		super();
		mouseInWindow = false;
	}

	/**
	 * Repaints. The subclasses' run loops call this about every 16 ms.
	 */
	@Override
	public void update(long timePassed) {
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		// For example, x = 70 is cell 2.
		mouseRelX = mouseX / 32;
		mouseRelY = mouseY / 32;
		e.consume();
		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		mouseInWindow = true;
		e.consume();
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		mouseInWindow = false;
		e.consume();
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		e.consume();
	}

	/**
	 * Puts the replacement in every place of the selection that held old, so the selection and
	 * the mask editor go on with a tile that was reset in place of the discarded one.
	 */
	protected static void replaceInSelection(PhysicalTile[][] selection, PhysicalTile old, PhysicalTile replacement) {
		for (PhysicalTile[] column : selection) {
			for (int y = 0; y < column.length; y++) {
				if (column[y] == old) {
					column[y] = replacement;
				}
			}
		}
	}
}
