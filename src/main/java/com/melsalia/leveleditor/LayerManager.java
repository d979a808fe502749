/*
 * Provides a Swing side panel of buttons for choosing which level layer the editor works on, and
 * keeps those buttons in step with the background and foreground tile layer lists of
 * LevelEditorScene.map, which must already be loaded when the panel is built. The panel shows
 * either the four special layer buttons plus the background tile buttons, or only the foreground
 * tile buttons, and the End and Home keys switch between them. A click sets the current index
 * through actionPerformed. Key releases on the focused panel add, delete or reorder layers in the
 * map, renumber the buttons by position, refresh thumbnails later on the event thread and rebuild
 * the map images.
 */
package com.melsalia.leveleditor;

import com.melsalia.gui.SMWButton;
import com.melsalia.map.OrderedTile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LayerManager extends JPanel implements ActionListener, KeyListener {
	private static final long serialVersionUID = 4375093145619474233L;
	private final Dimension BUTTON_DIMENSIONS = new Dimension(192, 48);
	
	/**
	 * Background buttons run from the highest layer at list index 0 down to layer 0 at the end, so
	 * the button for layer n sits at index size - 1 - n, and every edit converts with that
	 * formula.
	 */
	public LinkedList<SMWButton> tileBackgroundButtons;
	/**
	 * The foreground edits use the same size - 1 - n mapping, while the constructor fills this
	 * list in ascending order with label and command equal to list position.
	 */
	public LinkedList<SMWButton> tileForegroundButtons;
	
	private SMWButton iTileButton;//The button used to display and interact with instances of interactive tiles
	private SMWButton tileTypeButton;//The button used to display and interact with tile types
	private SMWButton spawnButton;//The button used to display and interact with spawn points
	private SMWButton warpButton;//The button used to display and interact with warps
	/**
	 * Holds a background layer index, or one of the negative constants below when a special layer
	 * is chosen, which is why the background edits return early on negative values.
	 */
	private byte currentLayer;//The current level layer being edited
	/**
	 * Counts background buttons; it only feeds the label of a newly added button, which the
	 * renumbering loop in addLayer then replaces.
	 */
	private byte layerCount;
	
	/**
	 * These are negative so they can never collide with tile layer indices, which come from
	 * non-negative action commands; actionPerformed tells them apart only by value.
	 */
	public static final byte I_TILE = -1;
	public static final byte TILE_TYPE = -2;
	public static final byte SPAWN_ZONE = -3;
	public static final byte WARP = -4;
	private final Color SELECTED_COLOR = new Color(163, 184, 204);
	
	private byte currentForegroundLayer;
	
	private byte previousTileLayer;//Only modified after TILE_TYPE is selected. Holds the layer that was selected before.
	private byte foregroundLayerCount;
	
	/**
	 * Chooses which button set is on the panel and which list, index and map layer list every edit
	 * and selection acts on.
	 */
	private boolean onBackgroundLayers;
	
	public LayerManager() {
		super();
		this.setLayout(new GridLayout(0, 1));
		// Focus traversal keys are turned off so keys such as Tab reach keyReleased rather than
		// moving focus; the panel listens to its own keys, so it must be focusable and hold focus.
		this.setFocusTraversalKeysEnabled(false);
		this.setFocusable(true);
		this.addKeyListener(this);
		
		onBackgroundLayers = true;
		
		currentLayer = 0;
		layerCount = 0;
		currentForegroundLayer = 0;
		foregroundLayerCount = 0;
		
		//Add all the layer selection buttons
		warpButton = new SMWButton("Warp Layer");			warpButton.addActionListener(this);				warpButton.setActionCommand(Byte.toString(WARP));				warpButton.setPreferredSize(BUTTON_DIMENSIONS);		add(warpButton);
		spawnButton = new SMWButton("Spawn Zone Layer");	spawnButton.addActionListener(this);			spawnButton.setActionCommand(Byte.toString(SPAWN_ZONE));		spawnButton.setPreferredSize(BUTTON_DIMENSIONS);	add(spawnButton);
		tileTypeButton = new SMWButton("Tile Type Layer");	tileTypeButton.addActionListener(this);			tileTypeButton.setActionCommand(Byte.toString(TILE_TYPE));		tileTypeButton.setPreferredSize(BUTTON_DIMENSIONS);	add(tileTypeButton);
		iTileButton = new SMWButton("Interactive Layer");	iTileButton.addActionListener(this);			iTileButton.setActionCommand(Byte.toString(I_TILE));			iTileButton.setPreferredSize(BUTTON_DIMENSIONS);	add(iTileButton);
		tileBackgroundButtons = new LinkedList<SMWButton>();
		// Buttons are added from the top layer down, so the highest layer appears first under the
		// special buttons, and each action command is that layer's index.
		for(int i = LevelEditorScene.map.tilesBackground.size() - 1; i >= 0; i--) {//Add all the tile layer selection buttons
			SMWButton toAdd = new SMWButton("Tile Layer " + i);
			toAdd.addActionListener(this);
			toAdd.setActionCommand(Integer.toString(i));
			toAdd.setPreferredSize(BUTTON_DIMENSIONS);
			add(toAdd);
			tileBackgroundButtons.add(toAdd);
			layerCount++;
		}
		// The map must already hold at least one background and one foreground layer, or the
		// calls below throw.
		tileBackgroundButtons.getLast().setSelected(true);
		
		//Add all the foreground buttons
		tileForegroundButtons = new LinkedList<SMWButton>();
		SMWButton toAdd = null;
		// Foreground buttons are only built here and not added to the panel; switchToForeground
		// adds them later.
		for(int i = 0; i < LevelEditorScene.map.tilesForeground.size(); i++) {
			toAdd = new SMWButton("Tile Layer " + foregroundLayerCount);
			toAdd.addActionListener(this);
			toAdd.setActionCommand(Byte.toString((byte)tileForegroundButtons.size()));
			toAdd.setPreferredSize(BUTTON_DIMENSIONS);
			tileForegroundButtons.add(toAdd);
			foregroundLayerCount++;
		}
		// Foreground selection is marked by background color here, not by the setSelected call
		// used everywhere else.
		tileForegroundButtons.get(0).setBackground(SELECTED_COLOR);
		
		this.validate();
	}
	
	/**
	 * @return The index of the current layer the user is editing
	 */
	public byte getCurrentBackgroundLayer() {
		return currentLayer;
	}
	
	/**
	 * Sets the current background layer.
	 */
	public void setCurrentBackgroundLayer(byte layer) {
		currentLayer = layer;
	}
	
	/**
	 * @return The index of the current foreground layer the user is editing
	 */
	public byte getCurrentForegroundLayer() {
		return currentForegroundLayer;
	}
	
	public void setCurrentForegroundLayer(byte layer) {
		currentForegroundLayer = layer;
	}
	
	/**
	 * Rebuilds the background and foreground tile layer buttons from the current map
	 */
	public void reloadTileLayerButtons() {
		this.currentLayer = 0;
		layerCount = 0;
		for(SMWButton b : tileBackgroundButtons) {this.remove(b);}
		tileBackgroundButtons = new LinkedList<SMWButton>();
		for(int i = LevelEditorScene.map.tilesBackground.size() - 1; i >= 0; i--) {
			SMWButton toAdd = new SMWButton("Tile Layer " + i);//Add all the tile layer selection buttons
			toAdd.addActionListener(this);
			toAdd.setActionCommand(Integer.toString(i));
			toAdd.setPreferredSize(BUTTON_DIMENSIONS);
			// Only the side now shown gets its new buttons placed on the panel; the other list
			// waits for a switch method to add it.
			if(onBackgroundLayers) this.add(toAdd);
			tileBackgroundButtons.add(toAdd);
			layerCount++;
		}
		
		this.currentForegroundLayer = 0;
		this.foregroundLayerCount = 0;
		for(SMWButton b : tileForegroundButtons) {this.remove(b);}
		tileForegroundButtons = new LinkedList<SMWButton>();
		for(int i = LevelEditorScene.map.tilesForeground.size() - 1; i >= 0; i--) {
			SMWButton toAdd = new SMWButton("Tile Layer " + i);
			toAdd.addActionListener(this);
			toAdd.setActionCommand(Integer.toString(i));
			toAdd.setPreferredSize(BUTTON_DIMENSIONS);
			if(!onBackgroundLayers) this.add(toAdd);
			tileForegroundButtons.add(toAdd);
			foregroundLayerCount++;
		}
		
		// Deferred to the event thread so thumbnails are drawn after the new buttons exist; both
		// loops pass plain indices to the same method.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for(int i = 0; i < LevelEditorScene.map.tilesBackground.size(); i++) {
					LevelEditorScene.updateLayerManagerThumbnail(i);
				}
				for(int i = 0; i < LevelEditorScene.map.tilesForeground.size(); i++) {
					LevelEditorScene.updateLayerManagerThumbnail(i);
				}
			}
		});
		
		// List index 0 is the top button, the highest layer, which is why both indices become size
		// - 1 just after.
		this.setButtonSelected(tileBackgroundButtons.get(0));
		this.currentLayer = (byte) (LevelEditorScene.map.tilesBackground.size() - 1);
		this.currentForegroundLayer = (byte)(LevelEditorScene.map.tilesForeground.size() - 1);
		
		this.validate();
	}
	
	/**
	 * Adds a new background or foreground tile layer to this level
	 */
	public synchronized void addLayer() {
		if(onBackgroundLayers) {
			// Caps each side at ten layers; with ten or more the call does nothing.
			if(tileBackgroundButtons.size() > 9) return;
			
			SMWButton toAdd = new SMWButton("Tile Layer " + layerCount);
			toAdd.addActionListener(this);
			toAdd.setActionCommand(Byte.toString((byte)tileBackgroundButtons.size()));
			this.add(toAdd);
			tileBackgroundButtons.addLast(toAdd);
			LevelEditorScene.map.tilesBackground.add(new OrderedTile[LevelEditorScene.map.REL_WIDTH][LevelEditorScene.map.REL_HEIGHT]);//Add the layer to the map
			currentLayer = (byte) (tileBackgroundButtons.size() - 1);
			layerCount++;
			
			// The new button went to the bottom, but labels and commands are reassigned by
			// position, so the top button now stands for the new highest layer. Example: buttons
			// [1, 0] become [2, 1, 0], the former top button now labelled 2 and bound to the new
			// empty layer 2, matching currentLayer and the selection of list index 0; the
			// refreshed thumbnails show each slot's content.
			for(byte b = 0; b < tileBackgroundButtons.size(); b++) {
				tileBackgroundButtons.get(b).setActionCommand(Integer.toString(tileBackgroundButtons.size() - 1 - b));
				tileBackgroundButtons.get(b).setPreferredSize(BUTTON_DIMENSIONS);
				tileBackgroundButtons.get(b).setText("Tile Layer " + (tileBackgroundButtons.size() - 1 - b));
			}
			this.setButtonSelected(tileBackgroundButtons.get(0));
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < LevelEditorScene.map.tilesBackground.size(); i++) {
						LevelEditorScene.updateLayerManagerThumbnail(i);
					}
				}
			});
		} else {
			if(tileForegroundButtons.size() > 9) return;
			
			SMWButton toAdd = new SMWButton("Tile Layer " + foregroundLayerCount);
			toAdd.addActionListener(this);
			toAdd.setActionCommand(Byte.toString((byte)tileForegroundButtons.size()));
			this.add(toAdd);
			this.tileForegroundButtons.addLast(toAdd);
			LevelEditorScene.map.tilesForeground.add(new OrderedTile[LevelEditorScene.map.REL_WIDTH][LevelEditorScene.map.REL_HEIGHT]);
			currentForegroundLayer = (byte) (tileForegroundButtons.size() - 1);
			foregroundLayerCount++;
			
			for(byte b = 0; b < tileForegroundButtons.size(); b++) {
				tileForegroundButtons.get(b).setActionCommand(Integer.toString(tileForegroundButtons.size() - 1 - b));
				tileForegroundButtons.get(b).setPreferredSize(BUTTON_DIMENSIONS);
				tileForegroundButtons.get(b).setText("Tile Layer " + (tileForegroundButtons.size() - 1 - b));
			}
			this.setButtonSelected(tileForegroundButtons.get(0));
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < LevelEditorScene.map.tilesForeground.size(); i++) {
						LevelEditorScene.updateLayerManagerThumbnail(i);
					}
				}
			});
		}
		
		// Map images are rebuilt here, and keyReleased rebuilds them again after the Insert key.
		LevelEditorScene.recalculateMapImages();
		
		this.validate();
	}
	
	/**
	 * Removes the layer that the user is currently focused on, unless it is the only one left
	 */
	public synchronized void deleteLayer() {
		if(onBackgroundLayers) {
			// A negative index means a special layer is chosen, and at least one tile layer is
			// always kept.
			if(currentLayer < 0 || tileBackgroundButtons.size() <= 1) return;
			
			// Button and map layer go for the same layer through the size - 1 - n mapping.
			// Example: with three layers and layer 1 chosen, list index 1 and map index 1 are
			// removed, currentLayer drops to 0, and after renumbering list index 1, layer 0, is
			// selected.
			this.remove(tileBackgroundButtons.remove(tileBackgroundButtons.size() - 1 - currentLayer));
			LevelEditorScene.map.tilesBackground.remove(currentLayer);
			// Stepping down keeps the index within the shorter list; index 0 stays 0 because the
			// layer above has shifted into its place.
			if(currentLayer > 0) {
				currentLayer--;
			}
			
			for(byte b = 0; b < tileBackgroundButtons.size(); b++) {
				tileBackgroundButtons.get(b).setActionCommand(Integer.toString(tileBackgroundButtons.size() - 1 - b));
				tileBackgroundButtons.get(b).setPreferredSize(BUTTON_DIMENSIONS);
				tileBackgroundButtons.get(b).setText("Tile Layer " + (tileBackgroundButtons.size() - 1 - b));
			}
			this.setButtonSelected(tileBackgroundButtons.get(tileBackgroundButtons.size() - 1 - currentLayer));
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < LevelEditorScene.map.tilesBackground.size(); i++) {
						LevelEditorScene.updateLayerManagerThumbnail(i);
					}
				}
			});
		} else {
			if(currentForegroundLayer < 0 || tileForegroundButtons.size() <= 1) return;
			
			this.remove(this.tileForegroundButtons.remove(tileForegroundButtons.size() - 1 - currentForegroundLayer));
			LevelEditorScene.map.tilesForeground.remove(currentForegroundLayer);
			if(currentForegroundLayer > 0) {
				currentForegroundLayer--;
			}
			
			for(byte b = 0; b < tileForegroundButtons.size(); b++) {
				tileForegroundButtons.get(b).setActionCommand(Integer.toString(tileForegroundButtons.size() - 1 - b));
				tileForegroundButtons.get(b).setPreferredSize(BUTTON_DIMENSIONS);
				tileForegroundButtons.get(b).setText("Tile Layer " + (tileForegroundButtons.size() - 1 - b));
			}
			this.setButtonSelected(tileForegroundButtons.get(tileForegroundButtons.size() - 1 - currentForegroundLayer));
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < LevelEditorScene.map.tilesForeground.size(); i++) {
						LevelEditorScene.updateLayerManagerThumbnail(i);
					}
				}
			});
		}
		
		this.validate();
	}
	
	/**
	 * Moves the currently selected layer UP in order
	 */
	public synchronized void moveLayerUp() {
		if(onBackgroundLayers) {
			// Negative special indices and the top layer both stop the move.
			if(currentLayer < 0 || currentLayer == LevelEditorScene.map.tilesBackground.size() - 1) return;
			OrderedTile[][] toMove = LevelEditorScene.map.tilesBackground.get(currentLayer);
			// Inserting the layer two places on and then removing the original swaps it with the
			// one above. Example: [A, B, C] with index 0 becomes [A, B, A, C], then [B, A, C], and
			// the index becomes 1.
			LevelEditorScene.map.tilesBackground.add(currentLayer + 2, toMove);
			LevelEditorScene.map.tilesBackground.remove(currentLayer);
			currentLayer++;
			// Buttons stay in place; only the selection moves to the slot of the new index, and
			// the deferred thumbnail refresh redraws the swapped slots.
			this.setButtonSelected(tileBackgroundButtons.get(tileBackgroundButtons.size() - 1 - currentLayer));
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < LevelEditorScene.map.tilesBackground.size(); i++) {
						LevelEditorScene.updateLayerManagerThumbnail(i);
					}
				}
			});
		} else {
			// Only the top foreground layer stops the move here.
			if(this.currentForegroundLayer == LevelEditorScene.map.tilesForeground.size() - 1) return;
			OrderedTile[][] toMove = LevelEditorScene.map.tilesForeground.get(currentForegroundLayer);
			LevelEditorScene.map.tilesForeground.add(currentForegroundLayer + 2, toMove);
			LevelEditorScene.map.tilesForeground.remove(currentForegroundLayer);
			currentForegroundLayer++;
			this.setButtonSelected(this.tileForegroundButtons.get(tileForegroundButtons.size() - 1 - currentForegroundLayer));
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < LevelEditorScene.map.tilesForeground.size(); i++) {
						LevelEditorScene.updateLayerManagerThumbnail(i);
					}
				}
			});
		}
		
		this.validate();
	}
	
	/**
	 * Moves the currently selected layer DOWN in order
	 */
	public synchronized void moveLayerDown() {
		if(onBackgroundLayers) {
			// Also covers the negative special layer indices.
			if(currentLayer <= 0) return;
			OrderedTile[][] toMove = LevelEditorScene.map.tilesBackground.get(currentLayer);
			// Inserting below first shifts the original up by one, so it is removed at index + 1.
			// Example: [A, B, C] with index 2 becomes [A, C, B, C], then [A, C, B], and the index
			// becomes 1.
			LevelEditorScene.map.tilesBackground.add(currentLayer - 1, toMove);
			LevelEditorScene.map.tilesBackground.remove(currentLayer + 1);
			currentLayer--;
			this.setButtonSelected(tileBackgroundButtons.get(tileBackgroundButtons.size() - 1 - currentLayer));
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < LevelEditorScene.map.tilesBackground.size(); i++) {
						LevelEditorScene.updateLayerManagerThumbnail(i);
					}
				}
			});
		} else {
			if(currentForegroundLayer == 0) return;
			OrderedTile[][] toMove = LevelEditorScene.map.tilesForeground.get(currentForegroundLayer);
			LevelEditorScene.map.tilesForeground.add(currentForegroundLayer - 1, toMove);
			LevelEditorScene.map.tilesForeground.remove(currentForegroundLayer + 1);
			currentForegroundLayer--;
			this.setButtonSelected(tileForegroundButtons.get(tileForegroundButtons.size() - 1 - currentForegroundLayer));
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < LevelEditorScene.map.tilesForeground.size(); i++) {
						LevelEditorScene.updateLayerManagerThumbnail(i);
					}
				}
			});
		}
		
		this.validate();
	}
	
	/**
	 * Used to reset the selection state after a new button has been clicked.
	 * @param button The button clicked by the user
	 */
	private void setButtonSelected(SMWButton button) {
		// Only the buttons of the side now shown are cleared; in foreground mode the tile type
		// button is cleared as well although it is off the panel.
		if(onBackgroundLayers) {
			for(SMWButton b : tileBackgroundButtons) {
				b.setSelected(false);
			}
			iTileButton.setSelected(false);
			tileTypeButton.setSelected(false);
			spawnButton.setSelected(false);
			warpButton.setSelected(false);
		} else {
			this.tileTypeButton.setSelected(false);
			for(SMWButton b : tileForegroundButtons) {
				b.setSelected(false);
			}
		}
		
		//Now set the current button to true
		button.setSelected(true);
	}
	
	/**
	 * Selects the layer named by the clicked button's action command
	 */
	public void actionPerformed(ActionEvent e) {
		if(onBackgroundLayers) {
			// Special buttons carry their negative constant as command and tile buttons their
			// layer index, so this single parse covers both kinds.
			byte b = Byte.parseByte(e.getActionCommand());
			if(b == TILE_TYPE) {
				// Remembers the layer active before the tile type layer, clamped to 0 when a
				// special layer was active.
				previousTileLayer = currentLayer;
				if(previousTileLayer < 0) {
					previousTileLayer = 0;
				}
			}
			// From here currentLayer may be negative, which the layer edits check for.
			currentLayer = b;
			
			this.setButtonSelected((SMWButton)e.getSource());
			
			// Focus returns to the panel after the click so the key shortcuts keep working.
			this.requestFocus();
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Runs later on the event thread and reads currentLayer at that time, so the
					// toolset is left unchanged when the spawn zone layer is chosen.
					if(currentLayer != SPAWN_ZONE) {
						LevelEditorScene.updateToolset();
					}
				}
			});
		} else {
			byte b = Byte.parseByte(e.getActionCommand());
			if(b == TILE_TYPE) {
				previousTileLayer = currentForegroundLayer;
				if(previousTileLayer < 0) {
					previousTileLayer = 0;
				}
			}
			currentForegroundLayer = b;
			// getCurrentBackgroundLayer returns this foreground index until switchToBackground
			// resets it.
			currentLayer = b;
			
			this.setButtonSelected((SMWButton)e.getSource());
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					LevelEditorScene.updateToolset();
				}
			});
			
			this.requestFocus();
		}
	}
	
	/**
	 * Called upon a key attempting to be pushed
	 */
	public void keyPressed(KeyEvent e) {
	}
	
	/**
	 * Called upon a key being released
	 */
	public void keyReleased(KeyEvent e) {
		int keyCode = e.getKeyCode();
		
		// Page Up and Page Down reorder, Insert and Delete add and remove, End and Home switch
		// sides; every edit acts on the side now shown.
		switch(keyCode) {
			case KeyEvent.VK_PAGE_UP:
				moveLayerUp();
			break;
			case KeyEvent.VK_PAGE_DOWN:
				moveLayerDown();
			break;
			case KeyEvent.VK_INSERT:
				addLayer();
			break;
			case KeyEvent.VK_DELETE:
				deleteLayer();
			break;
			case KeyEvent.VK_END:
				switchToBackground();
			break;
			case KeyEvent.VK_HOME:
				switchToForeground();
			break;
		}
		// Runs for every released key, including keys with no case, so the map images are rebuilt
		// even on unmapped keys.
		LevelEditorScene.recalculateMapImages();
	}
	
	/**
	 * Called upon a key being typed
	 */
	public void keyTyped(KeyEvent e) {}
	
	public void switchToForeground() {
		if(!onBackgroundLayers) return;
		
		for(SMWButton button : tileBackgroundButtons) {
			this.remove(button);
		}
		this.remove(iTileButton);
		this.remove(tileTypeButton);
		this.remove(spawnButton);
		this.remove(warpButton);
		for(SMWButton button : tileForegroundButtons) {
			this.add(button);
		}
		
		onBackgroundLayers = false;
		this.repaint();
		this.validate();
		// Only currentLayer is reset; currentForegroundLayer keeps its last value.
		currentLayer = 0;
	}
	
	public void switchToBackground() {
		if(this.onBackgroundLayers) return;
		
		for(SMWButton button : tileForegroundButtons) {
			this.remove(button);
		}
		
		//Add all the non-foreground layer buttons
		this.add(warpButton);
		this.add(spawnButton);
		this.add(tileTypeButton);
		this.add(iTileButton);
		
		for(SMWButton button : tileBackgroundButtons) {
			this.add(button);
		}
		
		onBackgroundLayers = true;
		this.repaint();
		this.validate();
		// A foreground click also wrote currentLayer, so both indices are reset.
		currentLayer = 0;
		currentForegroundLayer = 0;
	}
	
	public boolean isOnBackgroundLayers() {
		return onBackgroundLayers;
	}
	
	public String toString() {
		// Reports only the index of the side now shown, which may be a negative special constant
		// on the background side.
		if(onBackgroundLayers) return "Current Background Layer: " + Byte.toString(currentLayer);
		else return "Current Foreground Layer: " + Byte.toString(currentForegroundLayer);
	}
}
