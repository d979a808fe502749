package com.melsalia.graphics;

import com.melsalia.ColorSet;
import com.melsalia.SMWException;
import com.melsalia.SpriteColorModel;
import com.melsalia.leveleditor.LevelEditorScene;
import com.melsalia.map.GraphicTile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The RECOLOR effect: shifts hue, saturation and brightness with a SpriteColorModel. Each of its
 * pixel groups (pure red, pure green, pure blue and other) has its own shifts, kept in row 0 of a
 * ColorSet.
 */
public class RecolorFX extends TileFX
{
	private static final long serialVersionUID = 4410925334106585573L;

	/**
	 * Indexed by SpriteColorModel.RED, GREEN, BLUE and OTHER. Saturation and brightness shifts
	 * stay within 0-1, the range SpriteColorModel accepts.
	 */
	private final ColorSet colorSet = new ColorSet(new float[][] {{0f}, {0f}, {0f}, {0f}},
			new float[][] {{0f}, {0f}, {0f}, {0f}}, new float[][] {{0f}, {0f}, {0f}, {0f}});

	/**
	 * Recolored copies by source image. Every animation frame is its own source image, so frames
	 * are cached too. Emptied whenever a shift changes.
	 */
	private transient Map<BufferedImage, BufferedImage> cache;

	/**
	 * {@inheritDoc} frame and option are not needed, as copies are cached per source image.
	 */
	@Override
	public synchronized BufferedImage alterImage(BufferedImage src, int frame, int option)
	{
		if (cache == null)
			cache = new WeakHashMap<BufferedImage, BufferedImage>();
		BufferedImage altered = cache.get(src);
		if (altered == null)
		{
			// SpriteColorModel draws into the images it is given, so it gets a copy.
			altered = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics g = altered.getGraphics();
			g.drawImage(src, 0, 0, null);
			g.dispose();
			try
			{
				// The flag color is only checked, and the shifts are kept in range.
				new SpriteColorModel(colorSet, Color.RED, altered).shiftAllColors(0);
			}
			catch (SMWException ex)
			{}
			cache.put(src, altered);
		}
		return altered;
	}

	private synchronized void clearCache()
	{
		cache = null;
	}

	/**
	 * A color group chooser and hue, saturation and brightness sliders for that group, 0-100
	 * for shifts of 0-1. Changes show at once in the preview and on every tile with this effect.
	 */
	@Override
	public JComponent getEditingComponent(GraphicTile[][] tiles)
	{
		JPanel panel = new JPanel(new GridLayout(0, 2));
		// In SpriteColorModel index order.
		final JComboBox<String> group = new JComboBox<String>(new String[] {"Red", "Green", "Blue", "Other"});
		final JSlider hue = new JSlider(0, 100, 0);
		final JSlider sat = new JSlider(0, 100, 0);
		final JSlider bright = new JSlider(0, 100, 0);

		group.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Shows the chosen group's shifts, read before any slider moves, as the slider
				// listener writes all three back.
				int g = group.getSelectedIndex();
				float s = colorSet.satShifts[g][0];
				float b = colorSet.brightShifts[g][0];
				hue.setValue(Math.round(colorSet.hueShifts[g][0] * 100));
				sat.setValue(Math.round(s * 100));
				bright.setValue(Math.round(b * 100));
			}
		});

		ChangeListener shiftListener = new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				int g = group.getSelectedIndex();
				colorSet.hueShifts[g][0] = hue.getValue() / 100f;
				colorSet.satShifts[g][0] = sat.getValue() / 100f;
				colorSet.brightShifts[g][0] = bright.getValue() / 100f;
				clearCache();
				preview.repaint();
				LevelEditorScene.recalculateMapImages();
			}
		};
		hue.addChangeListener(shiftListener);
		sat.addChangeListener(shiftListener);
		bright.addChangeListener(shiftListener);

		panel.add(new JLabel("Color"));
		panel.add(group);
		panel.add(new JLabel("Hue"));
		panel.add(hue);
		panel.add(new JLabel("Saturation"));
		panel.add(sat);
		panel.add(new JLabel("Brightness"));
		panel.add(bright);
		return panel;
	}
}
