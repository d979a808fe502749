/*
 * Shows a Swing panel that previews one map entity and holds that entity's own menus and controls,
 * plus a nested window of nine buttons for choosing which entity type to create. A button click
 * builds a new entity at the stored position and hands it to reset. reset installs the entity's
 * menus and controls, then, later on the event thread, adds it to the level's entity list.
 * changeToEntity instead reloads an entity already in that list, by the index the scene listener
 * reports. run calls update in a loop while the scene runs, and paintComponent draws the entity's
 * image centred on a grey square.
 */
package com.melsalia.leveleditor;

import com.melsalia.entity.BulletBillEntity;
import com.melsalia.entity.EditableEntity;
import com.melsalia.entity.FireballBar;
import com.melsalia.entity.Flamethrower;
import com.melsalia.entity.KuriboShoe;
import com.melsalia.entity.PiranhaPlant;
import com.melsalia.entity.Rotodisc;
import com.melsalia.entity.Spike;
import com.melsalia.entity.Spring;
import com.melsalia.entity.ThrowBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class MapEntityEditor extends EditorComponent {

	private static final long serialVersionUID = -1976387344240081373L;

	/**
	 * Preferred size of the whole editor, and also the area filled grey and used to centre the
	 * preview image.
	 */
	private final Dimension EDITOR_DIM = new Dimension(256, 256);

	/**
	 * Preferred size of the bordered panel that holds the current entity's own controls.
	 */
	private final Dimension LAYOUT_DIM = new Dimension(256, 64);

	/**
	 * Stays null until reset or changeToEntity runs; the menu bar and content panel are rebuilt
	 * from it each time it changes.
	 */
	private EditableEntity currentEntity;

	private JMenuBar menuBar;

	private JPanel contentPanel = new JPanel();

	public MapEntityEditor() {
		super();

		contentPanel.setBorder(new LineBorder(Color.BLACK));
		contentPanel.setPreferredSize(LAYOUT_DIM);
		add(contentPanel);
		this.validate();

		this.setPreferredSize(EDITOR_DIM);

		// Both run while currentEntity is still null, so they leave an empty menu bar and an empty
		// panel until an entity is chosen.
		setupMenuBar();
		setupEntityComponents();

		// Mouse events on the editor go to the handlers below, which pass them on to the entity.
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	/**
	 * Each setupMenuBar call replaces this object, so a caller holding an earlier bar will not see
	 * the menus of a later entity.
	 */
	public JMenuBar getMenuBar() {
		return menuBar;
	}

	private void setupMenuBar() {
		menuBar = new JMenuBar();

		if (currentEntity != null) {
			if (currentEntity.menuOptions != null) {
				for (JMenu m : currentEntity.menuOptions) {
					menuBar.add(m);
				}
			}
		}

		menuBar.validate();
	}

	/**
	 * Clears the panel first so controls from the previous entity never stay alongside the new
	 * ones; a FlowLayout is used when the entity gives no layout of its own.
	 */
	private void setupEntityComponents() {
		for (Component c : contentPanel.getComponents()) {
			contentPanel.remove(c);
		}

		if (currentEntity != null) {
			if (currentEntity.layout != null) {
				contentPanel.setLayout(currentEntity.layout);
			} else {
				contentPanel.setLayout(new FlowLayout());
			}

			if (currentEntity.components != null) {
				for (JComponent c : currentEntity.components) {
					contentPanel.add(c);
				}
			}
		}

		contentPanel.validate();
	}

	/**
	 * setSwingComponents must run before the two setup calls, because both read the menus and
	 * components it prepares. The argument must be non-null, as it is dereferenced at once. Each
	 * call appends to mapEntities, so resetting with the same entity twice lists it twice.
	 */
	public void reset(final EditableEntity currentEntity) {
		this.currentEntity = currentEntity;

		currentEntity.setSwingComponents();

		setupMenuBar();
		setupEntityComponents();

		// The list change and the new menu item are deferred to the event dispatch thread, after
		// the editor's own controls are rebuilt.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				LevelEditorScene.map.mapEntities.add(currentEntity);
				LevelEditorScene.mapEntityListener.addEntityMenuItem();
			}
		});
	}

	/**
	 * The grey fill is drawn first, so with no entity or no image the caught exception leaves just
	 * the grey square. A Rotodisc or FireballBar is previewed by the image of its first disc or
	 * fireball.
	 */
	public void paintComponent(Graphics g) {
		try {
			super.paintComponent(g);

			Graphics2D g2D = (Graphics2D) g;

			g2D.setColor(Color.LIGHT_GRAY);
			g2D.fill(new Rectangle(EDITOR_DIM));

			BufferedImage draw;

			if (currentEntity instanceof Rotodisc) {
				draw = ((Rotodisc) currentEntity).discs.get(0).getImage();
			} else if (currentEntity instanceof FireballBar) {
				draw = ((FireballBar) currentEntity).fireballs.get(0).getImage();
			} else {
				draw = currentEntity.getImage();
			}

			int width = draw.getWidth();
			int height = draw.getHeight();

			// Centres the image: a 32 by 32 image goes at ((256 - 32) / 2, (256 - 32) / 2), which
			// is (112, 112).
			g2D.drawImage(draw, (int) ((EDITOR_DIM.getWidth() - width) / 2),
					(int) ((EDITOR_DIM.getHeight() - height) / 2), null);
		} catch (NullPointerException e) {
			// No entity or image yet, so there is nothing to draw
		}
	}

	public void update(long timePassed) {
		super.update(timePassed);

		if (currentEntity != null) {
			currentEntity.update(timePassed);
		}
	}

	/**
	 * When the listener's index is -1, the current entity is kept and only its menus and controls
	 * are rebuilt. Unlike reset, this does not add anything to the map.
	 */
	public void changeToEntity(int entity) {
		if (LevelEditorScene.mapEntityListener.getCurrentEntityIndex() != -1) {
			currentEntity = LevelEditorScene.map.mapEntities.get(LevelEditorScene.mapEntityListener
					.getCurrentEntityIndex());
		}

		currentEntity.setSwingComponents();

		setupMenuBar();
		setupEntityComponents();
	}

	/**
	 * The event is consumed whether or not the entity handles it.
	 */
	public void mousePressed(MouseEvent e) {
		if (currentEntity instanceof MouseListener) {
			((MouseListener) currentEntity).mousePressed(e);
		}

		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		if (currentEntity instanceof MouseListener) {
			((MouseListener) currentEntity).mouseReleased(e);
		}

		e.consume();
	}

	public void mouseDragged(MouseEvent e) {
		if (currentEntity instanceof MouseMotionListener) {
			((MouseMotionListener) currentEntity).mouseDragged(e);
		}

		e.consume();
	}

	/**
	 * totalTime holds the timestamp of the previous pass, so each update gets the milliseconds
	 * since then. For example, a 3 ms update plus the 16 ms sleep gives about 19 on the next pass.
	 * An interrupt ends the loop after printing the trace.
	 */
	public void run() {
		try {
			long startTime = System.currentTimeMillis();
			long totalTime = startTime;
			long timePassed;

			while (LevelEditorScene.isRunning()) {
				timePassed = System.currentTimeMillis() - totalTime;
				totalTime += timePassed;

				update(timePassed);

				Thread.sleep(16);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The window lists every entity type as a 3 by 3 grid of icon buttons and creates the chosen
	 * one at the position given to the constructor.
	 */
	public static class MapEntitySelecter extends JPanel implements ActionListener {

		private static final long serialVersionUID = -1790629956666069880L;

		private static final Dimension BUTTON_DIM = new Dimension(96, 64);
		/**
		 * Built once when the class initialises and shared by every selector instance. If an image
		 * fails to load, the slots after it stay null.
		 */
		public static JButton[] entitiesButtons = setupEntities();

		/**
		 * Each ID equals its button's index in entitiesButtons and, as a string, that button's
		 * action command, which getCurrentEntity maps back to a type.
		 */
		public static final byte FIREBALL_BAR = 0, ROTODISC = 1, BULLET_BILL = 2, FLAMETHROWER = 3, PIRHANA_PLANT = 4,
				SPRING = 5, SPIKE = 6, KURIBO_SHOE = 7, THROW_BOX = 8;

		/**
		 * -1 until a button is clicked, which makes getCurrentEntity return null.
		 */
		public byte currentEntityID;

		private JFrame holdingFrame;
		private float xPos, yPos;

		public MapEntitySelecter(float xPos, float yPos) {
			this.xPos = xPos;
			this.yPos = yPos;

			this.setLayout(new GridLayout(3, 3));

			for (JButton b : entitiesButtons) {
				// The buttons are shared, so listeners from earlier selectors are removed;
				// otherwise a click would also reach a window already closed.
				for (ActionListener a : b.getActionListeners()) {
					b.removeActionListener(a);
				}

				b.setPreferredSize(BUTTON_DIM);
				b.addActionListener(this);
				this.add(b);
			}

			currentEntityID = -1;
		}

		/**
		 * Icons come from the Default pack, some cropped from the top-left corner to one frame,
		 * such as 96 by 32 for the flamethrower. Each action command is the ID as text, for
		 * example "3" for FLAMETHROWER.
		 */
		protected static JButton[] setupEntities() {
			JButton[] toReturn = new JButton[9];

			try {
				ImageIcon buttonIcon = new ImageIcon(ImageIO.read(new File(
						"res/gfx/packs/Default/projectiles/fireball.png")));
				JButton entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(FIREBALL_BAR));
				toReturn[0] = entityButton;

				buttonIcon = new ImageIcon(ImageIO.read(new File("res/gfx/packs/Default/hazards/rotodisc.png"))
						.getSubimage(0, 0, 32, 32));
				entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(ROTODISC));
				toReturn[1] = entityButton;

				buttonIcon = new ImageIcon(ImageIO.read(new File("res/gfx/packs/Default/powerups/bulletbill.png")));
				entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(BULLET_BILL));
				toReturn[2] = entityButton;

				buttonIcon = new ImageIcon(ImageIO.read(new File("res/gfx/packs/Default/hazards/flamethrower.png"))
						.getSubimage(0, 0, 96, 32));
				entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(FLAMETHROWER));
				toReturn[3] = entityButton;

				buttonIcon = new ImageIcon(ImageIO.read(new File("res/gfx/packs/Default/hazards/redpiranhaplant.png"))
						.getSubimage(0, 0, 32, 48));
				entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(PIRHANA_PLANT));
				toReturn[4] = entityButton;

				buttonIcon = new ImageIcon(ImageIO.read(new File("res/gfx/packs/Default/mapobjects/greenspring.png"))
						.getSubimage(0, 0, 32, 32));
				entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(SPRING));
				toReturn[5] = entityButton;

				buttonIcon = new ImageIcon(ImageIO.read(new File("res/gfx/packs/Default/mapobjects/spike.png")));
				entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(SPIKE));
				toReturn[6] = entityButton;

				buttonIcon = new ImageIcon(ImageIO.read(new File("res/gfx/packs/Default/mapobjects/greenkuriboshoe.png"))
						.getSubimage(0, 0, 32, 32));
				entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(KURIBO_SHOE));
				toReturn[7] = entityButton;

				buttonIcon = new ImageIcon(ImageIO.read(new File("res/gfx/packs/Default/mapobjects/throwbox.png"))
						.getSubimage(0, 0, 32, 32));
				entityButton = new JButton(buttonIcon);
				entityButton.setActionCommand(Byte.toString(THROW_BOX));
				toReturn[8] = entityButton;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return toReturn;
		}

		/**
		 * holdingFrame is only set here, so start must run before any button click.
		 */
		public void start() {
			holdingFrame = new JFrame("Select An Entity");
			holdingFrame.setResizable(false);
			holdingFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			holdingFrame.add(this);
			holdingFrame.pack();
			holdingFrame.setLocation(4, 4);
			holdingFrame.setVisible(true);
		}

		public void actionPerformed(ActionEvent e) {
			// Turns the clicked button's command back into its ID before a new entity is built
			// from it.
			currentEntityID = Byte.parseByte(e.getActionCommand());

			LevelEditorScene.mapEntityEditor.reset(getCurrentEntity());

			holdingFrame.dispose();
		}

		/**
		 * Returns a new entity on every call, at the selector's stored position, and null for -1
		 * or any ID outside the nine listed.
		 */
		public EditableEntity getCurrentEntity() {
			switch (currentEntityID) {
			case FIREBALL_BAR:
				return new FireballBar(xPos, yPos, true);
			case ROTODISC:
				return new Rotodisc(xPos, yPos, true);
			case BULLET_BILL:
				return new BulletBillEntity(xPos, yPos, true);
			case FLAMETHROWER:
				return new Flamethrower(xPos, yPos, true);
			case PIRHANA_PLANT:
				return new PiranhaPlant(xPos, yPos, true);
			case SPRING:
				return new Spring(xPos, yPos, true);
			case SPIKE:
				return new Spike(xPos, yPos, true);
			case KURIBO_SHOE:
				return new KuriboShoe(xPos, yPos, true);
			case THROW_BOX:
				return new ThrowBox(xPos, yPos, true);
			}

			return null;
		}
	}
}
