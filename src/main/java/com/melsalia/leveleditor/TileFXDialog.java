/*
 * TileFXDialog lets the user pick one effect type from a list and attaches a newly obtained effect
 * of that type to every non-null tile in the given grid. It shows that effect's drawing component
 * above its editing component. Picking the type that is already active does nothing.
 */
package com.melsalia.leveleditor;

import com.melsalia.graphics.TileFX;
import com.melsalia.map.AnimatedTile;
import com.melsalia.map.GraphicTile;
import com.melsalia.map.ImageTile;
import com.melsalia.map.InteractiveTile;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TileFXDialog extends JDialog
{
	private static final long serialVersionUID = -3070039587878583591L;
	private GraphicTile[][] editTiles;
	private TileFX.FXType currentType;
	private TileFX currentFX;
	private JComponent displayComponent;
	private JComponent editComponent;
	
	public TileFXDialog(GraphicTile[][] tileArr)
	{
		this.setTitle("TileFX");
		this.setLocation(4, 4);
		
		editTiles = tileArr;
		
		this.setLayout(new BorderLayout());
		
		final JComponent secondComponent = new JPanel();
		secondComponent.setLayout(new BorderLayout());
		
		final JList<TileFX.FXType> fxTypes = new JList<TileFX.FXType>(TileFX.FXType.values());
		fxTypes.setSelectedIndex(0);
		
		// Builds the initial panels so that displayComponent is set before the repaint at the end
		// of the constructor.
		changeFXtype(TileFX.FXType.RECOLOR, secondComponent);
		
		fxTypes.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e) 
			{
				TileFX.FXType type = (TileFX.FXType)((JList<?>)e.getSource()).getSelectedValue();
				// A ctrl-click on the selected entry clears the selection and keeps the effect.
				if(type != null)
					changeFXtype(type, secondComponent);
			}
			
		});
		
		add(fxTypes, BorderLayout.WEST);		
		add(secondComponent, BorderLayout.EAST);
		
		this.pack();
		
		displayComponent.repaint();
	}
	
	/**
	 * Strips the effect from every tile, gets the new effect, swaps in its two panels, then
	 * attaches it to each tile. Tiles that are neither ImageTile nor AnimatedTile are cast to
	 * InteractiveTile.
	 */
	private void changeFXtype(TileFX.FXType type, JComponent secondComponent)
	{
		if(type == currentType)
			return;
		
		currentType = type;
		
		for(GraphicTile[] array : editTiles)
		{
			for(GraphicTile tile : array)
			{
				if(tile != null)
				{
					if(tile instanceof ImageTile)
						((ImageTile)tile).tileFX = null;
					else if(tile instanceof AnimatedTile)
						((AnimatedTile)tile).tileFX = null;
					else
						((InteractiveTile)tile).tileFX = null;
				}
			}
		}
		
		currentFX = TileFX.getFXByType(type);	
		
		if(displayComponent != null)
			secondComponent.remove(displayComponent);
		if(editComponent != null)
			secondComponent.remove(editComponent);
		
		// Both panels are built from the grid while no tile carries an effect.
		displayComponent = currentFX.getDrawingComponent(editTiles);
		editComponent = currentFX.getEditingComponent(editTiles);
		
		secondComponent.add(displayComponent, BorderLayout.NORTH);
		secondComponent.add(editComponent, BorderLayout.SOUTH);
		pack();
		
		for(GraphicTile[] array : editTiles)
		{
			for(GraphicTile tile : array)
			{
				if(tile != null)
				{
					if(tile instanceof ImageTile)
						((ImageTile)tile).tileFX = currentFX;
					else if(tile instanceof AnimatedTile)
						((AnimatedTile)tile).tileFX = currentFX;
					else
						((InteractiveTile)tile).tileFX = currentFX;
				}
			}
		}
	}
}
