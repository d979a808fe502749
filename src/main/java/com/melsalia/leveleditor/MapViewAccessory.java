package com.melsalia.leveleditor;

import com.melsalia.map.Map;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * The MapViewAccessory is custom map view for when you're choosing a file on the File
 * Choosing dialog box. This shows you what the selected map looks like.
 */
public class MapViewAccessory extends JComponent implements PropertyChangeListener
{
	private static final long serialVersionUID = -2722137209850393673L;
	private File displayMap;
	private final int SCALE = 4;
	private JLabel authorLabel;
	private JTextField authorField;
	private boolean savingMap;
	
	public MapViewAccessory(JFileChooser chooser, boolean savingMap, Map map)
	{
		this.savingMap = savingMap;
		authorLabel = new JLabel();
		if (map != null)
		{
			// Pre-filled with the map's creator, otherwise "Anonymous". The field is shown only
			// when saving.
			authorField = new JTextField(map.creatorName);
		}
		else
		{
			authorField = new JTextField("Anonymous");
		}
		setLayout(new BorderLayout());
		add(new MapDrawer(), BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(new JSeparator(), BorderLayout.NORTH);
		bottomPanel.add(authorLabel, BorderLayout.BEFORE_LINE_BEGINS);
		if (savingMap)
		{
			authorLabel.setText("Author: ");
			bottomPanel.add(authorField, BorderLayout.CENTER);
		}
		add(bottomPanel, BorderLayout.SOUTH);
		
		// Leaves room for the bottom row below the 256x192 preview.
		setPreferredSize(new Dimension(256, 192 + bottomPanel.getPreferredSize().height));
		chooser.addPropertyChangeListener(this);
	}
	
	public String getAuthor()
	{
		return authorField.getText();
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only selection changes update displayMap. Every property change triggers a repaint.
		if (evt.getPropertyName().equals("SelectedFileChangedProperty"))
		{
			displayMap = (File)evt.getNewValue();
			// Only names ending in ".map" get a preview. When loading, the label is blanked.
			if (displayMap == null || !displayMap.getPath().endsWith(".map"))
			{
				displayMap = null;
				if (!savingMap)
				{
					authorLabel.setText("");
				}
			}
		}
		repaint();
	}
	
	/**
	 * The MapDrawer class draws the cached preview image of the selected map.
	 */
	private class MapDrawer extends JComponent
	{
		private static final long serialVersionUID = 3254079583715047342L;

		public MapDrawer()
		{
			setPreferredSize(new Dimension(256, 192));
		}
		
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if (displayMap == null)
			{
				return;
			}
			Graphics2D g2D = (Graphics2D)g;
			try
			{
				// Drops the last four characters of the name and reads the cached PNG on every
				// paint, e.g. "level1.map" becomes res/maps/cache/level1.png. If that file is
				// missing, nothing is drawn.
				g2D.drawImage(ImageIO.read(new File("res/maps/cache/" + displayMap.getName().substring(0, displayMap.getName().length() - 4) + ".png")), 0, 0, null);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
