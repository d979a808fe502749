package com.melsalia.leveleditor;

import com.melsalia.map.Map;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The dialog that displays when you want to change the background, music, background color, etc.
 * of a level.
 * <br/><br/>
 * It consists of a bunch of tabbed panes, each covering one facet of the map options.
 */
public class MapOptionDialog extends JDialog
{
	private static final long serialVersionUID = 6285394441711600426L;
	/**
	 * Single shared dialog, built lazily by whichever static method runs first, so every tab's
	 * state survives between openings.
	 */
	private static MapOptionDialog optionDialog = null;
	private JTabbedPane optionsPane;
	private BackgroundChooser bgChooser;
	private JColorChooser bgColorChooser;
	private JScrollPane pane;
	private MusicChooser bgmChooser;
	private EyeCandyChooser candyChooser;
	private TagCreator tagCreator;
	/**
	 * An enum used for telling the selected tab in the dialog which ones of the
	 * possible tabs to select.
	 */
	public enum Option { BG, BGCOLOR, BGM, CANDY, TAG }
	
	/**
	 * The constructor, returned as a singleton to the world, that creates the options
	 * dialog pop up if the user desires.
	 */
	private MapOptionDialog()
	{
		// Sizes come only from pack() at the end, so every tab has to be added before that call.
		setResizable(false);
		optionsPane = new JTabbedPane();
		bgChooser = new BackgroundChooser();
		pane = new JScrollPane(bgChooser);
		pane.setPreferredSize(new Dimension(320, 240));
		// One wheel notch or arrow click scrolls the background list 120 pixels.
		pane.getVerticalScrollBar().setUnitIncrement(120);
		optionsPane.addTab("Background", pane);
		bgColorChooser = new JColorChooser();
		// Attached before setColor below, so the starting color also goes through this listener
		// into the map.
		bgColorChooser.getSelectionModel().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				DefaultColorSelectionModel model = (DefaultColorSelectionModel)e.getSource();
				LevelEditorScene.map.bgColor = model.getSelectedColor();
			}
		});
		bgColorChooser.setColor(LevelEditorScene.map.bgColor);
		optionsPane.addTab("BG Color", bgColorChooser);
		bgmChooser = new MusicChooser();
		optionsPane.addTab("Music", bgmChooser);
		candyChooser = new EyeCandyChooser();
		optionsPane.addTab("Eye Candy", candyChooser);
		tagCreator = new TagCreator();
		optionsPane.addTab("Tags", tagCreator);
		setTitle("Map Options");
		setLocation(4, 4);
		add(optionsPane);
		pack();
	}
	
	/**
	 * The main method by which outside classes can get the dialog.
	 * @param o - the option to select on the options tab pane
	 */
	public static void showMapOptions(Option o)
	{
		if (optionDialog == null)
		{
			optionDialog = new MapOptionDialog();
		}
		// These indexes follow the order the constructor adds tabs: Background 0, BG Color 1,
		// Music 2, Eye Candy 3, Tags 4. resetEyecandy keeps Eye Candy at 3 and Tags at 4.
		switch (o)
		{
		case BG: optionDialog.optionsPane.setSelectedIndex(0); break;
		case BGCOLOR: optionDialog.optionsPane.setSelectedIndex(1); break;
		case BGM: optionDialog.optionsPane.setSelectedIndex(2); break;
		case CANDY: optionDialog.optionsPane.setSelectedIndex(3); break;
		case TAG: optionDialog.optionsPane.setSelectedIndex(4); break;
		}
		optionDialog.setVisible(true);
		optionDialog.requestFocus();
	}
	
	/**
	 * Updates the tag creator tab, creating the dialog first if needed.
	 */
	public static void updateTags()
	{
		if (optionDialog == null)
		{
			optionDialog = new MapOptionDialog();
		}
		optionDialog.tagCreator.updateTags();
	}
	
	/**
	 * Updates all of the tabs so as to reflect the current map.
	 */
	public static void updateToCurrentMap()
	{
		if (optionDialog == null)
		{
			optionDialog = new MapOptionDialog();
		}
		optionDialog.bgChooser.updateToMap(LevelEditorScene.map);
		optionDialog.bgColorChooser.setColor(LevelEditorScene.map.bgColor);
		optionDialog.bgmChooser.updateToMap(LevelEditorScene.map);
		optionDialog.remove(optionDialog.candyChooser);
		// Eye candy is rebuilt rather than updated because its sliders read the map's values only
		// when they are built.
		optionDialog.resetEyecandy();
		updateTags();
	}
	
	/**
	 * Creates a new eyecandy tab in the dialog. This reveals the slider values
	 * of a map when the map is loaded up to be edited.
	 */
	private void resetEyecandy()
	{
		// Tab 3 is Eye Candy; once it is removed, Tags moves down to index 3.
		optionsPane.removeTabAt(3);
		optionsPane.removeTabAt(3); // removes the tags tab too, so it stays last
		candyChooser = new EyeCandyChooser();
		optionsPane.addTab("Eye Candy", candyChooser);
		// The same TagCreator is added back, so its list is kept.
		optionsPane.addTab("Tags", tagCreator);
	}
		
	/**
	 * The background chooser tab in the option dialog.
	 * This is OBSERVER of the tree
	 */
	private class BackgroundChooser extends JSplitPane implements TreeSelectionListener
	{
		private static final long serialVersionUID = 8216760652983967861L;
		/**
		 * Label of the first child under the root; selecting it clears the map's background.
		 */
		private final String NO_BG = "No Background";
		private BufferedImage currentImage;
		private DefaultMutableTreeNode treeParent;
		private JTree tree;
		private double scale = 0.5;
		private JLabel backgroundPreview;
				
		public BackgroundChooser()
		{
			super(JSplitPane.HORIZONTAL_SPLIT);
			File parent = new File("res/gfx/backgrounds");
			treeParent = new DefaultMutableTreeNode("Backgrounds");
			treeParent.add(new DefaultMutableTreeNode(NO_BG));
			// The tree has one level of category folders, each holding image file nodes. Entries
			// ending in .svn or .db are left out.
			for (File dir : parent.listFiles())
			{
				if (dir.isDirectory() && !dir.getAbsolutePath().contains(".svn"))
				{
					DefaultMutableTreeNode branch = new DefaultMutableTreeNode(dir.getName());
					treeParent.add(branch);
					for (File f : dir.listFiles())
					{
						if (!f.getName().endsWith(".svn") && !f.getName().endsWith(".db"))
						{
							branch.add(new DefaultMutableTreeNode(f.getName()));
						}
					}
				}
			}
			tree = new JTree(treeParent);
			tree.addTreeSelectionListener(this);
			backgroundPreview = new JLabel();
			// The preview area is half the map's size, matching scale.
			backgroundPreview.setPreferredSize(new Dimension((int)(LevelEditorScene.map.MAP_WIDTH * scale), (int)(LevelEditorScene.map.MAP_HEIGHT * scale)));
			
			add(tree, 0);
			add(backgroundPreview, 1);
		}
		
		/**
		 * When the selection from the tree of backgrounds is changed, reload the background
		 * and have it load into the map level editor to be drawn.
		 */
		public void valueChanged(TreeSelectionEvent e)
		{
			Object[] treePath = null;
			try
			{
				// The new lead path is null when the selection is cleared; that case changes
				// nothing.
				treePath = e.getNewLeadSelectionPath().getPath();
			}
			catch(NullPointerException ex)
			{
				return;
			}
			String[] path = new String[treePath.length];
			for (int i = 0; i < treePath.length; i++)
			{
				// Every node was built with a String user object, so this cast holds.
				path[i] = (String)((DefaultMutableTreeNode)(treePath[i])).getUserObject();
			}
			// The no-background label has no dot, so after clearing the map this also returns at
			// the dot check below.
			if (path[path.length - 1].equals(NO_BG))
			{
				currentImage = null;
				LevelEditorScene.map.backgroundName = null;
				LevelEditorScene.map.background = null;
				backgroundPreview.setIcon(null);
			}
			String imagePath = "res/gfx/backgrounds/";
			// Names without a dot are the root or category folders, so selecting one leaves the
			// map as it is.
			if (path[path.length - 1].contains(".") == false)
			{
				return;
			}
			// Starts at 1 to skip the root "Backgrounds" node, e.g. [Backgrounds, forest, day.png]
			// gives "res/gfx/backgrounds/forest/day.png".
			for (int i = 1; i < path.length; i++)
			{
				imagePath += path[i];
				if (i != path.length - 1)
				{
					imagePath += "/";
				}
			}
			try
			{
				currentImage = ImageIO.read(new File(imagePath));
				if (currentImage == null)
				{
					return;
				}
				// Stored as "category/file", e.g. "forest/day.png", relative to
				// res/gfx/backgrounds.
				LevelEditorScene.map.backgroundName = path[path.length - 2] + "/" + path[path.length - 1];
				LevelEditorScene.map.background = currentImage;
				// Preview at half size, e.g. 640x480 shows as 320x240.
				backgroundPreview.setIcon(new ImageIcon(currentImage.getScaledInstance((int)(currentImage.getWidth() * scale), (int)(currentImage.getHeight() * scale), Image.SCALE_FAST)));
			}
			catch (IOException ex)
			{
				// If reading fails, the map keeps its previous background and name.
				ex.printStackTrace();
			}
		}
		
		/**
		 * Updates the BG Chooser tab to the map passed in, with appropriate selection.
		 * @param map - the map that the BG Chooser needs to be updated to.
		 */
		private void updateToMap(Map map)
		{
			// The no-background node is child 0, so a map with a null backgroundName matches on
			// the first pass and breaks before the inner loop calls equals on it.
			for (int i = 0; i < treeParent.getChildCount(); i++) // category nodes
			{
				DefaultMutableTreeNode cat = (DefaultMutableTreeNode)treeParent.getChildAt(i);
				String s = (String)cat.getUserObject();
				if (s.contains(NO_BG) && map.backgroundName == null)
				{
					tree.expandPath(new TreePath(cat.getPath()));
					tree.setSelectionPath(new TreePath(cat.getPath()));
					break;
				}
				for (int j = 0; j < cat.getChildCount(); j++) //image nodes
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)cat.getChildAt(j);
					s = (String)node.getUserObject();
					// Matches the stored "category/file" name exactly.
					if (map.backgroundName.equals((String)cat.getUserObject() + "/" + s))
					{
						TreePath path = new TreePath(node.getPath());
						tree.expandPath(new TreePath(cat.getPath()));
						// Selecting fires valueChanged, which reloads the image into the map and
						// rewrites backgroundName.
						tree.setSelectionPath(path);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * The music chooser tab in the dialog. The default category can be selected from a list, and a specific file can be chosen on
	 * top of that.
	 */
	private class MusicChooser extends JPanel
	{
		private static final long serialVersionUID = 3463279349209738091L;
		private JList<String> categories;
		
		public MusicChooser()
		{
			setLayout(new BorderLayout());
			JButton chooseFileButton = new JButton("Choose a specific music file");
			chooseFileButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					File base = new File("res/music/game/");
					JFileChooser chooser = new JFileChooser(base);
					if (chooser.showOpenDialog(optionsPane) == JFileChooser.APPROVE_OPTION)
					{
						File f = chooser.getSelectedFile();
						// Keeps only the part after the absolute base folder, with backslashes
						// turned into slashes, e.g. a file in its boss folder becomes
						// "/boss/theme.ogg".
						LevelEditorScene.map.specificSong = f.getPath().replace(base.getAbsolutePath(), "").replace("\\", "/");
					}
					else
					{
						// Cancelling clears the specific song, so only the category is left in
						// effect.
						LevelEditorScene.map.specificSong = null;
					}
				}
			});
			JLabel label = new JLabel("Music categories:");
			DefaultListModel<String> model = new DefaultListModel<String>();
			for (String s: Map.MUSIC_CATEGORIES)
			{
				model.addElement(s);
			}
			categories = new JList<String>(model);
			// Selected before the listener is attached, so setting it here does not write to the
			// map.
			categories.setSelectedIndex(model.indexOf(LevelEditorScene.map.musicCategory));
			categories.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					LevelEditorScene.map.musicCategory = categories.getSelectedValue();
				}
			});
			add(chooseFileButton, BorderLayout.PAGE_END);
			add(label, BorderLayout.PAGE_START);
			add(categories, BorderLayout.CENTER);
		}
		
		private void updateToMap(Map map)
		{
			// false means the list is not scrolled. The selection listener still fires and writes
			// the same category back.
			categories.setSelectedValue(map.musicCategory, false);
		}
	}
	
	/**
	 * The choosing panel for the eye candy. It's a GridLayout of JLabels and JSliders, it's kind of clever.
	 * Sets each image to each slider automatically appropriately positioned.
	 */
	private class EyeCandyChooser extends JPanel
	{
		private static final long serialVersionUID = -2830496583918019611L;
		private BufferedImage previews;
		
		public EyeCandyChooser()
		{
			try
			{
				// One row per eye candy type, with icon, slider and percent label as the three columns.
				// Zero rows lets GridLayout add as many rows as needed.
				setLayout(new GridLayout(0, 3));
				previews = ImageIO.read(new File("res/gfx/leveleditor/eyecandypreviews.png"));
				// The preview strip holds 32x32 icons side by side at x = 32 × index, so it has to
				// be at least 224 pixels wide and 32 tall.
				BufferedImage cloud = previews.getSubimage(0, 0, 32, 32);
				BufferedImage fish  = previews.getSubimage(32, 0, 32, 32);
				BufferedImage leaf  = previews.getSubimage(64, 0, 32, 32);
				BufferedImage ghost = previews.getSubimage(96, 0, 32, 32);
				BufferedImage bubble= previews.getSubimage(128, 0, 32, 32);
				BufferedImage rain  = previews.getSubimage(160, 0, 32, 32);
				BufferedImage snow	= previews.getSubimage(192, 0, 32, 32);
				addRow(cloud, "cloud");
				addRow(fish, "fish");
				addRow(leaf, "leaf");
				addRow(ghost, "ghost");
				addRow(bubble, "bubble");
				addRow(rain, "rain");
				addRow(snow, "snow");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Helper method which goes through a row on the chooser, filling in the icons, value positions,
		 * and get/setting the correct from the map new values.
		 * 
		 * @param rowImage - the image of the eye candy to put on the row
		 * @param key - the key used in the HashMap of the new eye candy preferences
		 */
		private void addRow(BufferedImage rowImage, String key)
		{
			int sliderNum;
			if (LevelEditorScene.map.eyeCandyValues.containsKey(key))
			{
				// The map keeps fractions from 0 to 1 and the slider runs 0 to 100, e.g. 0.35
				// shows as 35. The cast truncates.
				sliderNum = (int)(LevelEditorScene.map.eyeCandyValues.get(key) * 100);
			}
			else
			{
				// A missing key shows 50% but is not written to the map until the slider moves.
				sliderNum = 50;
			}
			JSlider slider = new JSlider(0, 100, sliderNum);
			JLabel sliderLabel = new JLabel(sliderNum + "%");
			slider.addChangeListener(new SliderChangeListener(sliderLabel, key));
			add(new JLabel(new ImageIcon(rowImage)));
			add(slider);
			add(sliderLabel);
		}
		
		/**
		 * A change listener that listens to a slider, when it's changed it updates the map 
		 * accordingly to the key you pass in and the new value.
		 */
		private class SliderChangeListener implements ChangeListener
		{
			private final JLabel sliderValue;
			/**
			 * Holds the eye candy key passed to addRow.
			 */
			private String value;
			
			public SliderChangeListener(JLabel sliderValue, String value)
			{
				this.sliderValue = sliderValue;
				this.value = value;
			}

			public void stateChanged(ChangeEvent e)
			{
				JSlider slider = (JSlider)e.getSource();
				sliderValue.setText(slider.getValue() + "%");
				// Converted back to a fraction, e.g. 72 is stored as 0.72. This runs for every
				// change, including while dragging.
				LevelEditorScene.map.eyeCandyValues.put(value, slider.getValue() / 100f);
			}
		}
	}
	
	/**
	 * A relatively simple table of information where you can select a tag, and
	 * then either delete it or create a completely new one.
	 */
	private class TagCreator extends JPanel
	{
		private static final long serialVersionUID = 4585584712379571965L;
		private DefaultListModel<String> listModel;
		private JList<String> list;
		private JTextField text;
		private JButton addButton;
		private JButton removeButton;
		
		public TagCreator()
		{
			setLayout(new BorderLayout(24, 24));
			listModel = new DefaultListModel<String>();
			for (String s : LevelEditorScene.userTags)
			{
				listModel.addElement(s);
			}
			list = new JList<String>(listModel);
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			add(list, BorderLayout.BEFORE_LINE_BEGINS);
			JPanel container = new JPanel();
			container.setLayout(new GridLayout(3, 1, 10, 100));
			text = new JTextField();
			addButton = new JButton("add tag");
			ActionListener addListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Enter in the field and the add button share this listener. The text is added
					// exactly as typed.
					LevelEditorScene.userTags.add(text.getText());
					listModel.addElement(text.getText());
					text.setText("");
				}
			};
			text.addActionListener(addListener);
			addButton.addActionListener(addListener);
			removeButton = new JButton("remove selected tags");
			removeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Each removeElement call removes the first equal entry from the list.
					for (String o : list.getSelectedValuesList())
					{
						listModel.removeElement(o);
						LevelEditorScene.userTags.remove(o);
					}
				}
			});
			container.add(text);
			container.add(addButton);
			container.add(removeButton);
			add(container, BorderLayout.AFTER_LINE_ENDS);
		}
		
		/**
		 * Updates the tags to the latest information saved by MelsaLia. It's supposed to
		 * be called in a static method in the MapOptionDialog class.
		 */
		private void updateTags()
		{
			// The list is rebuilt from userTags, and any selection in it is lost.
			listModel.removeAllElements();
			for (String s : LevelEditorScene.userTags)
			{
				listModel.addElement(s);
			}
		}
	}
}
