package com.melsalia.leveleditor;

import com.melsalia.BitmapFont;
import com.melsalia.DevConsole;
import com.melsalia.MapScene;
import com.melsalia.PathFollower;
import com.melsalia.Scene;
import com.melsalia.Utility;
import com.melsalia.Version;
import com.melsalia.entity.BulletBillEntity;
import com.melsalia.entity.EditableEntity;
import com.melsalia.entity.Entity;
import com.melsalia.entity.FireballBar;
import com.melsalia.entity.Rotodisc;
import com.melsalia.gui.SMWButton;
import com.melsalia.io.AnimatedTilesetDirectoryFilter;
import com.melsalia.io.ImageTilesetDirectoryFilter;
import com.melsalia.io.MapIO;
import com.melsalia.map.AnimatedTile;
import com.melsalia.map.GraphicTile;
import com.melsalia.map.ImageTile;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.OrderedTile;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.TileType;
import com.melsalia.map.Warp;
import com.melsalia.map.interactivetiles.AbstractOnOffBlock;
import com.melsalia.map.interactivetiles.AbstractOnOffSwitch;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.StateEdit;
import javax.swing.undo.UndoManager;

/**
 * Acts as the map canvas and as its own mouse, motion and key listener: the constructor registers
 * it for its own mouse events and on the tabs for keys, and mousePressed moves focus to the tabs
 * so keyReleased receives Enter, Escape and Delete. Most editing state lives in instance fields
 * shared by the handlers below.
 */
public class LevelEditorScene extends Scene implements MouseListener, MouseMotionListener, KeyListener {

    private static final long serialVersionUID = -6744131343091770540L;
    
    /**
     * Name of the logger that every warning and error in this class goes to, so all editor
     * failures land in one log.
     */
    public static final String LOGGER_NAME = "LE Logger";
    
    /**
     * Loop condition of the map update thread started in init; set true just before the threads
     * start and false by stop through stopIsRunning. It is volatile so the background thread sees
     * the change without locking.
     */
    private static volatile boolean isRunning = false;
    
    /**
     * mouseX and mouseY hold component pixels in most handlers but map pixels (divided by scale)
     * after handlePlatformPress and handleMapEntityPress. mouseRelX and mouseRelY are the tile
     * cell under the pointer, floor(pixel / (32 * scale)); at scale 0.5 a pointer at x = 100 gives
     * 100 / 16 = 6.25, so cell 6.
     */
    private int mouseX, mouseY, mouseRelX, mouseRelY;
    /**
     * Selection corners in tile cells. For selections and pastes the top corner is inclusive and
     * the bottom exclusive, so the size is bottom minus top; for the 3x3 image brush drag the
     * bottom corner is inclusive and is itself written. All four at zero means no selection.
     */
    private int topSelX, topSelY, bottomSelX, bottomSelY;
    /**
     * brushSize (tile type and spawn zone painting) and eraserBrushSize (every eraser) are square
     * sizes in cells, 1 to 4 from the Edit menu. platformFreeformIndex is the polygon vertex held
     * during a platform drag, -1 when none.
     */
    private int brushSize, eraserBrushSize, platformFreeformIndex;
    /**
     * Holds undoable edits; the limit of 10 set in the constructor drops the oldest ones beyond
     * that.
     */
    private UndoManager undoManager;
    /**
     * Snapshot of the map taken by each mouse press; mouseReleased ends it and hands it to
     * undoManager, so a press, any drag painting and the release form one undo step.
     */
    private StateEdit edit;
    /**
     * Zoom of the canvas, 0.5 or 1 in this class. paintComponent scales the graphics by it and
     * every mouse position is divided by it to get map pixels or cells.
     */
    private float scale;
    /**
     * True places and previews ImageTiles from tileViewer, false AnimatedTiles from
     * animatedTileViewer; updateToolset uses it to pick which viewer the tool pane shows for tile
     * layers.
     */
    private static boolean imageTileMode;
    /**
     * dragging marks a tile-mode drag so drawMap shows the brush preview; rightClick is set from
     * the pressed button and cleared on release; selectionMade means the rectangle is final;
     * pasted means a clipboard block floats at topSel waiting for Enter; selectiveLayerViewMode
     * draws only the current tile layer.
     */
    private boolean dragging, rightClick, mouseInFrame, selectionMode, selectionMade, pasted, debug, selectiveLayerViewMode;
    
    /**
     * The map being edited. Opening or creating a map replaces this object, so code reads it
     * through this field each time rather than keeping its own reference.
     */
    public static Map map = null;
    /**
     * Tags for the map options; replaced with a copy of the loaded map's metadata on open and
     * emptied for a new map.
     */
    public static List<String> userTags;
    /**
     * Clipboard for tile layers, shared by background and foreground layers and indexed [x][y]
     * from the selection's top corner; cells outside the map or empty when copied stay null.
     */
    private OrderedTile[][] tilesSelected;
    /**
     * Clipboard of tile types for the -2 layer, filled from the topmost layer that has a type in
     * each cell.
     */
    private PhysicalTile[][] pTilesSelected;
    /**
     * Clipboard for the interactive tile layer (-1), holding clones so later map edits don't
     * change it.
     */
    private InteractiveTile[][] iTilesSelected;
    /** The cell tilesSelected was copied from, so pasted masks can be moved by the same distance. */
    private int copiedSelX, copiedSelY;
    /**
     * Tab 0 is the map canvas; each later tab holds one platform's editor, tab i + 1 for platform
     * i, which deletePlatform relies on when it removes and renames tabs.
     */
    public static JTabbedPane tabs;
    /**
     * Window that MapEntityListener fills with the map entity editor when an entity is picked.
     */
    public static JFrame extraComponentFrame;
    
    /**
     * Tool pane under the tabs whose view updateToolset swaps to the viewer for the current layer.
     */
    private static JScrollPane pane;
    /**
     * GridBagLayout wrapper that keeps the canvas centred in its scroll pane; its preferred size
     * is kept equal to the canvas's so the scroll pane follows zoom changes.
     */
    private JPanel centeringPanel;
    private JFrame mainFrame;
    private JMenuBar menuBar;
    /**
     * Status bar text, starting as Running and replaced by load, save, screenshot and error
     * messages.
     */
    private JLabel statusLabel = new JLabel("Running");
    /**
     * Cut, Copy, Paste and Add TileFX for right-clicks in selection mode; each item reuses the
     * listener of the matching Edit menu item.
     */
    private JPopupMenu popupMenu;
    
    /**
     * These listeners, the layer manager and the viewers are static so the other editor classes
     * can reach them without a reference to this scene; they are created in the constructor and
     * setupMenu.
     */
    public static PlatformListener platformListener;
    public static MapEntityListener mapEntityListener;
    private OptionListener optionListener;
    private TileFXListener tileFXListener;
    public static LayerManager layerManager;
    public static ImageTileViewer tileViewer;
    public static AnimatedTileViewer animatedTileViewer;
    public static InteractiveTileViewer interactiveTileViewer;
    public static TileTypeViewer tileTypeViewer;
    public static WarpViewer warpViewer;
    public static MaskEditor maskEditor;
    public static MapEntityEditor mapEntityEditor;
    
    /**
     * Threads created and started by init; the three viewers run as Runnables and mapUpdateThread
     * animates the map's tiles.
     */
    private volatile Thread animatedTileViewerThread, interactiveTileViewerThread, maskEditorThread, mapUpdateThread;
    
    /**
     * Node markers for platform paths: pathNodeImage for the sampled steps, bright for the start,
     * green for polygon vertices and round-rectangle arc handles, blue for the last vertex or
     * bottom-right corner, red for the closing edge and top-left corner.
     */
    public static BufferedImage pathNodeImage, redNodeImage, greenNodeImage, blueNodeImage, brightNodeImage;
    private BufferedImage noSpawnZone, windowIcon;
    /**
     * One full-map ARGB image per tile layer with only its ImageTile graphics baked in, rebuilt by
     * recalculateMapImages so drawMap doesn't redraw every static tile each frame. Index l matches
     * map.tilesBackground or map.tilesForeground.
     */
    private static List<BufferedImage> bgTileImages, fgTileImages;
    /**
     * warpsImage holds every warp sprite and pTilesImage the tile type overlay, both at full map
     * size and rebuilt along with the layer images.
     */
    private static BufferedImage warpsImage, pTilesImage;
    /**
     * Animated cells aren't baked into the layer images because their frame changes, so drawMap
     * draws each listed cell live on every paint.
     */
    private static List<List<Point>> bgAnimTiles, fgAnimTiles; // locations of AnimatedTiles, per layer
    
    /**
     * Created in init only in release mode; paintComponent checks it for null before asking for
     * errors.
     */
    private DevConsole devConsole;
    
    /**
     * Font used only for the console warning drawn by paintComponent; loaded in init.
     */
    private BitmapFont font;
    
    /**
     * Constructor for the Level Editor. Does lots of things. :D
     */
    public LevelEditorScene() {
        // The manager is created before anything else so the first mouse press can record an edit;
        // with a limit of 10 only the ten most recent edits can be undone.
        undoManager = new UndoManager();
        undoManager.setLimit(10);
        // All seven images load in one try block: the first failing read skips the rest, leaving
        // them null, and the editor carries on after logging and showing a status message.
        try {
            pathNodeImage = ImageIO.read(new File("res/gfx/leveleditor/pathpoint.png"));
            redNodeImage = ImageIO.read(new File("res/gfx/leveleditor/redpathpoint.png"));
            greenNodeImage = ImageIO.read(new File("res/gfx/leveleditor/greenpathpoint.png"));
            blueNodeImage = ImageIO.read(new File("res/gfx/leveleditor/bluepathpoint.png"));
            brightNodeImage = ImageIO.read(new File("res/gfx/leveleditor/brightpathpoint.png"));
            noSpawnZone = ImageIO.read(new File("res/gfx/leveleditor/nospawnzone.png"));
            windowIcon = ImageIO.read(new File("lib/res/leveleditor.png"));
        }catch(IOException ex) {
            Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Error loading editor images", ex);
            statusLabel.setText("Missing images in res/gfx/leveleditor. Check error log for details.");
            ex.printStackTrace();
            
        }
        // Each group starts with one empty point list; recalculateMapImages below replaces these
        // with one list per layer of the map.
        bgAnimTiles = new ArrayList<List<Point>>();
        bgAnimTiles.add(new ArrayList<Point>());
        fgAnimTiles = new ArrayList<List<Point>>();
        fgAnimTiles.add(new ArrayList<Point>());
        dragging = false;
        rightClick = false;
        debug = false;
        imageTileMode = true;
        eraserBrushSize = 1;
        brushSize = 1;
        
        // A default map so the canvas, viewers and layer manager have something to size and draw
        // against before any file is opened.
        map = new Map();
        map.background = map.getBackground();
        userTags = new ArrayList<String>();
        // Builds the cached layer, warp and type images; they must exist before the frame is shown
        // because drawMap reads them on every paint.
        recalculateMapImages();
        
        // The viewers are built here so setupMenu can attach them as tileset listeners and
        // updateToolset can place them in the tool pane.
        tileViewer = new ImageTileViewer();
        animatedTileViewer = new AnimatedTileViewer();
        interactiveTileViewer = new InteractiveTileViewer();
        tileTypeViewer = new TileTypeViewer();
        warpViewer = new WarpViewer();
        maskEditor = new MaskEditor();
        // Pinning minimum and maximum to the preferred size keeps the split pane from stretching
        // or squashing the mask editor.
        maskEditor.setMaximumSize(maskEditor.getPreferredSize());
        maskEditor.setMinimumSize(maskEditor.getPreferredSize());
        mapEntityEditor = new MapEntityEditor();
        
        // Built after the viewers; updateToolset and the placement handlers ask it which group and
        // layer are current.
        layerManager = new LayerManager();
        
        // The title shows map.toString() and is rewritten whenever a map is opened, saved as, or
        // created.
        mainFrame = new JFrame("Level Editor - " + map.toString());
        mainFrame.setIconImage(windowIcon);
        tabs = new JTabbedPane();
        // Sets scale to 0.5 and sizes the canvas to half the map's pixel size; for a 1024x768 map
        // that is 512x384.
        reCalculateSize(0.5F);
        pane = new JScrollPane();
        // Tool pane starts half the map width wide and 192 pixels tall.
        pane.setPreferredSize(new Dimension(map.MAP_WIDTH / 2, 192));
        pane.setMinimumSize(pane.getPreferredSize());
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Scrolling by 32 pixels per unit moves one tile at a time.
        pane.getVerticalScrollBar().setUnitIncrement(32);
        pane.getHorizontalScrollBar().setUnitIncrement(32);
        
        // mode button images come from the current texture pack
        BufferedImage button = null;
        BufferedImage hover = null;
        BufferedImage press = null;
        // A file that can't be read leaves its variable null, and the buttons are built with
        // whatever images loaded.
        try {
            button = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/menu/pipe_button_9patch.png"));
            hover = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/menu/pipe_hover_9patch.png"));
            press = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/menu/pipe_press_9patch.png"));
        }catch (IOException e) {
            e.printStackTrace();
        }
        
        // Four rows, one per mode button.
        JPanel modePanel = new JPanel(new GridLayout(4, 0));
        normalModeButton = new SMWButton(button, hover, press, "Tile Mode", -1, -1);
        // Not focusable, so clicking a mode button leaves keyboard focus where it was. Each
        // button's action command tells ModeListener which mode to enter.
        normalModeButton.setFocusable(false);
        normalModeButton.setActionCommand(ModeListener.NORMAL_MODE);
        ModeListener ml = new ModeListener();
        normalModeButton.addActionListener(ml);
        modePanel.add(normalModeButton);
        selectModeButton = new SMWButton(button, hover, press, "Selection Mode", -1, -1);
        selectModeButton.setFocusable(false);
        selectModeButton.setActionCommand(ModeListener.SELECT_MODE);
        selectModeButton.addActionListener(ml);
        modePanel.add(selectModeButton);
        pathModeButton = new SMWButton(button, hover, press, "Platform Mode", -1, -1);
        pathModeButton.setFocusable(false);
        pathModeButton.setActionCommand(ModeListener.PLATFORM_MODE);
        pathModeButton.addActionListener(ml);
        modePanel.add(pathModeButton);
        entityModeButton = new SMWButton(button, hover, press, "Entity Mode", -1, -1);
        entityModeButton.setFocusable(false);
        entityModeButton.setActionCommand(ModeListener.ENTITY_MODE);
        entityModeButton.addActionListener(ml);
        modePanel.add(entityModeButton);
        // Tile mode starts selected, matching the initial state where selection, platform and
        // entity modes are all off.
        normalModeButton.setSelected(true);
        
        // The canvas goes into the centering panel, which goes into the Map tab's scroll pane.
        centeringPanel = new JPanel(new GridBagLayout());
        centeringPanel.setPreferredSize(getPreferredSize());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        centeringPanel.add(this, c);
        
        // Moving the tool pane, for example by dragging a split divider, makes ResizeListener pick
        // zoom 1 or 0.5 from the tab area's size.
        pane.addComponentListener(new ResizeListener(this));
        JScrollPane LEPane = new JScrollPane();
        LEPane.getVerticalScrollBar().setUnitIncrement(32);
        LEPane.getHorizontalScrollBar().setUnitIncrement(32);
        LEPane.setViewportView(centeringPanel);
        tabs.addTab("Map", LEPane);
        
        // Left column: mode buttons over the layer manager, with the mask editor below; right
        // column: the tabs over the tool pane.
        JSplitPane controlPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, modePanel, layerManager);
        controlPane.setDividerSize(4);
        JSplitPane leftPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, controlPane, maskEditor);
        // Divider placed at the canvas height at the current scale.
        leftPane.setDividerLocation((int)(map.MAP_HEIGHT * scale));
        JSplitPane RightPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, pane);
        // Weight 1 gives all extra height to the tabs, so the tool pane keeps its size when the
        // window grows.
        RightPane.setResizeWeight(1);
        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPane, RightPane);
        leftPane.setDividerSize(4);
        RightPane.setDividerSize(4);
        mainSplitPane.setDividerSize(4);
        // Main divider sits just right of the layer manager's minimum width.
        mainSplitPane.setDividerLocation(layerManager.getMinimumSize().width + 6);
        // setupMenu must run before the frame is shown: it creates platformListener and
        // mapEntityListener, which paintComponent and the mouse handlers read. updateToolset then
        // fills the tool pane for the layer selected at start.
        setupMenu();
        updateToolset();
        
        // The status label sits in its own split below everything, and resize weight 1 gives the
        // extra room to the editor above it.
        JSplitPane topPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainSplitPane, statusLabel);
        statusLabel.setMinimumSize(statusLabel.getPreferredSize());
        mainSplitPane.setMinimumSize(mainSplitPane.getPreferredSize());
        topPanel.setResizeWeight(1);
        topPanel.setDividerSize(4);
        mainFrame.getContentPane().add(topPanel);
        // Closing the window ends the whole process.
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.pack();
        mainFrame.setVisible(true);
        
        // The entity editor window is created now but stays hidden until an entity is picked.
        setupTertiaryWindow();
        // Keys go to the tabs, not this component; mousePressed requests focus for the tabs so the
        // selection keys reach keyReleased.
        tabs.addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    /**
     * Creates the four worker threads, writes a default config if needed, loads the font and then
     * sets running and isRunning before starting the threads. Any exception, such as an unreadable
     * font image, jumps to the catch before the flags are set, so no thread is started.
     */
    @Override
    public void init() {
        try {
            animatedTileViewerThread = new Thread(animatedTileViewer);
            interactiveTileViewerThread = new Thread(interactiveTileViewer);
            maskEditorThread = new Thread(maskEditor);
            // Anonymous updater: about every 16 ms it advances every tile's animation by the real
            // time that passed, until isRunning turns false.
            mapUpdateThread = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // totalTime starts at the current time, so the first pass advances tiles
                        // by roughly zero milliseconds.
                        long startTime = System.currentTimeMillis();
                        long totalTime = startTime;
                        while(LevelEditorScene.isRunning()) {
                            // Elapsed time since the previous pass; adding exactly that to
                            // totalTime keeps the next measurement from drifting. If the last pass
                            // ran at 1000 and now is 1017, tiles advance by 17 and totalTime
                            // becomes 1017.
                            long timePassed = System.currentTimeMillis() - totalTime;
                            totalTime += timePassed;
                            update(timePassed);
                            // The sleep sets the rate at about 60 passes a second; an interrupt or
                            // any other exception ends the loop through the catch below.
                            Thread.sleep(16L);
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                // Updates every non-null foreground tile, then every background tile, then every
                // interactive tile. This runs on the updater thread, apart from the Swing thread
                // that paints and edits the same arrays.
                private void update(long timePassed) {
                    for(OrderedTile[][] arrayOne : map.tilesForeground) {
                        for(OrderedTile[]arrayTwo : arrayOne) {
                            for(OrderedTile tile : arrayTwo) {
                                if(tile != null) {
                                    tile.update(timePassed);
                                }
                            }
                        }
                    }
                    for(OrderedTile[][] arrayOne : map.tilesBackground) {
                        for(OrderedTile[]arrayTwo : arrayOne) {
                            for(OrderedTile tile : arrayTwo) {
                                if(tile != null) {
                                    tile.update(timePassed);
                                }
                            }
                        }
                    }
                    // map.iTiles is a single grid rather than a list of layers, so it needs only
                    // two loops.
                    for(InteractiveTile[] array : map.iTiles) {
                        for(InteractiveTile i : array) {
                            if(i != null) {
                                i.update(timePassed);
                            }
                        }
                    }
                }
            });
            // When DATA doesn't exist yet, a default config is saved before anything else starts.
            if (!DATA.exists()) {
                Utility.saveDefaultConfig();
            }
            // The DevConsole exists only when isInReleaseMode() is true; paintComponent checks devConsole
            // for null.
            if (Version.isInReleaseMode()) {
                devConsole = new DevConsole();
                devConsole.setIconImage(windowIcon);
                devConsole.start();
            }
            // If the font image can't be read, the exception skips the flag setting and thread
            // starts below.
            font = new BitmapFont(ImageIO.read(new File("res/gfx/fonts/font.png")), "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~");


            // Both the inherited running flag and the static isRunning are set before start(),
            // since the updater loop exits at once if isRunning is still false.
            running = true;
            isRunning = true;
            animatedTileViewerThread.start();
            interactiveTileViewerThread.start();
            maskEditorThread.start();
            mapUpdateThread.start();
        }catch(Exception e) {
            // Any init failure is logged as SEVERE and reported in the status bar.
            Logger.getLogger(LOGGER_NAME).log(Level.SEVERE, "Error initializing LevelEditorScene", e);
            statusLabel.setText("Unknown error. Check log for details.");
            e.printStackTrace();
        }

    }
    
    /**
     * Stops the inherited scene first, then clears isRunning, which ends the updater loop after
     * its current sleep.
     */
    @Override
    public void stop() {
        super.stop();
        stopIsRunning();
    }
    /**
     * Static setter used by stop so the static flag is changed in one place.
     */
    private static void stopIsRunning() {isRunning = false;}
    
    /**
     * Shows the Open Map Dialog
     */
    private void showOpenMapDialog() {
        // Loads the chosen file before touching any editor state, so a failed load changes nothing
        // and is only logged. On success it clears platform tabs and menus, swaps the static map,
        // rebuilds platform and entity entries from the new map, refreshes tags, options, title
        // and cached images, and resets zoom to 0.5.
        File f = null;
        try {
            JFileChooser chooser = new JFileChooser("res/maps/");
            chooser.setAccessory(new MapViewAccessory(chooser, false, map));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                f = chooser.getSelectedFile();
                // This local variable shadows the static map until the assignment below, which is
                // where the editor switches over.
                Map map = MapIO.loadMap(f, true);
                // Removing index 1 until one tab is left keeps only the Map tab.
                while(tabs.getTabCount() > 1){
                    tabs.removeTabAt(1);
                }
                // addPlatformMenuItem pre-increments counter, so -1 makes the first re-added
                // platform number 0, matching its index in map.platforms.
                platformListener.counter = -1;
                // Must come before the loop below: addPlatformMenuItem reads
                // LevelEditorScene.map.platforms by counter.
                LevelEditorScene.map = map;
                tabs.validate();
                // The layer buttons are rebuilt for the new map's layer counts.
                layerManager.reloadTileLayerButtons();
                platformListener.resetPlatformMenu();
                mapEntityListener.resetEntityMenu();
                // Each platform's path iterator is rebuilt before its editor tab and menu item are
                // created.
                for(int i=0; i<map.platforms.size(); i++){
                    map.platforms.get(i).setPathIterator();
                    platformListener.addPlatformMenuItem();
                }
                // Each entity gets its Swing parts and editor mode, is replaced in the list by its
                // own clone, and gets a menu item numbered from 0, since resetEntityMenu set the
                // counter to -1.
                for(int i=0; i<map.mapEntities.size(); i++){
                    EditableEntity e = map.mapEntities.get(i);
                    e.setSwingComponents();
                    e.setEditorMode(true);
                    map.mapEntities.set(i, (EditableEntity)map.mapEntities.get(i).clone());
                    mapEntityListener.addEntityMenuItem();
                }
                statusLabel.setText("Loaded " + map.mapName + ".map.");
                HashSet<String> strings = map.metadata;
                if(strings != null) {
                    userTags = new ArrayList<String>(strings);
                }
                MapOptionDialog.updateToCurrentMap();
                mainFrame.setTitle("Level Editor - " + map.toString());
                // Caches are rebuilt for the new map's size and layers before the canvas is
                // resized, since the old images match the previous map.
                recalculateMapImages();
                // Zoom returns to 0.5; for a 1024x768 map the canvas becomes 512x384, and the
                // panels are revalidated so the scroll pane follows.
                scale = 0.5F;
                this.setPreferredSize(new Dimension(map.MAP_WIDTH / 2, map.MAP_HEIGHT / 2));
                this.setSize(this.getPreferredSize());
                centeringPanel.setPreferredSize(this.getPreferredSize());
                this.validate();
                centeringPanel.validate();
                mainFrame.validate();
            }
        } catch (Exception ex) {
            Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Error loading map " + f, ex);
            statusLabel.setText("Error loading map " + f + ". Please check error file for details.");
            ex.printStackTrace();
        }
    }
    
    /**
     * Shows the Save Map As Dialog
     */
    private void showSaveMapAsDialog() {
        // The map's name comes from the file name cut at its first dot, so castle.v2.map saves as
        // castle; an empty or null author becomes Anonymous. MapIO.saveFile is passed only the
        // map, not the chosen file. Failures are logged and shown in the status bar.
        File f = null;
        try {
            JFileChooser chooser = new JFileChooser("res/maps/");
            MapViewAccessory mva = new MapViewAccessory(chooser, true, map);
            chooser.setAccessory(mva);
            if (chooser.showDialog(this, "Save As...") == JFileChooser.APPROVE_OPTION) {
                f = chooser.getSelectedFile();
                String name = f.getName();
                if(name.contains(".")) {
                    name = name.substring(0, name.indexOf("."));
                }
                map.mapName = name;
                String credit = mva.getAuthor();
                if(credit == null || credit.equals("")) {
                    credit = "Anonymous";
                }
                map.creatorName = credit;
                // A name that is empty after cutting, as from a file named .map, saves nothing and
                // leaves the title unchanged, though mapName and creatorName were already set
                // above.
                if (map.mapName != null && !map.mapName.equals("")) {
                    MapIO.saveFile(map);
                    statusLabel.setText("Saved map as " + map.mapName + ".map.");
                    mainFrame.setTitle("Level Editor - " + map.toString());
                }
            }
        }catch(Exception ex) {
            Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Error saving map " + f, ex);
            statusLabel.setText("Error saving map " + f + ". Please check error file for details.");
            ex.printStackTrace();
        }
    }
    
    /**
     * Shows the New Map Dialog
     */
    private void showNewMapDialog(){
        // Opens the dialog; all the work happens in its ok handler.
        NewMapDialog d = new NewMapDialog(this);
        d.setVisible(true);
    }
    
    /**
     * New map dialog box, for creation of new maps
     */
    private class NewMapDialog extends JDialog implements ActionListener, ChangeListener{

        private static final long serialVersionUID = 7046310196944223229L;
        
        /**
         * Collects a name, author and size in tiles; newName, newAuthor, newWidth and newHeight
         * hold the values, and ok builds a new Map from them and resets the editor the way
         * showOpenMapDialog does. Cancel leaves the current map untouched.
         */
        private JTextField mapName, author;
        private JSpinner width, height;
        private JLabel pixelWidth, pixelHeight;
        private JButton accept, decline;
        /**
         * Width and height in tiles, kept current by stateChanged.
         */
        private int newWidth, newHeight;
        private String newName, newAuthor;
        private LevelEditorScene scene;
        
        /**
         * Constructor of NewMapDialog
         * @param levelScene LevelEditorScene to be edited by this dialog
         */
        public NewMapDialog(LevelEditorScene levelScene){
            // The scene is kept so ok can update its frame title, zoom and panels.
            scene = levelScene;
            setTitle("create a new map...");

            JPanel mainPanel = new JPanel();
            JPanel namePanel = new JPanel();
            JPanel sizePanel = new JPanel();
            JPanel pixelSizePanel = new JPanel();
            JPanel buttonPanel = new JPanel();
            JLabel mapLabel = new JLabel("Map name:");
            newName = "Untitled Map";
            mapName = new JTextField(newName);
            mapName.addActionListener(this);
            mapName.setColumns(20);
            JLabel authorLabel = new JLabel("Author:");
            newAuthor = "Anonymous";
            author = new JTextField(newAuthor);
            author.addActionListener(this);
            author.setColumns(20);
            
            // Every row gets the same width, both labels and fields plus 32, so the main panel's
            // default FlowLayout, sized to that width, places one row per line.
            Dimension d = new Dimension(mapLabel.getPreferredSize().width + mapName.getPreferredSize().width + authorLabel.getPreferredSize().width + author.getPreferredSize().width + 32, 36);
            namePanel.setPreferredSize(d);
            sizePanel.setPreferredSize(d);
            pixelSizePanel.setPreferredSize(d);
            buttonPanel.setPreferredSize(d);
            mainPanel.setPreferredSize(new Dimension(mapLabel.getPreferredSize().width + mapName.getPreferredSize().width + authorLabel.getPreferredSize().width + author.getPreferredSize().width + 32, 180));

            JLabel widthLabel = new JLabel("width:");
            newWidth = Map.DEF_REL_WIDTH;
            // Width ranges from 20 up to Map.DEF_REL_WIDTH tiles and starts at the maximum, so a
            // new map can be the default width or narrower. Height below works the same from 15 to
            // Map.DEF_REL_HEIGHT.
            width = new JSpinner(new SpinnerNumberModel(newWidth, 20, Map.DEF_REL_WIDTH, 1));
            width.addChangeListener(this);
            JLabel heightLabel = new JLabel("Height:");
            newHeight = Map.DEF_REL_HEIGHT;
            height = new JSpinner(new SpinnerNumberModel(newHeight, 15, Map.DEF_REL_HEIGHT, 1));
            height.addChangeListener(this);
            // Fixed starting text; stateChanged rewrites both labels as tiles times 32.
            pixelWidth = new JLabel("Width = 1024 px");
            pixelHeight = new JLabel("Height =768px");

            accept = new JButton("ok");
            accept.addActionListener(this);
            decline = new JButton("cancel");
            decline.addActionListener(this);

            namePanel.add(mapLabel);
            namePanel.add(mapName);
            namePanel.add(authorLabel);
            namePanel.add(author);
            sizePanel.add(widthLabel);
            sizePanel.add(width);
            sizePanel.add(heightLabel);
            sizePanel.add(height);
            pixelSizePanel.add(pixelWidth);
            pixelSizePanel.add(pixelHeight);
            buttonPanel.add(accept);
            buttonPanel.add(decline);
            mainPanel.add(namePanel);
            mainPanel.add(sizePanel);
            mainPanel.add(pixelSizePanel);
            mainPanel.add(buttonPanel);
            add(mainPanel);
            pack();
            setResizable(false);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // A JTextField fires only on Enter, so ok reads both fields itself.
            if(e.getSource().equals(mapName)){
                newName = ((JTextField)e.getSource()).getText();
            }
            else if(e.getSource().equals(author)){
                newAuthor = ((JTextField)e.getSource()).getText();
            }
            else if(e.getSource().equals(accept)){
                newName = mapName.getText();
                newAuthor = author.getText();
                // The new Map is sized in tiles from the spinners; its background is fetched after
                // name and author are set.
                map = new Map(newWidth, newHeight);
                map.mapName = newName;
                map.creatorName = newAuthor;
                map.background = map.getBackground();
                
                // As in showOpenMapDialog: only the Map tab and no platform or entity items stay.
                while(tabs.getTabCount() > 1){
                    tabs.removeTabAt(1);
                }
                // Counter to -1 so the next platform added is number 0, then the platform and
                // entity menus are emptied and tags cleared.
                platformListener.counter = -1;
                platformListener.resetPlatformMenu();
                mapEntityListener.resetEntityMenu();
                userTags = new ArrayList<String>();
                MapOptionDialog.updateToCurrentMap();
                scene.mainFrame.setTitle("Level Editor - " + map.toString());
                layerManager.reloadTileLayerButtons();
                // The tool pane shows the tile viewer matching imageTileMode, with scrollbars as
                // needed.
                pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                if(imageTileMode) {
                    pane.setViewportView(tileViewer);
                }else {
                    pane.setViewportView(animatedTileViewer);
                }
                // Caches are rebuilt for the new size before the canvas is resized to half the
                // map's pixels.
                recalculateMapImages();
                scene.scale = 0.5F;
                scene.setPreferredSize(new Dimension(map.MAP_WIDTH / 2, map.MAP_HEIGHT / 2));
                scene.setSize(scene.getPreferredSize());
                scene.centeringPanel.setPreferredSize(scene.getPreferredSize());
                scene.validate();
                scene.centeringPanel.validate();
                scene.mainFrame.validate();
                dispose();
            }
            else{
                // Cancel, the only other button, closes the dialog without changing the map.
                dispose();
            }
        }
        @Override
        public void stateChanged(ChangeEvent e) {
            // Events come only from the two spinners, so anything other than the width spinner is
            // the height. Example: width 25 sets the label to Width = 800 px.
            JSpinner source = (JSpinner)e.getSource();
            if(source.equals(width)){
                newWidth = ((Integer)source.getValue()).intValue();
            }
            else{
                newHeight = ((Integer)source.getValue()).intValue();
            }
            pixelWidth.setText("Width = " + newWidth * 32 + " px");
            pixelHeight.setText("Height = " + newHeight * 32 + " px");
        }

    }
    
    /**
     * Sets up the main menu
     */
    private void setupMenu() {
        
        // File
        
        menuBar = new JMenuBar();
        // Builds the File, Edit, Map Options, Tilesets, Platforms and Map Entities menus with
        // their accelerators, creating optionListener, tileFXListener, platformListener and
        // mapEntityListener along the way. Popup items reuse the first listener of the Edit item
        // just built, so both run the same code.
        JMenu menu = new JMenu("File");
        JMenuItem item = new JMenuItem("Open Map");
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                showOpenMapDialog();
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        menu.add(item);
        item = new JMenuItem("New Map");
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                // Yes runs Save As and then the new map dialog; No goes straight to the dialog;
                // Cancel stops. Closing the confirm box returns CLOSED_OPTION, which is neither,
                // so it also opens the dialog.
                int save = JOptionPane.showConfirmDialog(null, "Save map first?");
                if(save ==  JOptionPane.YES_OPTION){
                    showSaveMapAsDialog();
                }
                else if(save ==  JOptionPane.CANCEL_OPTION){
                    return;
                }
                showNewMapDialog();
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        menu.add(item);
        item = new JMenuItem("Save Map");
        // A map with no name yet goes to Save As; otherwise it is saved under its current name.
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                if(map.mapName == null || map.mapName.equals("")){
                    showSaveMapAsDialog();
                    return;
                }
                String mapName = map.mapName;
                try {
                    if(mapName != null && !mapName.equals("")){
                        MapIO.saveFile(map);
                        statusLabel.setText("Saved map as " + map.mapName + ".map.");
                    }
                }catch(IOException ex) {
                    Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Error saving map", ex);
                    statusLabel.setText("Error saving map. Check log for details");
                    ex.printStackTrace();
                }
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        menu.add(item);
        item = new JMenuItem("Save Map As...");
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                showSaveMapAsDialog();
            }
        });
        // Save As uses Shift+S with no Ctrl, so it doesn't clash with Ctrl+S for Save.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK));
        menu.add(item);
        menuBar.add(menu);
        
        // edit (edit it real good)
        
        optionListener = new OptionListener();
        menu = new JMenu("Edit");
        // Shared popup for selection mode, filled alongside the Edit items.
        popupMenu = new JPopupMenu();
        item = new JMenuItem("Cut");
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                // checkSelectionNull is true outside selection mode or when all four selection
                // corners are equal, so Cut and Copy do nothing in those cases.
                if(!checkSelectionNull()){
                    cutSelection();
                }
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        menu.add(item);
        JMenuItem popupItem = new JMenuItem("Cut");
        // getActionListeners()[0] is the anonymous listener just added, so the popup Cut runs the
        // same code.
        popupItem.addActionListener(item.getActionListeners()[0]);
        popupMenu.add(popupItem);
        item = new JMenuItem("Copy");
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                if(!checkSelectionNull()){
                    copySelection();
                }
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        menu.add(item);
        popupItem = new JMenuItem("Copy");
        popupItem.addActionListener(item.getActionListeners()[0]);
        popupMenu.add(popupItem);
        item = new JMenuItem("Paste");
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                // Paste works only in selection mode and only when checkSelectionMismatch finds a
                // clipboard for the current layer kind.
                if(selectionMode){
                    if(!checkSelectionMismatch()){
                        pasteSelection();
                    }
                }
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        menu.add(item);
        popupItem = new JMenuItem("Paste");
        popupItem.addActionListener(item.getActionListeners()[0]);
        popupMenu.add(popupItem);
        item = new JMenuItem("Undo");
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                // undo restores the map from the last StateEdit; the cached images must then be
                // rebuilt, since drawMap draws from them and not from the map's tiles.
                if(undoManager.canUndo()){
                    undoManager.undo();
                    recalculateMapImages();
                }
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
        menu.add(item);
        menu.add(new JSeparator());
        item = new JMenuItem("Add TileFX to Selection");
        // The TileFX listener is kept in a field and also serves the popup item below.
        tileFXListener = new TileFXListener();
        item.addActionListener(tileFXListener);
        // Accelerators with a 0 modifier fire on the bare key.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, 0));
        menu.add(item);
        popupItem = new JMenuItem("Add TileFX");
        popupItem.addActionListener(item.getActionListeners()[0]);
        popupMenu.add(popupItem);
        item = new JMenuItem("Take Screenshot");
        item.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                takeScreenshot();
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        menu.add(item);
        menu.add(new JSeparator());
        // Checkbox for selectiveLayerViewMode, starting unchecked to match the field's false
        // default.
        JCheckBoxMenuItem hideLayersButton = new JCheckBoxMenuItem("Hide Inactive Tile Layers");
        hideLayersButton.setSelected(false);
        hideLayersButton.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                // The flag flips and the checkbox is set from it, so the two stay equal whether
                // the item is clicked or its U accelerator is used.
                selectiveLayerViewMode = !selectiveLayerViewMode;
                hideLayersButton.setSelected(selectiveLayerViewMode);
            }
        });
        hideLayersButton.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, 0));
        menu.add(hideLayersButton);
        
        // Radio group for the square size used by tile type and spawn zone painting; 1x is
        // preselected to match brushSize's start value.
        item = new JMenu("Tile Type/Spawn Zone Brush Size");
        ButtonGroup brushGroup = new ButtonGroup();
        JRadioButtonMenuItem brush1x = new JRadioButtonMenuItem("1x");
        brush1x.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                brushSize = 1;
            }
        });
        brush1x.setSelected(true);
        JRadioButtonMenuItem brush2x = new JRadioButtonMenuItem("2x");
        brush2x.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                brushSize = 2;
            }
        });
        JRadioButtonMenuItem brush3x = new JRadioButtonMenuItem("3x");
        brush3x.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                brushSize = 3;
            }
        });
        JRadioButtonMenuItem brush4x = new JRadioButtonMenuItem("4x");
        brush4x.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                brushSize = 4;
            }
        });
        brushGroup.add(brush1x);
        brushGroup.add(brush2x);
        brushGroup.add(brush3x);
        brushGroup.add(brush4x);
        item.add(brush1x);
        item.add(brush2x);
        item.add(brush3x);
        item.add(brush4x);
        menu.add(item);
        
        // Radio group for the eraser size used by every right-button erase; 1x matches
        // eraserBrushSize's start value.
        item = new JMenu("Eraser Brush Size");
        ButtonGroup eraserBrushGroup = new ButtonGroup();
        JRadioButtonMenuItem eraserBrush1x = new JRadioButtonMenuItem("1x");
        eraserBrush1x.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                eraserBrushSize = 1;
            }
        });
        eraserBrush1x.setSelected(true);
        JRadioButtonMenuItem eraserBrush2x = new JRadioButtonMenuItem("2x");
        eraserBrush2x.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                eraserBrushSize = 2;
            }
        });
        JRadioButtonMenuItem eraserBrush3x = new JRadioButtonMenuItem("3x");
        eraserBrush3x.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                eraserBrushSize = 3;
            }
        });
        JRadioButtonMenuItem eraserBrush4x = new JRadioButtonMenuItem("4x");
        eraserBrush4x.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e){
                eraserBrushSize = 4;
            }
        });
        eraserBrushGroup.add(eraserBrush1x);
        eraserBrushGroup.add(eraserBrush2x);
        eraserBrushGroup.add(eraserBrush3x);
        eraserBrushGroup.add(eraserBrush4x);
        item.add(eraserBrush1x);
        item.add(eraserBrush2x);
        item.add(eraserBrush3x);
        item.add(eraserBrush4x);
        menu.add(item);
        menuBar.add(menu);
        
        // map options
        
        menu = new JMenu("Map Options");
        // Each option item sends its action command to optionListener, which opens the matching
        // MapOptionDialog page.
        item = new JMenuItem("Background...");
        item.setActionCommand(OptionListener.BACKGROUND_COMMAND);
        item.addActionListener(optionListener);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0));
        menu.add(item);
        item = new JMenuItem("Background Color...");
        item.setActionCommand(OptionListener.BACKGROUND_COLOR_COMMAND);
        item.addActionListener(optionListener);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));
        menu.add(item);
        item = new JMenuItem("Music...");
        item.setActionCommand(OptionListener.BACKGROUND_MUSIC_COMMAND);
        item.addActionListener(optionListener);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0));
        menu.add(item);
        item = new JMenuItem("Eye Candy...");
        item.setActionCommand(OptionListener.EYE_CANDY_COMMAND);
        item.addActionListener(optionListener);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0));
        menu.add(item);
        item = new JMenuItem("Tags...");
        item.setActionCommand(OptionListener.TAG_COMMAND);
        item.addActionListener(optionListener);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0));
        menu.add(item);
        menuBar.add(menu);
        
        // tilesets
        
        JMenu tileSetsMenu = new JMenu("Tilesets");
        // Both tile viewers receive the show masks command, so the toggle applies to image and
        // animated tilesets alike.
        JCheckBoxMenuItem maskItem = new JCheckBoxMenuItem("Show Masks");
        maskItem.setActionCommand("show masks");
        maskItem.addActionListener(LevelEditorScene.tileViewer);
        maskItem.addActionListener(LevelEditorScene.animatedTileViewer);
        maskItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0));
        tileSetsMenu.add(maskItem);
        tileSetsMenu.add(new JSeparator());
        ButtonGroup buttonGroup = new ButtonGroup();
        // Each folder under res/gfx/tilesets accepted by the filter becomes a radio item, except
        // .svn, anim and interactive. The folder must exist: File.list returns null for a
        // directory that isn't there.
        File file = new File("res/gfx/tilesets/");
        String[] list = file.list(new ImageTilesetDirectoryFilter());
        for(String s : list){
            if(!".svn".equals(s) && !"anim".equals(s) && !"interactive".equals(s)){
                JMenuItem tilesetButton = new JRadioButtonMenuItem(s);
                // The tileset tileViewer already shows starts checked; the item's action command
                // is the folder name tileViewer receives.
                if(s.equals(LevelEditorScene.tileViewer.getCurrentTilesetName())){
                    tilesetButton.setSelected(true);
                }
                tilesetButton.setActionCommand(s);
                buttonGroup.add(tilesetButton);
                tilesetButton.addActionListener(LevelEditorScene.tileViewer);
                tileSetsMenu.add(tilesetButton);
            }
        }
        tileSetsMenu.add(new JSeparator());
        // Animated tilesets come from res/gfx/tilesets/anim and join the same button group, so one
        // item across both lists is checked at a time.
        file = new File("res/gfx/tilesets/anim");
        list = file.list(new AnimatedTilesetDirectoryFilter());
        for(String s : list){
            if(!s.equals(".svn")){
                JMenuItem tilesetButton = new JRadioButtonMenuItem(s);
                if(s.equals(LevelEditorScene.animatedTileViewer.getCurrentTilesetName())){
                    tilesetButton.setSelected(true);
                }
                tilesetButton.setActionCommand(s);
                buttonGroup.add(tilesetButton);
                tilesetButton.addActionListener(LevelEditorScene.animatedTileViewer);
                tileSetsMenu.add(tilesetButton);
            }
        }
        menuBar.add(tileSetsMenu);
        
        // platforms
        
        platformListener = new PlatformListener();
        platformListener.platformMenu = new JMenu("Platforms");
        platformListener.platformGroup = new ButtonGroup();
        item = new JMenuItem("Create New Platform...");
        item.setActionCommand(PlatformListener.ADD_PLATFORM_COMMAND);
        item.addActionListener(platformListener);
        // P adds a platform and semicolon deletes the current one.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
        platformListener.platformMenu.add(item);
        item = new JMenuItem("Delete Platform...");
        item.setActionCommand(PlatformListener.DELETE_PLATFORM_COMMAND);
        item.addActionListener(platformListener);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SEMICOLON, 0));
        platformListener.platformMenu.add(item);
        platformListener.platformMenu.add(new JSeparator());
        menuBar.add(platformListener.platformMenu);
        
        // mapentities
        
        mapEntityListener = new MapEntityListener();
        mapEntityListener.mapEntityMenu = new JMenu("Map Entities");
        mapEntityListener.mapEntityGroup = new ButtonGroup();
        item = new JMenuItem("Add New Map Entity...");
        item.setActionCommand(MapEntityListener.ADD_ENTITY_COMMAND);
        item.addActionListener(mapEntityListener);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, 0));
        mapEntityListener.mapEntityMenu.add(item);
        item = new JMenuItem("Delete Map Entity...");
        item.setActionCommand(MapEntityListener.DELETE_ENTITY_COMMAND);
        item.addActionListener(mapEntityListener);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0));
        mapEntityListener.mapEntityMenu.add(item);
        mapEntityListener.mapEntityMenu.add(new JSeparator());
        menuBar.add(mapEntityListener.mapEntityMenu);
        
        menuBar.validate();
        mainFrame.setJMenuBar(menuBar);
    }
    
    /**
     * The window starts empty; MapEntityListener adds the map entity editor and its menu bar when
     * an entity is picked.
     */
    private void setupTertiaryWindow() {
        extraComponentFrame = new JFrame();
        extraComponentFrame.setIconImage(windowIcon);
    }
    
    /**
     * Recalculates the size of this component, based on a simple scaling system.
     * @param scale Float for the actual scale to go at. 0.5 = 50% etc.
     */
    private void reCalculateSize(float scale) {
        // Stores the zoom and sets both preferred and actual size to the map's pixel size times
        // it; map 1024x768 at 0.5 gives 512x384. The int casts truncate, so fractional sizes round
        // down.
        this.scale = scale;
        setPreferredSize(new Dimension((int)(map.MAP_WIDTH * scale), (int)(map.MAP_HEIGHT * scale)));
        setSize(new Dimension((int)(map.MAP_WIDTH * scale), (int)(map.MAP_HEIGHT * scale)));
    }
    
    /**
     * Updates the map entities.
     */
    @Override
    public void update(long timePassed) {
        // Advances every editable map entity by timePassed.
        for(EditableEntity e : map.mapEntities){
            e.update(timePassed);
        }
    }
    
    /**
     * Recalculates the background images of the map.
     */
    public static void recalculateMapImages() {
        // Rebuilds every cache drawMap uses from the current map: one image and animated-cell list
        // per layer, the warps image and the tile type overlay. It runs after edits, drags, loads
        // and undo, and allocates new full-size images each time, so its cost grows with map size
        // times layer count.
        bgTileImages = new ArrayList<BufferedImage>();
        bgAnimTiles = new ArrayList<List<Point>>();
        fgTileImages = new ArrayList<BufferedImage>();
        fgAnimTiles = new ArrayList<List<Point>>();
        // Every cache image is the map's full pixel size, so drawMap can draw each one at the
        // origin.
        warpsImage = new BufferedImage(map.MAP_WIDTH, map.MAP_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        pTilesImage = new BufferedImage(map.MAP_WIDTH, map.MAP_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        for(int i=0; i<map.tilesBackground.size(); i++){
            bgTileImages.add(new BufferedImage(map.MAP_WIDTH, map.MAP_HEIGHT, BufferedImage.TYPE_INT_ARGB));
            bgAnimTiles.add(new ArrayList<Point>());
        }
        for(int i=0; i<map.tilesForeground.size(); i++){
            fgTileImages.add(new BufferedImage(map.MAP_WIDTH, map.MAP_HEIGHT, BufferedImage.TYPE_INT_ARGB));
            fgAnimTiles.add(new ArrayList<Point>());
        }
        for(int l=0; l<map.tilesBackground.size(); l++){
            Graphics2D g2D = bgTileImages.get(l).createGraphics();
            for(int x=0; x<map.tilesBackground.get(l).length; x++){
                for(int y=0; y<map.tilesBackground.get(l)[x].length; y++){
                    if(map.tilesBackground.get(l)[x][y] != null){
                        // A cell whose graphic is an ImageTile is baked into the layer image at (x
                        // * 32, y * 32); any other non-null graphic is listed for live drawing
                        // instead; cells without a graphic are skipped.
                        if(map.tilesBackground.get(l)[x][y].getUnclonedGraphicTile() instanceof ImageTile){
                            g2D.drawImage(map.tilesBackground.get(l)[x][y].getUnclonedGraphicTile().getImage(), x * 32, y * 32, null);
                        }
                        else if(map.tilesBackground.get(l)[x][y].getUnclonedGraphicTile() != null){
                            bgAnimTiles.get(l).add(new Point(x, y));
                        }
                    }
                }
            }
            // Disposing releases the graphics; the image keeps what was drawn.
            g2D.dispose();
        }
        for(int l=0; l<map.tilesForeground.size(); l++){
            Graphics2D g2D = fgTileImages.get(l).createGraphics();
            for(int x=0; x<map.tilesForeground.get(l).length; x++){
                for(int y=0; y<map.tilesForeground.get(l)[x].length; y++){
                    if(map.tilesForeground.get(l)[x][y] != null){
                        if(map.tilesForeground.get(l)[x][y].getUnclonedGraphicTile() instanceof ImageTile){
                            g2D.drawImage(map.tilesForeground.get(l)[x][y].getUnclonedGraphicTile().getImage(), x * 32, y * 32, null);
                        }
                        else if(map.tilesForeground.get(l)[x][y].getUnclonedGraphicTile() != null){
                            fgAnimTiles.get(l).add(new Point(x, y));
                        }
                    }
                }
            }
            g2D.dispose();
        }
        
        // warps
        Graphics2D g2D = warpsImage.createGraphics();
        // map.warps is indexed [id][x][y]; each warp's sprite goes at its cell, and a later id in
        // the same cell covers an earlier one.
        for(int id = 0; id < map.warps.length; id++){
            for(int i = 0; i < map.warps[id].length; i++){
                for(int j = 0; j < map.warps[id][i].length; j++){
                    if(map.warps[id][i][j] != null){
                        g2D.drawImage(map.warps[id][i][j].sprite, i*32, j*32, null);
                    }
                }
            }
        }
        
        g2D = pTilesImage.createGraphics();
        // Marks cells already given an overlay so lower layers don't draw over them; it is indexed
        // with the same x and y as the layer grids.
        boolean[][] drewSpots = new boolean[map.REL_WIDTH][map.REL_HEIGHT]; // so that we don't re-draw new ones
        // Layers are visited from the highest foreground layer down, then the highest background
        // layer down, so each cell shows the topmost type other than NONE. Example: foreground
        // layer 1 holds NONE, foreground layer 0 holds type A and background layer 2 holds type B,
        // so the cell shows A.
        for(int l = map.tilesForeground.size() - 1; l >= 0; l--){ // start in fg though
            for(int x=0; x<map.tilesForeground.get(l).length; x++){
                for(int y=0; y<map.tilesForeground.get(l)[x].length; y++){
                    if(!drewSpots[x][y] && map.tilesForeground.get(l)[x][y] != null && map.tilesForeground.get(l)[x][y].getPhysicalTile() != null && map.tilesForeground.get(l)[x][y].getPhysicalTile().type != TileType.NONE) {
                        g2D.drawImage(tileTypeViewer.getTileTypeSubimage(map.tilesForeground.get(l)[x][y].getPhysicalTile().type), x * 32, y * 32, null);
                        drewSpots[x][y] = true;
                    }
                }
            }
        }
        for(int l = map.tilesBackground.size() - 1; l >= 0; l--){
            for(int x=0; x<map.tilesBackground.get(l).length; x++){
                for(int y=0; y<map.tilesBackground.get(l)[x].length; y++){
                    if(!drewSpots[x][y] && map.tilesBackground.get(l)[x][y] != null && map.tilesBackground.get(l)[x][y].getPhysicalTile() != null && map.tilesBackground.get(l)[x][y].getPhysicalTile().type != TileType.NONE){
                        g2D.drawImage(tileTypeViewer.getTileTypeSubimage(map.tilesBackground.get(l)[x][y].getPhysicalTile().type), x * 32, y * 32, null);
                        drewSpots[x][y] = true;
                    }
                }
            }
        }
    }
    
    /**
     * Paints this component.
     */
    @Override
    public void paintComponent(Graphics g){
        // Scaling first means everything below is drawn in map pixels; at scale 0.5 a 32-pixel
        // tile covers 16 screen pixels.
        super.paintComponent(g);
        Graphics2D g2D = (Graphics2D)g;
        g2D.scale(scale, scale);
        drawMap(g2D);
        // Platform paths and entity markers are drawn only while their mode is on, over the map.
        if(platformListener.pathMode){
            drawPlatformPaths(g2D);

        }
        if(mapEntityListener.locationsMode){
            drawEntityLocations(g2D);
        }
        // In release mode, a console that holds errors adds a text warning at (4, 32) in map
        // pixels.
        if(Version.isInReleaseMode()) {
            if(devConsole != null && devConsole.hasErrors()) {
                font.drawString(g2D, "Check debug console!", 4F, 32F);
            }
        }
        g2D.dispose();
    }
    
    /**
     * Draws the map to the screen.
     * @param g2D Graphics2D to be used for drawing
     */
    private void drawMap(Graphics2D g2D){
        
        // bgcolor
        g2D.setColor(map.bgColor);
        // Paints back to front: background colour, tiled background image, tile layers with any
        // floating paste, interactive tiles, then the brush preview and warps opaque, then the
        // type overlay, spawn zones and cursor or selection rectangle at 60% opacity.
        g2D.fillRect(0, 0, map.MAP_WIDTH, map.MAP_HEIGHT);
        
        // and the background!! :D
        g2D.setColor(Color.RED);
        // TexturePaint anchored at the origin with the image's own size tiles the background
        // across the whole map; a 256x256 image on a 1024x768 map repeats 4 by 3 times. The
        // previous paint is restored afterwards.
        if(map.background != null){
            Rectangle r = new Rectangle(0, 0, map.background.getWidth(), map.background.getHeight());
            Paint p = g2D.getPaint();
            g2D.setPaint(new TexturePaint(map.background, r));
            g2D.fill(new Rectangle(0, 0, map.MAP_WIDTH, map.MAP_HEIGHT));
            g2D.setPaint(p);
        }
        
        // tiles
        if(selectiveLayerViewMode){
            if(layerManager.isOnBackgroundLayers()) {
                int l = layerManager.getCurrentBackgroundLayer() >= 0 ? (int)layerManager.getCurrentBackgroundLayer() : -1;
                if(l != -1){
                    g2D.drawImage(bgTileImages.get(l), null, null);
                    List<Point> al = bgAnimTiles.get(l);
                    for(Point pt : al){
                        g2D.drawImage(map.tilesBackground.get(l)[pt.x][pt.y].getUnclonedGraphicTile().getImage(), pt.x*32, pt.y*32, null);
                    }
                    
                    // A floating paste is drawn over the layer at topSel but isn't in the map
                    // until finalizeSelection.
                    if(pasted){
                        for(int x=0; x<tilesSelected.length; x++){
                            for(int y=0; y<tilesSelected[x].length; y++){
                                if(tilesSelected[x][y] != null && tilesSelected[x][y].getUnclonedGraphicTile() != null){
                                    g2D.drawImage(tilesSelected[x][y].getUnclonedGraphicTile().getImage(), (topSelX+x)*32, (topSelY+y)*32, null);
                                }
                            }
                        }
                    }
                }
            }
            else {
                int l = layerManager.getCurrentForegroundLayer() >= 0 ? (int)layerManager.getCurrentForegroundLayer() : -1;
                if(l != -1) {
                    g2D.drawImage(fgTileImages.get(l), null, null);
                    List<Point> al = fgAnimTiles.get(l);
                    for(Point pt : al) {
                        g2D.drawImage(map.tilesForeground.get(l)[pt.x][pt.y].getUnclonedGraphicTile().getImage(), pt.x*32, pt.y*32, null);
                    }
                    
                    if(pasted) {
                        for(int x=0; x<tilesSelected.length; x++) {
                            for(int y=0; y<tilesSelected[x].length; y++) {
                                if(tilesSelected[x][y] != null && tilesSelected[x][y].getUnclonedGraphicTile() != null) {
                                    g2D.drawImage(tilesSelected[x][y].getUnclonedGraphicTile().getImage(), (topSelX+x) * 32, (topSelY+y) * 32, null);
                                }
                            }
                        }
                    }   
                }
            }
        }
        else {
            // All background layers draw in index order, layer 0 lowest, then the paste preview if
            // a background tile layer is current, then all foreground layers and the preview if a
            // foreground layer is current, so the preview sits within its own group.
            for(int l=0; l<map.tilesBackground.size(); l++) {
                g2D.drawImage(bgTileImages.get(l), null, null);
                List<Point> al = bgAnimTiles.get(l);
                for(Point pt : al){
                    g2D.drawImage(map.tilesBackground.get(l)[pt.x][pt.y].getUnclonedGraphicTile().getImage(), pt.x*32, pt.y*32, null);
                }
            }
            
            if(pasted && layerManager.isOnBackgroundLayers() && layerManager.getCurrentBackgroundLayer() >= 0){
                for(int x=0; x<tilesSelected.length; x++){
                    for(int y=0; y<tilesSelected[x].length; y++){
                        if(tilesSelected[x][y] != null && tilesSelected[x][y].getUnclonedGraphicTile() != null){
                            g2D.drawImage(tilesSelected[x][y].getUnclonedGraphicTile().getImage(), (topSelX+x)*32, (topSelY+y)*32, null);
                        }
                    }
                }
            }
            
            for(int l=0; l<map.tilesForeground.size(); l++) {
                g2D.drawImage(fgTileImages.get(l), null, null);
                List<Point> al = fgAnimTiles.get(l);
                for(Point pt : al){
                    g2D.drawImage(map.tilesForeground.get(l)[pt.x][pt.y].getUnclonedGraphicTile().getImage(), pt.x*32, pt.y*32, null);
                }
            }
            
            if(pasted && !layerManager.isOnBackgroundLayers()){
                for(int x=0; x<tilesSelected.length; x++){
                    for(int y=0; y<tilesSelected[x].length; y++){
                        if(tilesSelected[x][y] != null && tilesSelected[x][y].getUnclonedGraphicTile() != null){
                            g2D.drawImage(tilesSelected[x][y].getUnclonedGraphicTile().getImage(), (topSelX+x)*32, (topSelY+y)*32, null);
                        }
                    }
                }
            }
        }
        
        // interactive tiles & overlays
        
        if(!selectiveLayerViewMode || layerManager.getCurrentBackgroundLayer() == -1){
            // Interactive tiles draw over all tile layers; in selective view they appear only when
            // the interactive layer (-1) is current.
            for(int i=0; i<map.iTiles.length; i++){
                for(int j=0; j<map.iTiles[i].length; j++){
                    if(map.iTiles[i][j] != null){
                        g2D.drawImage(map.iTiles[i][j].tile.getImage(), i*32, j*32, this);
                    }
                }
            }
        }
        
        
        // Preview of a floating interactive-tile paste at its topSel offset.
        if(pasted && layerManager.getCurrentBackgroundLayer() == -1){
            for(int x=0; x<iTilesSelected.length; x++){
                for(int y=0; y<iTilesSelected[x].length; y++){
                    if(iTilesSelected[x][y] != null){
                        g2D.drawImage(iTilesSelected[x][y].getImage(), (topSelX+x)*32, (topSelY+y)*32, null);
                    }
                }
            }
        }
        
        // Debug outlines each cell's physical mask from foreground layer 0, or from background
        // layer 0 when the foreground cell has none.
        if(debug){
            for(int i=0; i<map.tilesBackground.get(0).length; i++){
                for(int j=0; j<map.tilesBackground.get(0)[i].length; j++){
                    if(map.tilesForeground.get(0)[i][j].getPhysicalTile() != null){
                        g2D.draw(map.tilesForeground.get(0)[i][j].getPhysicalTile().mask);
                    }
                    else{
                        g2D.draw(map.tilesBackground.get(0)[i][j].getPhysicalTile().mask);
                    }
                }
            }
        }
        
        // mouse
        
        g2D.setColor(Color.GREEN);
        // Brush preview during a left drag on a tile layer in image mode.
        if(imageTileMode && !rightClick && dragging && (platformListener.currentPlatformLayer >= -1) && layerManager.getCurrentBackgroundLayer() >= 0){
            // A 3x3 viewer selection is drawn as a nine-slice box over the inclusive rectangle
            // topSel to bottomSel. Example: topSel (2,3) and bottomSel (5,5) put corner tiles at
            // (2,3), (5,3), (2,5) and (5,5), edge tiles along x = 3 and 4 on the top and bottom
            // rows and y = 4 on the sides, and the centre tile at (3,4) and (4,4).
            if(tileViewer.getUnclonedSelectedTiles() != null && tileViewer.getUnclonedSelectedTiles().length == 3 && tileViewer.getUnclonedSelectedTiles()[0].length == 3){
                g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[2][2].tile, bottomSelX * 32, bottomSelY * 32, null);
                g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[0][2].tile, topSelX * 32, bottomSelY * 32, null);
                g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[2][0].tile, bottomSelX * 32, topSelY * 32, null);
                g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[0][0].tile, topSelX * 32, topSelY * 32, null);
                for(int x=(topSelX + 1); x<bottomSelX; x++){
                    g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[1][0].tile, x * 32, topSelY * 32, null);
                    g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[1][2].tile, x * 32, bottomSelY * 32, null);
                }
                for(int y=(topSelY + 1); y<bottomSelY; y++){
                    g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[0][1].tile, topSelX * 32, y * 32, null);
                    g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[2][1].tile, bottomSelX * 32, y * 32, null);
                }
                for(int x=(topSelX + 1); x<bottomSelX; x++){
                    for(int y=(topSelY + 1); y<bottomSelY; y++){
                        g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[1][1].tile, x * 32, y * 32, null);
                    }
                }
            }
            else if(tileViewer.getUnclonedSelectedTiles() != null){
                // Any other viewer selection is stamped at the cursor cell, one tile per cell from
                // the top-left.
                for(int x=0; x<tileViewer.getUnclonedSelectedTiles().length; x++){
                    for(int y=0; y<tileViewer.getUnclonedSelectedTiles()[0].length; y++){
                        g2D.drawImage(tileViewer.getUnclonedSelectedTiles()[x][y].tile, (mouseRelX + x) * 32, (mouseRelY + y) * 32, null);
                    }
                }
            }
            else if(layerManager.getCurrentBackgroundLayer() == -2){
                g2D.drawImage(tileTypeViewer.getTileTypeSubimage(tileTypeViewer.getCurrentTileType()), mouseRelX * 32, mouseRelY * 32, null);
            }
        }
        else if(!rightClick && dragging && (platformListener.currentPlatformLayer >= -1) && layerManager.getCurrentBackgroundLayer() >= 0 && animatedTileViewer.getUnclonedSelectedTiles() != null){
            // Animated mode previews the animated viewer's block at the cursor cell the same way.
            for(int x=0; x<animatedTileViewer.getUnclonedSelectedTiles().length; x++){
                for(int y=0; y<animatedTileViewer.getUnclonedSelectedTiles()[0].length; y++){
                    g2D.drawImage(animatedTileViewer.getUnclonedSelectedTiles()[x][y].getImage(), (mouseRelX + x) * 32, (mouseRelY + y) * 32, null);
                }
            }
        }
        
        // Warps are shown only on the warps layer (-4) and drawn before the translucent composite,
        // so they stay opaque.
        if(layerManager.getCurrentBackgroundLayer() == -4){ // warps
            g2D.drawImage(warpsImage, null, null);
        }
        
        Composite defaultComposite = g2D.getComposite();
        // SRC_ATOP with alpha 0.6 draws the overlays below at 60% opacity over what is already
        // painted.
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, (float)0.6));
        
        if(layerManager.getCurrentBackgroundLayer() == -2){ // physicaltiles
            g2D.drawImage(pTilesImage, null, null);
        }
        
        // Preview of a floating tile-type paste, drawn with the same type images as the cached
        // overlay.
        if(pasted && layerManager.getCurrentBackgroundLayer() == -2){
            for(int x=0; x<pTilesSelected.length; x++){
                for(int y=0; y<pTilesSelected[x].length; y++){
                    if(pTilesSelected[x][y] != null){
                        g2D.drawImage(tileTypeViewer.getTileTypeSubimage(pTilesSelected[x][y].type), (topSelX+x)*32, (topSelY+y)*32, null);
                    }
                }
            }
        }
        
        // Spawning layer (-3): each cell marked true in spawnLocs gets the no-spawn-zone image.
        if(layerManager.getCurrentBackgroundLayer() == -3){ // spawning
            for(int i=0; i<map.spawnLocs.length; i++){
                for(int j=0; j<map.spawnLocs[i].length; j++){
                    if(map.spawnLocs[i][j]){
                        g2D.drawImage(noSpawnZone, i*32, j*32, null);
                    }
                }
            }
        }
        
        // With no selection, the cursor box follows the pointer while it is inside the canvas.
        if(!selectionMode && !selectionMade){
            if(mouseInFrame){
                // Red eraser box sized eraserBrushSize cells; size 3 at cell (4,2) covers pixels
                // 128 to 224 across and 64 to 160 down.
                if(rightClick){
                    g2D.setColor(Color.RED);
                    g2D.drawRect(mouseRelX * 32, mouseRelY * 32, 32 * eraserBrushSize, 32 * eraserBrushSize);
                }
                else{
                    g2D.setColor(Color.GREEN);
                    // Green box sized brushSize on the tile type and spawn layers, where painting
                    // uses the brush; one cell elsewhere.
                    if(layerManager.isOnBackgroundLayers() && (layerManager.getCurrentBackgroundLayer() == -2 || layerManager.getCurrentBackgroundLayer() == -3))
                        g2D.drawRect(mouseRelX * 32, mouseRelY * 32, 32 * brushSize, 32 * brushSize);
                    else{
                        g2D.drawRect(mouseRelX * 32, mouseRelY * 32, 32, 32);
                    }
                }
            }
        }
        else{
            // In selection mode or with a selection, the rectangle from topSel to the exclusive
            // bottomSel is filled red at 60%, plus a one-cell green cursor.
            g2D.setColor(Color.RED);
            g2D.fillRect(topSelX * 32, topSelY * 32, (bottomSelX - topSelX) * 32, (bottomSelY - topSelY) * 32);
            if(mouseInFrame){
                g2D.setColor(Color.GREEN);
                g2D.drawRect(mouseRelX * 32, mouseRelY * 32, 32, 32);
            }
        }
        // The saved composite is restored so the overlays in paintComponent draw at full opacity.
        g2D.setComposite(defaultComposite);
    }
    
    /**
     * Draws the Paths of the current map to the Graphics.
     * @param g2D Graphics2D to be used for drawing
     */
    private void drawPlatformPaths(Graphics2D g2D){
        // With no platforms, path mode turns itself off. Otherwise only the selected platform is
        // drawn: its tiles at the path's start point, the sampled path nodes, then the handles
        // that handlePlatformPress tests for hits.
        if(map.platforms.size() == 0){
            platformListener.pathMode = false;
            return;
        }
        // Plain source-over, replacing whatever composite was last set.
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        int i = platformListener.selectedPlatform;
        Platform p = map.platforms.get(i);
        Point2D.Float startPoint = p.helper.getStartPoint();
        for(int x=0; x<p.gTiles.length; x++){
            for(int y=0; y<p.gTiles[x].length; y++){
                if(p.gTiles[x][y] != null){
                    // Tiles are centred on the start point: tile (x, y) goes at start minus half
                    // the platform size plus 32 per cell. Start (200,100) and a 64x32 platform put
                    // tile (0,0) at (168,84).
                    g2D.drawImage(p.gTiles[x][y].getImage(), (int)(startPoint.x - p.getWidth()/2.0) + x*32, (int)(startPoint.y - p.getHeight()/2.0) + y*32, null);
                }
            }
        }
        for(int x=0; x<p.iTiles.length; x++){
            for(int y=0; y<p.iTiles[x].length; y++){
                if(p.iTiles[x][y] != null){
                    g2D.drawImage(p.iTiles[x][y].tile.getImage(), (int)(startPoint.x - p.getWidth()/2.0) + x*32, (int)(startPoint.y - p.getHeight()/2.0) + y*32, null);
                }
            }
        }
        drawPathPoints(g2D, p);
        // Polygon vertices: bright for the first, blue for the last, green between.
        if(p.getPath() instanceof Polygon){
            Polygon poly = (Polygon)p.getPath();
            for(int count=0; count<poly.npoints; count++){
                if(count == 0){
                    g2D.drawImage(brightNodeImage, poly.xpoints[count] - (brightNodeImage.getWidth()/2), poly.ypoints[count] - (brightNodeImage.getHeight()/2), null);
                }
                else if(count == poly.npoints-1){
                    g2D.drawImage(blueNodeImage, poly.xpoints[count] - (blueNodeImage.getWidth()/2), poly.ypoints[count] - (blueNodeImage.getHeight()/2), null);
                }
                else{
                    g2D.drawImage(greenNodeImage, poly.xpoints[count] - (greenNodeImage.getWidth()/2), poly.ypoints[count] - (greenNodeImage.getHeight()/2), null);
                }
            }
        }
        else if(p.getPath() instanceof RoundRectangle2D){
            // Round rectangles get a green handle at x + arcWidth, y + arcHeight, the point
            // handlePlatformPress and handlePlatformDrag use for arc editing.
            RoundRectangle2D rr = (RoundRectangle2D)p.getPath();
            g2D.drawImage(greenNodeImage, (int)(rr.getX() + rr.getArcWidth() - (greenNodeImage.getWidth()/2)), (int)(rr.getY() + rr.getArcHeight() - (greenNodeImage.getHeight()/2)), null);
        }
        // Non-polygon paths get red and blue handles at the bounds' top-left and bottom-right
        // corners, matching the 8-pixel hit circles in handlePlatformPress.
        if(!(p.getPath() instanceof Polygon)){
            Rectangle bounds = p.getPath().getBounds();
            g2D.drawImage(redNodeImage, bounds.x - (redNodeImage.getWidth()/2), bounds.y - (redNodeImage.getHeight()/2), null);
            g2D.drawImage(blueNodeImage, (bounds.x + bounds.width) - (blueNodeImage.getWidth()/2), (bounds.y + bounds.height) - (blueNodeImage.getHeight()/2), null);
        }
    }
    
    /**
     * Draws the path points / nodes to a Platform.
     * @param g2D Graphics2D to use for drawing
     * @param plat Platform to draw to the Graphics
     */
    private void drawPathPoints(Graphics2D g2D, Platform plat){
        // Walks the path segment by segment and draws a node at each speed step. Each step adds
        // speed / 1000 * 50 to t, the position along the current segment from 0 to 1; when t
        // reaches 1 the overflow carries into the next segment, which starts at the end point of
        // the one just finished. Speed 4 gives steps of 0.2, about five nodes per segment.
        PathIterator it = plat.helper.getPathIterator();

        double t = 0;
        double totalTime = 0;
        double[] points;
        Point2D.Float startPoint = null, platformPoint = null;
        boolean placedPlatformPoint = false;
        while(!it.isDone()){
            points = new double[6];
            int pathType = it.currentSegment(points);
            // A move-to only sets where the next segment starts; close segments draw nothing and
            // are stepped past.
            if(pathType == PathIterator.SEG_MOVETO){
                startPoint = new Point2D.Float((float) points[0], (float) points[1]);
                it.next();
                pathType = it.currentSegment(points);
                continue;
            }
            else if(pathType == PathIterator.SEG_CLOSE){
                it.next();
                continue;
            }

            // PathFollower gives the point at t along this segment, measured from startPoint.
            Point2D.Float drawPoint = PathFollower.getPointOnPath(pathType, points, t, startPoint);
            g2D.drawImage(pathNodeImage, (int)(drawPoint.x - pathNodeImage.getWidth()/2), (int)(drawPoint.y - pathNodeImage.getHeight()/2), null);

            t+= (plat.speed / 1000.0) * 50.0;
            totalTime+= (plat.speed / 1000.0) * 50.0;
            if(totalTime >= plat.startTime && !placedPlatformPoint){
                platformPoint = PathFollower.getPointOnPath(pathType, points, totalTime - (int)totalTime, startPoint);
                placedPlatformPoint = true;
            }

            // The end point sits in a different slot of points for each segment type: 0-1 for
            // lines, 2-3 for quadratics, 4-5 for cubics.
            if(t >= 1){
                t -= 1;
                switch(pathType){
                    case PathIterator.SEG_LINETO:
                        startPoint = new Point2D.Float((float) points[0], (float) points[1]);
                        break;
                    case PathIterator.SEG_QUADTO:
                        startPoint = new Point2D.Float((float) points[2], (float) points[3]);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        startPoint = new Point2D.Float((float) points[4], (float) points[5]);
                        break;
                    default:
                        break;
                }
                it.next();
            }
        }
        // For a Polygon path, red nodes mark the edge between its last and first vertex, starting
        // from the t left over from the last segment.
        if(plat.getPath() instanceof Polygon){
            Polygon poly = (Polygon)plat.getPath();
            Point2D.Float sp = new Point2D.Float(poly.xpoints[0], poly.ypoints[0]);
            points = new double[]{poly.xpoints[poly.npoints - 1], poly.ypoints[poly.npoints - 1], 0,0,0,0}; // x and y of final point in array
            for(double count=t; count<=1; count+= plat.speed/1000.0 * 50.0){
                Point2D.Float drawPoint = PathFollower.getPointOnPath(PathIterator.SEG_LINETO, points, count, sp);
                g2D.drawImage(redNodeImage, (int)(drawPoint.x - redNodeImage.getWidth()/2), (int)(drawPoint.y - redNodeImage.getHeight()/2), null);
            }
        }
        // The bright marker goes at the helper's start point.
        platformPoint = plat.helper.getStartPoint();
        g2D.drawImage(brightNodeImage, (int)(platformPoint.x - brightNodeImage.getWidth()/2), (int)(platformPoint.y - brightNodeImage.getHeight()/2), null);
    }
    
    /**
     * Each entity draws itself at its own position; bullet bills also draw their path, and
     * rotodiscs and fireball bars draw each disc or fireball at that part's own position.
     */
    private void drawEntityLocations(Graphics2D g2D){
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        for(EditableEntity e : map.mapEntities){
            e.drawToScreen(g2D, e.entityX, e.entityY);
            if(e instanceof BulletBillEntity){
                ((BulletBillEntity)e).drawPath(g2D, map);
            }
            if(e instanceof Rotodisc) {
                for(Rotodisc.Disc d : ((Rotodisc)e).discs) {
                    d.drawToScreen(g2D, d.entityX, d.entityY);
                }
            }
            if(e instanceof FireballBar) {
                for(FireballBar.BarFireball b : ((FireballBar)e).fireballs) {
                    b.drawToScreen(g2D, b.entityX, b.entityY);
                }
            }
        }
    }

    /**
     * Mouse listener for selection.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // AWT delivers a click after its press and release, so a click without a drag on a made,
        // unpasted selection clears it; the release just before had set selectionMade.
        if(selectionMode && selectionMade && !pasted){
            selectionMade = false;
            bottomSelY = bottomSelX = topSelY = topSelX = 0;
        }
        if(selectionMode){
            // The popup trigger is checked on press, release and click, since platforms report it
            // on different events.
            if(e.isPopupTrigger()){
                popupMenu.show(this, e.getX(), e.getY());
            }
        }
        e.consume();
    }

    /**
     * Mouse listener for selection.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        // Gates cursor drawing in drawMap and position updates in mouseMoved.
        mouseInFrame = true;
        e.consume();
    }

    /**
     * Mouse listener for selection.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        mouseInFrame = false;
        e.consume();
    }

    /**
     * Mouse listener for editing map.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Focus goes to the tabs, which carry the key listener. A new StateEdit snapshots the map
        // before any change happens.
        tabs.requestFocus();
        edit = new StateEdit(map);
        // In selection mode a press starts a new selection at the cursor cell only when none is
        // made; with one made, such as a floating paste, the corners are kept.
        if(selectionMode){
            if(!selectionMade){
                topSelX = mouseRelX;
                topSelY = mouseRelY;
                bottomSelX = topSelX;
                bottomSelY = topSelY;
            }
            if(e.isPopupTrigger()){
                popupMenu.show(this, e.getX(), e.getY());
            }
        }
        else if(platformListener.pathMode){
            handlePlatformPress(e);
        }
        else if(mapEntityListener.locationsMode){
            handleMapEntityPress(e);
        }
        else{
            // Button 3 is the right button; rightClick tells mouseDragged to erase and drawMap to
            // show the red eraser box.
            rightClick = (e.getButton() == 3);
        }
        e.consume();
    }

    /**
     * Mouse listener for editing map.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // The button is read before rightClick is cleared. Selection, platform and entity modes
        // return early, so only tile editing records an undo step.
        int mouseButton = e.getButton();
        rightClick = false;
        
        // Releasing in selection mode makes the rubber-band rectangle the selection.
        if(selectionMode){
            if(!selectionMade){
                selectionMade = true;
            }
            if(e.isPopupTrigger()){
                popupMenu.show(this, e.getX(), e.getY());
            }
            return;
        }
        
        else if(platformListener.pathMode){
            handlePlatformRelease(e);
            return;
        }
        
        else if(mapEntityListener.locationsMode){
            handleMapEntityRelease(e);
            return;
        }
        
        // Clearing dragging first stops the brush preview once the tiles are placed.
        dragging = false;
        
        // Applies the current layer's tool at the release cell: button 1 places, button 3 erases,
        // any other button changes nothing. Layers 0 and up use the image or animated handler by
        // imageTileMode.
        switch(layerManager.getCurrentBackgroundLayer()) {
            case -4:
                handleWarpPlacement(mouseButton);
                break;
            case -3:
                handleSpawnZonePlacement(mouseButton);
                break;
            case -2:
                handleTileTypePlacement(mouseButton);
                break;
            case -1:
                handleInteractiveTilePlacement(mouseButton);
                break;
            default:
                if(imageTileMode) {
                    handleImageTilePlacement(mouseButton);
                }else {
                    handleAnimatedTilePlacement(mouseButton);
                }
                break;
        }
        // Caches are rebuilt before the edit is closed; StateEdit.end then captures the map as it
        // stands after the change.
        recalculateMapImages();
        edit.end();
        undoManager.addEdit(edit);
        e.consume();
    }

    /**
     * Mouse listener for editing map.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // Selection, platform and entity drags go to their own handlers. In tile editing, a right
        // drag erases as it moves, a 3x3 image selection stretches its rectangle, a shift drag
        // paints as it moves, and any other drag only tracks the cursor, placing on release.
        if(selectionMode){
            dragSelection(e);
            return;
        }
        
        else if(platformListener.pathMode){
            handlePlatformDrag(e);
            return;
        }
        
        else if(mapEntityListener.locationsMode){
            handleMapEntityDrag(e);
            return;
        }
        
        dragging = true;
        
        // Right drag recomputes the cell and erases there on each event, using button 3 for every
        // layer kind.
        if(rightClick){
            mouseX = e.getX();
            mouseY = e.getY();
            mouseRelX = (int)Math.floor(mouseX / (32.0F * scale));
            mouseRelY = (int)Math.floor(mouseY / (32.0F * scale));
            switch(layerManager.getCurrentBackgroundLayer()) {
                case -4: handleWarpPlacement(3); break;
                case -3: handleSpawnZonePlacement(3); break;
                case -2: handleTileTypePlacement(3); break;
                case -1: handleInteractiveTilePlacement(3); break;
                default: 
                    if(imageTileMode) {
                        handleImageTilePlacement(3);
                    }else{
                        handleAnimatedTilePlacement(3);
                    }
                    break;
            }
        }
        
        else if(layerManager.getCurrentBackgroundLayer() >= 0 && imageTileMode && tileViewer.getUnclonedSelectedTiles().length == 3 && tileViewer.getUnclonedSelectedTiles()[0].length == 3){
            // mouseRelX and mouseRelY aren't updated in this branch, so they stay the anchor cell
            // from before the press. The smaller of anchor and pointer becomes top, the larger
            // bottom: anchor 4 at scale 1 with the pointer at x = 200 gives 6.25, so topSelX = 4
            // and bottomSelX = 6.
            topSelX = (int)((mouseRelX > ((float)e.getX()) / (32.0F * scale)) ? (e.getX()) / (32.0F * scale) : mouseRelX);
            topSelY = (int)((mouseRelY > ((float)e.getY()) / (32.0F * scale)) ? (e.getY()) / (32.0F * scale) : mouseRelY);
            bottomSelX = (int)((mouseRelX < ((float)e.getX()) / (32.0F * scale)) ? (e.getX()) / (32.0F * scale) : mouseRelX);
            bottomSelY = (int)((mouseRelY < ((float)e.getY()) / (32.0F * scale)) ? (e.getY()) / (32.0F * scale) : mouseRelY);
            // The bottom corner is inclusive here, so it is clamped to the last cell, REL_WIDTH -
            // 1 and REL_HEIGHT - 1.
            bottomSelX = (bottomSelX > map.REL_WIDTH - 1) ? (map.REL_WIDTH - 1) : bottomSelX;
            bottomSelY = (bottomSelY > map.REL_HEIGHT - 1) ? (map.REL_HEIGHT - 1) : bottomSelY;
            
        }
        
        else if(e.isShiftDown()){
            // Shift drag places with button 1 at each cell passed, painting a trail.
            mouseX = e.getX();
            mouseY = e.getY();
            mouseRelX = (int)Math.floor(mouseX / (32.0F * scale));
            mouseRelY = (int)Math.floor(mouseY / (32.0F * scale));
            switch(layerManager.getCurrentBackgroundLayer()) {
                case -4: handleWarpPlacement(1); break;
                case -3: handleSpawnZonePlacement(1); break;
                case -2: handleTileTypePlacement(1); break;
                case -1: handleInteractiveTilePlacement(1); break;
                default: 
                    if(imageTileMode) {
                        handleImageTilePlacement(1);
                    }else {
                        handleAnimatedTilePlacement(1);
                    }
                    break;
            }
        }
        
        
        else{
            // Plain drag: only the cursor cell moves; placement waits for the release.
            mouseX = e.getX();
            mouseY = e.getY();
            mouseRelX = (int)Math.floor(mouseX / (32.0F * scale));
            mouseRelY = (int)Math.floor(mouseY / (32.0F * scale));
        }
        // All caches are rebuilt on every drag event, so painted or erased cells show at once.
        recalculateMapImages();
        e.consume();
    }

    /**
     * Mouse listener for editing map.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        // The cell updates only while the pointer is inside the canvas; repaint then moves the
        // cursor box.
        if(mouseInFrame){
            mouseX = e.getX();
            mouseY = e.getY();
            mouseRelX = (int)Math.floor(mouseX / (32.0F * scale));
            mouseRelY = (int)Math.floor(mouseY / (32.0F * scale));
        }
        e.consume();
        repaint();
    }

    /**
     * Key listener, unused.
     */
    @Override
    public void keyPressed(KeyEvent e) {}

    /**
     * Key listener for finishing, cancelling or deleting a selection.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Keys act only when a selection exists: Enter writes a floating paste into the map,
        // Escape drops selection and paste, Delete clears the selected cells or, with a paste
        // floating, drops just the paste.
        if(selectionMade){
            switch(keyCode){
                case KeyEvent.VK_ENTER:
                    finalizeSelection();
                    break;
                case KeyEvent.VK_ESCAPE:
                    cancelSelection();
                    break;
                case KeyEvent.VK_DELETE:
                    deleteSelection();
                    break;
            }
        }
        e.consume();
    }

    /**
     * Key listener, unused.
     */
    @Override
    public void keyTyped(KeyEvent e) {}
    
//********************selection**methods********************************//
    
    /**
     * Copies the selected tiles to memory before cutting/deleting them.
     */
    private void copySelection(){ // tile selection
        // Fills the clipboard for the current layer kind with clones from the selected rectangle;
        // cells outside the map stay null. Spawn and warp layers have no clipboard and copy
        // nothing.
        if(layerManager.isOnBackgroundLayers()) {
            if(layerManager.getCurrentBackgroundLayer() >= 0) {
                // The clipboard is bottom minus top in each axis: top (2,3) and bottom (5,5) give
                // 3 by 2 cells, map cells 2 to 4 across and 3 to 4 down.
                tilesSelected = new OrderedTile[bottomSelX - topSelX][bottomSelY - topSelY];
                // The copy origin is kept so clonePastedTile can move physical masks by the paste
                // distance.
                copiedSelX = topSelX;
                copiedSelY = topSelY;
                for(int x=0; x<tilesSelected.length; x++) {
                    for(int y=0; y<tilesSelected[x].length; y++) {
                        if(checkSelectionCellOutOfBounds(x, y)) {
                            continue;
                        }
                        if(map.tilesBackground.get(layerManager.getCurrentBackgroundLayer())[topSelX + x][topSelY + y] != null){
                            // Cloned, so later edits to the map don't reach the clipboard.
                            tilesSelected[x][y] = (OrderedTile)map.tilesBackground.get(layerManager.getCurrentBackgroundLayer())[topSelX + x][topSelY + y].clone();
                        }
                    }
                }
            }
            else if(layerManager.getCurrentBackgroundLayer() == -1){
                // Interactive tiles need no copy origin; finalizeSelection clones them straight
                // into place.
                iTilesSelected = new InteractiveTile[bottomSelX - topSelX][bottomSelY - topSelY];
                for(int x=0; x<iTilesSelected.length; x++) {
                    for(int y=0; y<iTilesSelected[x].length; y++) {
                        if(checkSelectionCellOutOfBounds(x, y)) {
                            continue;
                        }
                        if(map.iTiles[topSelX + x][topSelY + y] != null){
                            iTilesSelected[x][y] = (InteractiveTile)map.iTiles[topSelX + x][topSelY + y].clone();
                        }
                    }
                }
            }
            else if(layerManager.getCurrentBackgroundLayer() == -2){
                // Each cell's type is taken as the type layer shows it: the first one other than
                // NONE, from the highest foreground layer down to background layer 0.
                List<OrderedTile[][]> layers = allTileLayers();
                pTilesSelected = new PhysicalTile[bottomSelX - topSelX][bottomSelY - topSelY];
                for(int x=0; x<pTilesSelected.length; x++) {
                    for(int y=0; y<pTilesSelected[x].length; y++) {
                        if(checkSelectionCellOutOfBounds(x, y)) {
                            continue;
                        }
                        // The loop stops at the first layer that gives the cell a type.
                        for(int l=layers.size() - 1; l>=0 && pTilesSelected[x][y] == null; l--){
                            if(layers.get(l)[topSelX + x][topSelY + y] != null && layers.get(l)[topSelX + x][topSelY + y].getPhysicalTile() != null && layers.get(l)[topSelX + x][topSelY + y].getPhysicalTile().type != TileType.NONE){
                                pTilesSelected[x][y] = (PhysicalTile)layers.get(l)[topSelX + x][topSelY + y].getPhysicalTile().clone();
                            }
                        }
                    }
                }
            }
        }
        else {
            // Foreground layers use the same clipboard and origin as background tile layers.
            tilesSelected = new OrderedTile[bottomSelX - topSelX][bottomSelY - topSelY];
            copiedSelX = topSelX;
            copiedSelY = topSelY;
            for(int x=0; x<tilesSelected.length; x++) {
                for(int y=0; y<tilesSelected[x].length; y++) {
                    if(checkSelectionCellOutOfBounds(x, y)) {
                        continue;
                    }
                    if(map.tilesForeground.get(layerManager.getCurrentForegroundLayer())[topSelX + x][topSelY + y] != null){
                        tilesSelected[x][y] = (OrderedTile)map.tilesForeground.get(layerManager.getCurrentForegroundLayer())[topSelX + x][topSelY + y].clone();
                    }
                }
            }
        }
    }
    
    /**
     * Cut's the selected tiles, and saves them to memory.
     */
    private void cutSelection() {
        // Copy must come first so the clipboard is filled before the cells are cleared.
        copySelection();
        deleteSelection();
    }
    
    /**
     * Pastes the selected tiles. Allos the tiles to be dragged to anywhere else on the Map.
     */
    private void pasteSelection(){
        // A paste already floating is written into the map first, so pasting twice places two
        // copies. The new block is anchored at the cursor cell and sized from the clipboard of the
        // current layer kind, which checkSelectionMismatch has confirmed has columns.
        if(pasted){
            finalizeSelection();
        }
        topSelX = mouseRelX;
        topSelY = mouseRelY;
        if(layerManager.isOnBackgroundLayers()){
            if(layerManager.getCurrentBackgroundLayer() >= 0) {
                bottomSelX = topSelX + tilesSelected.length;
                bottomSelY = topSelY + tilesSelected[0].length;
            }
            else if(layerManager.getCurrentBackgroundLayer() == -1){
                bottomSelX = topSelX + iTilesSelected.length;
                bottomSelY = topSelY + iTilesSelected[0].length;
            }
            else if(layerManager.getCurrentBackgroundLayer() == -2){
                bottomSelX = topSelX + pTilesSelected.length;
                bottomSelY = topSelY + pTilesSelected[0].length;
            }
        }
        else {
            bottomSelX = topSelX + tilesSelected.length;
            bottomSelY = topSelY + tilesSelected[0].length;
        }
        // A paste after Cut has no selection left, so it sets one for Enter, Escape and Delete.
        pasted = selectionMade = true;
    }
    
    /**
     * Deletes the selected tiles.
     */
    private void deleteSelection() {
        // With a paste floating, Delete drops the floating block and leaves the map and the
        // selection rectangle unchanged.
        if(pasted) {
            pasted = false;
            return;
        }
        // Otherwise the cells of the current layer kind are cleared: tile cells are nullified in
        // place, interactive cells set to null, and tile types removed from every layer's cell.
        // Spawn and warp layers clear nothing, but the selection is still reset below.
        if(layerManager.isOnBackgroundLayers()) {
            if(layerManager.getCurrentBackgroundLayer() >= 0) {
                for(int x=0; x<bottomSelX - topSelX; x++) {
                    for(int y=0; y<bottomSelY - topSelY; y++) {
                        if(checkSelectionCellOutOfBounds(x, y)) {
                            continue;
                        }
                        if(map.tilesBackground.get(layerManager.getCurrentBackgroundLayer())[topSelX + x][topSelY + y] != null){
                            // The OrderedTile object stays in the array; nullify is called on it
                            // rather than the cell being set to null.
                            map.tilesBackground.get(layerManager.getCurrentBackgroundLayer())[topSelX + x][topSelY + y].nullify();
                        }
                    }
                }
            }
            else if(layerManager.getCurrentBackgroundLayer() == -1){
                for(int x=0; x<bottomSelX - topSelX; x++) {
                    for(int y=0; y<bottomSelY - topSelY; y++) {
                        if(checkSelectionCellOutOfBounds(x, y)) {
                            continue;
                        }
                        map.iTiles[topSelX + x][topSelY + y] = null;
                    }
                }
            }
            else if(layerManager.getCurrentBackgroundLayer() == -2){
                // Like the eraser, this clears the type in every layer's cell.
                List<OrderedTile[][]> layers = allTileLayers();
                for(int x=0; x<bottomSelX - topSelX; x++) {
                    for(int y=0; y<bottomSelY - topSelY; y++) {
                        if(checkSelectionCellOutOfBounds(x, y)) {
                            continue;
                        }
                        for(OrderedTile[][] layer : layers){
                            if(layer[topSelX + x][topSelY + y] != null){
                                layer[topSelX + x][topSelY + y].setPhysicalTile(null);
                            }
                        }
                    }
                }
            }
        }
        else {
            for(int x=0; x<bottomSelX - topSelX; x++) {
                for(int y=0; y<bottomSelY - topSelY; y++) {
                    if(checkSelectionCellOutOfBounds(x, y)) {
                        continue;
                    }
                    if(map.tilesForeground.get(layerManager.getCurrentForegroundLayer())[topSelX + x][topSelY + y] != null){
                        map.tilesForeground.get(layerManager.getCurrentForegroundLayer())[topSelX + x][topSelY + y].nullify();
                    }
                }
            }
        }
        // Selection cleared and caches rebuilt so the emptied cells show.
        selectionMade = false;
        bottomSelY = bottomSelX = topSelY = topSelX = 0;
        recalculateMapImages();
    }
    
    /**
     * Moves the selection a specified location, in order to paste.
     * @param e MouseEvent containing the move data
     */
    private void dragSelection(MouseEvent e){
        // With a paste floating, the block follows the cursor cell and keeps the clipboard's size.
        // Without one, the rectangle runs between the anchor cell, mouseRelX and mouseRelY as last
        // set before the drag, and the pointer.
        mouseX = e.getX();
        mouseY = e.getY();
        if(pasted){
            mouseRelX = (int)Math.floor(mouseX / (32.0F * scale));
            mouseRelY = (int)Math.floor(mouseY / (32.0F * scale));
            topSelX = mouseRelX;
            topSelY = mouseRelY;
            if(layerManager.isOnBackgroundLayers()){
                if(layerManager.getCurrentBackgroundLayer() >= 0) {
                    bottomSelX = topSelX + tilesSelected.length;
                    bottomSelY = topSelY + tilesSelected[0].length;
                }
                else if(layerManager.getCurrentBackgroundLayer() == -1){
                    bottomSelX = topSelX + iTilesSelected.length;
                    bottomSelY = topSelY + iTilesSelected[0].length;
                }
                else if(layerManager.getCurrentBackgroundLayer() == -2){
                    bottomSelX = topSelX + pTilesSelected.length;
                    bottomSelY = topSelY + pTilesSelected[0].length;
                }
            }
            else {
                bottomSelX = topSelX + tilesSelected.length;
                bottomSelY = topSelY + tilesSelected[0].length;
            }
        }
        else{
            // The smaller of anchor and pointer becomes top, the larger bottom, truncated to
            // cells. At scale 0.5 with anchor 4 and the pointer at x = 40, the pointer is at 2.5,
            // so topSelX = 2 and bottomSelX = 4, selecting cells 2 and 3.
            topSelX = (int)((mouseRelX > ((float)e.getX()) / (32.0F * scale)) ? (e.getX()) / (32.0F * scale) : mouseRelX);
            topSelY = (int)((mouseRelY > ((float)e.getY()) / (32.0F * scale)) ? (e.getY()) / (32.0F * scale) : mouseRelY);
            bottomSelX = (int)((mouseRelX < ((float)e.getX()) / (32.0F * scale)) ? (e.getX()) / (32.0F * scale) : mouseRelX);
            bottomSelY = (int)((mouseRelY < ((float)e.getY()) / (32.0F * scale)) ? (e.getY()) / (32.0F * scale) : mouseRelY);
        }
        // The bottom corner is exclusive here, so it is clamped to REL_WIDTH and REL_HEIGHT
        // themselves.
        bottomSelX = (bottomSelX >= map.REL_WIDTH) ? map.REL_WIDTH : bottomSelX;
        bottomSelY = (bottomSelY >= map.REL_HEIGHT) ? map.REL_HEIGHT : bottomSelY;
    }
    
    /**
     * Finishes off selection, and drops it into the Map.
     */
    private void finalizeSelection(){
        // Writes the clipboard of the current layer kind into the map at topSel. Null clipboard
        // cells leave the map cell unchanged and cells outside the map are skipped; the clipboard
        // is kept so the same block can be pasted again.
        if(layerManager.isOnBackgroundLayers()){
            if(layerManager.getCurrentBackgroundLayer() >= 0) {
                for(int x=0; x<tilesSelected.length; x++){
                    for(int y=0; y<tilesSelected[x].length; y++){
                        if(checkSelectionCellOutOfBounds(x, y)){
                            continue;
                        }
                        if(tilesSelected[x][y] != null){
                            // Each tile is cloned again with its mask moved by the paste distance.
                            map.tilesBackground.get(layerManager.getCurrentBackgroundLayer())[topSelX + x][topSelY + y] = clonePastedTile(x, y);
                        }
                    }
                }
            }
            else if(layerManager.getCurrentBackgroundLayer() == -1){
                for(int x=0; x<iTilesSelected.length; x++){
                    for(int y=0; y<iTilesSelected[x].length; y++){
                        if(checkSelectionCellOutOfBounds(x, y)){
                            continue;
                        }
                        if(iTilesSelected[x][y] != null){
                            // Each interactive tile is cloned into place; the clipboard copy stays
                            // untouched.
                            map.iTiles[topSelX + x][topSelY + y] = (InteractiveTile)iTilesSelected[x][y].clone();
                        }
                    }
                }
            }
            else if(layerManager.getCurrentBackgroundLayer() == -2){
                // Like handleTileTypePlacement, the type is written into every layer's cell.
                List<OrderedTile[][]> layers = allTileLayers();
                for(int x=0; x<pTilesSelected.length; x++){
                    for(int y=0; y<pTilesSelected[x].length; y++){
                        if(checkSelectionCellOutOfBounds(x, y)){
                            continue;
                        }
                        if(pTilesSelected[x][y] != null) { // if old selection didn't have physical tile, don't draw it
                            for(OrderedTile[][] layer : layers){
                                // Every layer's cell gets the type with a default mask moved to
                                // the cell's pixel position, creating an empty OrderedTile where
                                // the cell was null.
                                if(layer[topSelX + x][topSelY + y] == null){
                                    layer[topSelX + x][topSelY + y] = new OrderedTile();
                                }
                                layer[topSelX + x][topSelY + y].setPhysicalTile(new PhysicalTile(pTilesSelected[x][y].type, PhysicalTile.DEFAULT));
                                layer[topSelX + x][topSelY + y].getPhysicalTile().translate(((topSelX + x) * 32), ((topSelY + y) * 32));
                            }
                        }
                    }
                }
            }
        }
        else{
            for(int x=0; x<tilesSelected.length; x++){
                for(int y=0; y<tilesSelected[x].length; y++){
                    if(checkSelectionCellOutOfBounds(x, y)){
                        continue;
                    }
                    if(tilesSelected[x][y] != null){
                        map.tilesForeground.get(layerManager.getCurrentForegroundLayer())[topSelX + x][topSelY + y] = clonePastedTile(x, y);
                    }
                }
            }
        }
        // Paste and selection end here, and caches are rebuilt so the written tiles show.
        pasted = false;
        selectionMade = false;
        bottomSelY = bottomSelX = topSelY = topSelX = 0;
        recalculateMapImages();
    }
    
    /**
     * Every tile layer, from background layer 0 up to the highest foreground layer.
     */
    private List<OrderedTile[][]> allTileLayers(){
        // Background layers come first, then foreground, so the last index is the highest
        // foreground layer. The list is new but holds the map's own arrays, so writes through it
        // change the map.
        List<OrderedTile[][]> layers = new ArrayList<OrderedTile[][]>(map.tilesBackground);
        layers.addAll(map.tilesForeground);
        return layers;
    }
    
    /**
     * Clones a clipboard tile for the cell it is pasted into. Clones are written so the same
     * clipboard can be pasted again without sharing tile objects with the map, and the mask is
     * moved by the distance from the cell it was copied from.
     */
    private OrderedTile clonePastedTile(int x, int y){
        OrderedTile tile = (OrderedTile)tilesSelected[x][y].clone();
        if(tile.getPhysicalTile() != null){
            // Copied at (2,3) and pasted at (6,3), the mask moves by (6 - 2) * 32 = 128 pixels
            // across and 0 down.
            tile.getPhysicalTile().translate((topSelX - copiedSelX) * 32, (topSelY - copiedSelY) * 32);
        }
        return tile;
    }
    
    /**
     * Cancels current selection, ditching everything.
     */
    private void cancelSelection(){
        // A floating paste is dropped without writing to the map; the clipboards are kept for
        // another paste.
        pasted = false;
        selectionMade = false;
        bottomSelY = bottomSelX = topSelY = topSelX = 0;
    }
//**********************end*of*selection*methods****************************//
    
    /**
     * Mouse listener for Platforms.
     * @param e MouseEvent to control things
     */
    private void handlePlatformPress(MouseEvent e){
        // Decides whether the following drag reshapes the selected platform's path or moves it.
        // Polygons always count as a point grab, leaving vertex picking to handlePlatformDrag;
        // other shapes count only when the press is within 8 map pixels of the bounds' top-left or
        // bottom-right corner, or of a round rectangle's arc handle.
        int clickWidth = 8;
        // Stored in map pixels, unlike the component pixels the drag handlers store.
        mouseX = (int) (e.getX()/scale);
        mouseY = (int) (e.getY()/scale);
        platformListener.pointSelected = false;
        // -1 tells the next drag to search for a vertex near the pointer.
        platformFreeformIndex = -1;
        // Uses selectedPlatform as an index, so it needs at least one platform; ModeListener turns
        // path mode on only when the map has one.
        Shape s = map.platforms.get(platformListener.selectedPlatform).getPath();
        if(s instanceof Polygon){
            platformListener.pointSelected = true;
            return;
        }
        double pathX, pathY;
        double pathWidth, pathHeight;
        pathX = s.getBounds().x;
        pathY = s.getBounds().y;
        pathWidth = s.getBounds().width;
        pathHeight = s.getBounds().height;
        // Hit circles of radius 8 around each corner. Bounds at (100,50) sized 200x40 put the
        // bottom-right handle at (300,90); a press at (295,92) is about 5.4 pixels away, so it
        // grabs.
        Ellipse2D.Double topLeftHandle = new Ellipse2D.Double(pathX - clickWidth, pathY - clickWidth, clickWidth * 2, clickWidth * 2);
        Ellipse2D.Double bottomRightHandle = new Ellipse2D.Double(pathX + pathWidth - clickWidth, pathY + pathHeight -clickWidth, clickWidth * 2, clickWidth * 2);
        platformListener.pointSelected = (topLeftHandle.contains(mouseX, mouseY) || bottomRightHandle.contains(mouseX, mouseY));
        // A round rectangle's arc handle sits at x + arcWidth, y + arcHeight and is tested the
        // same way.
        if(s instanceof RoundRectangle2D){
            RoundRectangle2D rr = (RoundRectangle2D)s;
            double arcX = (rr.getX() + rr.getArcWidth());
            double arcY = (rr.getY() + rr.getArcHeight());
            Ellipse2D.Double arcHandle = new Ellipse2D.Double(arcX - clickWidth, arcY - clickWidth, clickWidth * 2, clickWidth * 2);
            platformListener.pointSelected = (platformListener.pointSelected) || arcHandle.contains(mouseX, mouseY);
        }
    }
    
    /**
     * Another Mouse listener for Platforms.
     * Called when mouse is dragged. Draws the new path.
     * @param e MouseEvent to control things
     */
    private void handlePlatformDrag(MouseEvent e){
        // Without a grab the whole path moves; with one the path is reshaped. The iterator is
        // rebuilt at the end so drawing follows the new shape.
        mouseX = e.getX();
        mouseY = e.getY();
        mouseRelX = (int)Math.floor(mouseX / (32.0F * scale));
        mouseRelY = (int)Math.floor(mouseY / (32.0F * scale));
        Platform p = map.platforms.get(platformListener.selectedPlatform);
        if(!platformListener.pointSelected){
            if(p.getPath() instanceof RectangularShape){
                RectangularShape s = (RectangularShape)p.getPath();
                // Moves the frame's top-left to the pointer, snapped to the 32-pixel cell grid
                // with shift, keeping width and height.
                if(e.isShiftDown()){
                    s.setFrame(mouseRelX * 32, mouseRelY * 32, s.getWidth(), s.getHeight());
                }
                else{
                    s.setFrame(mouseX / scale, mouseY / scale, s.getWidth(), s.getHeight());
                }
            }
            else if(p.getPath() instanceof Line2D){
                // A line keeps its rise and run, so moving the first endpoint drags the second
                // along.
                Line2D l = (Line2D)p.getPath();
                double rise = l.getY2() - l.getY1();
                double run = l.getX2() - l.getX1();
                double xSpot, ySpot;
                if(e.isShiftDown()){
                    xSpot = mouseRelX * 32;
                    ySpot = mouseRelY * 32;
                }
                else{
                    xSpot = mouseX / scale;
                    ySpot = mouseY / scale;
                }
                l.setLine(xSpot, ySpot, xSpot + run, ySpot + rise);
            }
        }
        else{
            // Map-pixel copies of the stored pointer shadow the fields for the rest of this
            // branch.
            double mouseX =this.mouseX / scale;
            double mouseY = this.mouseY /scale;
            Rectangle pathBounds = p.getPath().getBounds();
            double changeWidth, changeHeight, changeX, changeY;
            changeWidth = changeHeight = changeX = changeY = 0;
            Shape path = p.getPath();
            Point2D.Double topLeftCorner = new Point2D.Double(pathBounds.x, pathBounds.y);
            Point2D.Double bottomRightCorner = new Point2D.Double(pathBounds.x + pathBounds.width, pathBounds.y + pathBounds.height);
            Point2D.Double mouse = new Point2D.Double(mouseX, mouseY);
            if(p.getPath() instanceof Polygon){
                Polygon poly = (Polygon)p.getPath();
                // Only vertices closer than 8 map pixels can be grabbed.
                double smallest = 8;
                LinkedList<Point> points = new LinkedList<Point>();
                for(int i=0; i<poly.npoints; i++){
                    points.add(new Point(poly.xpoints[i], poly.ypoints[i]));
                }
                // The search runs only on the first drag event of a press; afterwards the same
                // vertex keeps following the pointer even when it passes near another.
                if(platformFreeformIndex == -1){
                    for(int i=0; i<points.size(); i++){
                        if(points.get(i).distance(mouseX, mouseY) < smallest){
                            smallest = points.get(i).distance(mouseX, mouseY);
                            platformFreeformIndex = i;
                        }
                    }
                }
                if(platformFreeformIndex != -1){
                    poly.xpoints[platformFreeformIndex] = (int)Math.round(mouseX);
                    poly.ypoints[platformFreeformIndex] = (int)Math.round(mouseY);
                    // Shift snaps the vertex to a 16-pixel grid: x = 37 gives 37 / 16 = 2.31,
                    // rounded to 2, so 32.
                    if(e.isShiftDown()){
                        poly.xpoints[platformFreeformIndex] = (int)Math.round(mouseX / 16.0) * 16;
                        poly.ypoints[platformFreeformIndex] = (int)Math.round(mouseY / 16.0) * 16;
                    }
                }
                else{
                    // No vertex near the pointer: a new one is inserted into the nearest edge, and
                    // platformFreeformIndex keeps it under the pointer for the rest of the drag.
                    smallest = Integer.MAX_VALUE;
                    int closeIndex = -1;
                    Point mousePoint = new Point((int)mouseX, (int)mouseY);
                    if(e.isShiftDown()){
                        mousePoint = new Point((int)Math.round(mouseX / 16.0) * 16, (int)Math.round(mouseY / 16.0) * 16);
                    }
                    // closeIndex i + 1 inserts between vertex i and i + 1; on a four-vertex path,
                    // a pointer nearest edge 1-2 inserts at index 2.
                    for(int i=0; i<points.size()-1; i++){
                        Line2D l = new Line2D.Double(points.get(i), points.get(i+1));
                        if(l.ptSegDist(mousePoint) < smallest){
                            smallest = l.ptSegDist(mousePoint);
                            closeIndex = i + 1;
                        }
                    }
                    // The closing edge from the last vertex back to the first is tried too;
                    // winning it appends the new vertex at the end.
                    Line2D l = new Line2D.Double(points.get(points.size() - 1), points.get(0));
                    if(l.ptSegDist(mousePoint) < smallest){
                        smallest = l.ptSegDist(mousePoint);
                        closeIndex = points.size();
                    }
                    platformFreeformIndex = closeIndex;
                    
                    points.add(closeIndex, mousePoint);
                    int[] xpoints = new int[points.size()];
                    int[] ypoints = new int[points.size()];
                    for(int i=0; i<points.size(); i++){
                        xpoints[i] = points.get(i).x;
                        ypoints[i] = points.get(i).y;
                    }
                    // A Polygon's point arrays have a fixed length, so a new Polygon built from
                    // the list replaces the path.
                    p.setPath(new Polygon(xpoints, ypoints, points.size()));
                }
            }
            if(p.getPath() instanceof RoundRectangle2D){
                RoundRectangle2D rPath = (RoundRectangle2D)path;
                Point2D.Double arcPoint = new Point2D.Double(rPath.getX() + rPath.getArcWidth(), rPath.getY() + rPath.getArcHeight());
                // The arc is edited only when its handle is nearer the pointer than both bounds
                // corners; otherwise the corner code below runs.
                if(arcPoint.distance(mouse) < topLeftCorner.distance(mouse) && arcPoint.distance(mouse) < bottomRightCorner.distance(mouse)){
                    double arcWidth = mouseX - rPath.getX();
                    double arcHeight = mouseY - rPath.getY();
                    if(e.isControlDown()){
                        // Control snaps the arc to multiples of 16: x at 100 and the pointer at
                        // 137 give 37 / 16 = 2.31, rounded to 2, so arcWidth = 32.
                        arcWidth = 16 * Math.round((mouseX - rPath.getX()) / 16.0);
                        arcHeight = 16 * Math.round((mouseY - rPath.getY()) / 16.0);
                    }
                    // Arc sizes can't go below zero.
                    arcWidth = (arcWidth > 0 ? arcWidth : 0);
                    arcHeight = (arcHeight > 0 ? arcHeight : 0);
                    rPath.setRoundRect(rPath.getX(), rPath.getY(), rPath.getWidth(), rPath.getHeight(), arcWidth, arcHeight);
                    return;
                }
            }
            // The corner nearer the pointer is the one being dragged; for the top-left corner the
            // origin moves to the pointer, shift snapping it to 16 pixels.
            if(topLeftCorner.distance(mouse) < bottomRightCorner.distance(mouse)){
                changeX = mouseX;
                changeY = mouseY;
                changeWidth = mouseX - pathBounds.x;
                changeHeight = mouseY - pathBounds.y;
                if(e.isShiftDown()){
                    changeX = 16 * Math.round(mouseX / 16.0);
                    changeY = 16 * Math.round(mouseY / 16.0);
                    changeWidth = 16 * Math.round((changeX - pathBounds.x) / 16.0);
                    changeHeight = 16 * Math.round((changeY - pathBounds.y) / 16.0);
                }
                if(path instanceof Line2D){
                    Line2D rPath = (Line2D)path;
                    rPath.setLine(changeX, changeY, rPath.getX2(), rPath.getY2());
                    // If the first endpoint passes the second on an axis, the second is set to the
                    // first's value on that axis, so x1 <= x2 and y1 <= y2 hold afterwards.
                    if(rPath.getX1() > rPath.getX2()){
                        rPath.setLine(rPath.getX1(), rPath.getY1(), rPath.getX1(), rPath.getY2());
                    }
                    if(rPath.getY1() > rPath.getY2()){
                        rPath.setLine(rPath.getX1(), rPath.getY1(), rPath.getX2(), rPath.getY1());
                    }
                }
                if(path instanceof RectangularShape){
                    RectangularShape rPath = (RectangularShape)path;
                    if(rPath.getWidth() - changeWidth < 0){
                        if(rPath.getWidth() == 0){
                            changeWidth = 0;
                        }else{
                            changeWidth -= rPath.getWidth();
                        }
                    }
                    if(rPath.getHeight() - changeHeight < 0){
                        if(rPath.getHeight() == 0){
                            changeHeight = 0;
                        }else{
                            changeHeight -= rPath.getHeight();
                        }
                    }
                    rPath.setFrame(changeX, changeY, rPath.getWidth() - changeWidth, rPath.getHeight() - changeHeight);
                }
                
            }
            else{
                // Bottom-right: the far corner follows the pointer, so the new size is the pointer
                // minus the bounds origin, with shift snapping to 16 pixels.
                changeX = mouseX;
                changeY = mouseY;
                if(e.isShiftDown()){
                    changeX = 16 * Math.round(mouseX / 16.0);
                    changeY = 16 * Math.round(mouseY / 16.0);
                }
                changeWidth = changeX - pathBounds.x;
                changeHeight = changeY - pathBounds.y;
                
                if(path instanceof Line2D){
                    Line2D rPath = (Line2D)path;
                    rPath.setLine(rPath.getX1(), rPath.getY1(), changeX, changeY);
                    if(rPath.getX1() > rPath.getX2()){
                        rPath.setLine(rPath.getX1(), rPath.getY1(), rPath.getX1(), rPath.getY2());
                    }
                    if(rPath.getY1() > rPath.getY2()){
                        rPath.setLine(rPath.getX1(), rPath.getY1(), rPath.getX2(), rPath.getY1());
                    }
                }
                if(path instanceof RectangularShape){
                    RectangularShape rPath = (RectangularShape)path;
                    rPath.setFrame(rPath.getX(), rPath.getY(), changeWidth, changeHeight);
                    // Dragging past the origin would give a negative size, so width and height are
                    // clamped to zero.
                    if(rPath.getWidth() < 0){
                        rPath.setFrame(rPath.getX(), rPath.getY(), 0, rPath.getHeight());
                    }
                    if(rPath.getHeight() < 0){
                        rPath.setFrame(rPath.getX(), rPath.getY(), rPath.getWidth(), 0);
                    }
                }
            }
        }
        // Rebuilding the iterator lets drawPathPoints and the platform's editor follow the new
        // shape.
        p.setPathIterator();
    }
    
    /**
     * Another Mouse listener for Platforms.
     * Called when mouse is released. Removes a freeform path point on right click.
     * @param e MouseEvent to control things
     */
    private void handlePlatformRelease(MouseEvent e){
        // A right-button release on a polygon path removes one vertex: the one grabbed during the
        // drag or, with none, a vertex within 8 pixels of the stored pointer position. With no
        // vertex found, the polygon is rebuilt unchanged.
        Platform p = map.platforms.get(platformListener.selectedPlatform);
        if(p.getPath() instanceof Polygon && e.getButton() == MouseEvent.BUTTON3){
            Polygon poly = (Polygon)p.getPath();
            // A polygon of two vertices keeps both.
            if(poly.npoints == 2){
                return;
            }
            double smallest = 8;
            LinkedList<Point> points = new LinkedList<Point>();
            for(int i=0; i<poly.npoints; i++){
                points.add(new Point(poly.xpoints[i], poly.ypoints[i]));
            }
            if(platformFreeformIndex == -1){
                for(int i=0; i<points.size(); i++){
                    if(points.get(i).distance(mouseX, mouseY) < smallest){
                        smallest = points.get(i).distance(mouseX, mouseY);
                        platformFreeformIndex = i;
                    }
                }
            }
            if(platformFreeformIndex != -1){
                points.remove(platformFreeformIndex);
            }
            int[] xpoints = new int[points.size()];
            int[] ypoints = new int[points.size()];
            for(int i=0; i<points.size(); i++){
                xpoints[i] = points.get(i).x;
                ypoints[i] = points.get(i).y;
            }
            p.setPath(new Polygon(xpoints, ypoints, points.size()));
        }
    }
    
    /**
     * Mouse listener for map entities.
     * Called when mouse is pressed. Stores the mouse position.
     * @param e MouseEvent to control things
     */
    private void handleMapEntityPress(MouseEvent e){
        // Stores the press position in map pixels.
        mouseX = (int) (e.getX()/scale);
        mouseY = (int) (e.getY()/scale);
    }
    
    /**
     * Mouse listener for map entities.
     * Called when mouse is dragging. Drags the location for the entity
     * @param e MouseEvent to control things
     */
    private void handleMapEntityDrag(MouseEvent e){
        // Moves the current entity to the pointer on each drag event; with no entity picked (-1)
        // only the cursor cell updates.
        mouseX = e.getX();
        mouseY = e.getY();
        mouseRelX = (int)Math.floor(mouseX / (32.0F * scale));
        mouseRelY = (int)Math.floor(mouseY / (32.0F * scale));
        if(mapEntityListener.currentEntity < 0){
            return;
        }
        // Shift passes half-cell coordinates, 16 map pixels each: at scale 0.5 a pointer at x =
        // 100 gives floor(100 / 8) = 12.
        if(e.isShiftDown()){
            map.mapEntities.get(mapEntityListener.currentEntity).setRelLocation((int)Math.floor(mouseX / (16.0F * scale)), (int)Math.floor(mouseY / (16.0F * scale)));
        }
        else{
            // Without shift the entity goes to the exact pointer position in map pixels.
            map.mapEntities.get(mapEntityListener.currentEntity).setLocation(mouseX / scale, mouseY / scale);
        }
    }
    
    /**
     * Mouse listener for map entities.
     * Called when mouse is released. Does nothing.
     * @param e MouseEvent to control things
     */
    private void handleMapEntityRelease(MouseEvent e){
    }

//******************************map*editing*commands******************
    
    /**
     * Handles image tile placement at the given mouse button
     * @param mouseButton button to use - 1 places, 3 erases
     */
    private void handleImageTilePlacement(int mouseButton){
        // Writes into the current tile layer of whichever group is active.
        OrderedTile[][] tiles;
        if(layerManager.isOnBackgroundLayers()){
                tiles = map.tilesBackground.get(layerManager.getCurrentBackgroundLayer());
        }else{
            tiles = map.tilesForeground.get(layerManager.getCurrentForegroundLayer());
        }
        // Left button: a 3x3 viewer selection over a rectangle at least two cells each way fills
        // it as a nine-slice box; anything else stamps the viewer's block at the cursor.
        if(mouseButton == 1){
            // bottom minus top must be positive both ways, so a rectangle only one cell wide or
            // tall stamps at the cursor instead.
            if(bottomSelX - topSelX > 0 && bottomSelY - topSelY > 0 && tileViewer.getUnclonedSelectedTiles().length == 3 && tileViewer.getUnclonedSelectedTiles()[0].length == 3){
                // Each cell gets a new OrderedTile holding a new PhysicalTile built from the
                // viewer's type and mask and a clone of the viewer's image tile.
                tiles[bottomSelX][bottomSelY] = new OrderedTile();
                tiles[bottomSelX][bottomSelY].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[2][2].type, tileViewer.getSelectedPhysicalTiles()[2][2].mask));
                // The mask moves by the cell's pixel offset: cell (5,2) shifts it by (160, 64).
                tiles[bottomSelX][bottomSelY].getPhysicalTile().translate(bottomSelX * 32, bottomSelY * 32);
                tiles[bottomSelX][bottomSelY].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[2][2].clone());
                tiles[topSelX][bottomSelY] = new OrderedTile();
                tiles[topSelX][bottomSelY].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[0][2].type, tileViewer.getSelectedPhysicalTiles()[0][2].mask));
                tiles[topSelX][bottomSelY].getPhysicalTile().translate(topSelX * 32, bottomSelY * 32);
                tiles[topSelX][bottomSelY].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[0][2].clone());
                tiles[bottomSelX][topSelY] = new OrderedTile();
                tiles[bottomSelX][topSelY].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[2][0].type, tileViewer.getSelectedPhysicalTiles()[2][0].mask));
                tiles[bottomSelX][topSelY].getPhysicalTile().translate(bottomSelX * 32, topSelY * 32);
                tiles[bottomSelX][topSelY].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[2][0].clone());
                tiles[topSelX][topSelY] = new OrderedTile();
                tiles[topSelX][topSelY].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[0][0].type, tileViewer.getSelectedPhysicalTiles()[0][0].mask));
                tiles[topSelX][topSelY].getPhysicalTile().translate(topSelX * 32, topSelY * 32);
                tiles[topSelX][topSelY].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[0][0].clone());
                // Top and bottom edges, excluding the corners.
                for(int x=(topSelX + 1); x<bottomSelX; x++){
                    tiles[x][bottomSelY] = new OrderedTile();
                    tiles[x][bottomSelY].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[1][2].type, tileViewer.getSelectedPhysicalTiles()[1][2].mask));
                    tiles[x][bottomSelY].getPhysicalTile().translate((x * 32), (bottomSelY * 32));
                    tiles[x][bottomSelY].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[1][2].clone());
                    tiles[x][topSelY] = new OrderedTile();
                    tiles[x][topSelY].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[1][0].type, tileViewer.getSelectedPhysicalTiles()[1][0].mask));
                    tiles[x][topSelY].getPhysicalTile().translate((x * 32), (topSelY * 32));
                    tiles[x][topSelY].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[1][0].clone());
                }
                for(int y=(topSelY + 1); y<bottomSelY; y++){
                    tiles[bottomSelX][y] = new OrderedTile();
                    tiles[bottomSelX][y].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[2][1].type, tileViewer.getSelectedPhysicalTiles()[2][1].mask));
                    tiles[bottomSelX][y].getPhysicalTile().translate((bottomSelX * 32), (y * 32));
                    tiles[bottomSelX][y].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[2][1].clone());
                    tiles[topSelX][y] = new OrderedTile();
                    tiles[topSelX][y].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[0][1].type, tileViewer.getSelectedPhysicalTiles()[0][1].mask));
                    tiles[topSelX][y].getPhysicalTile().translate((topSelX * 32), (y * 32));
                    tiles[topSelX][y].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[0][1].clone());
                }
                // The centre tile fills the inside.
                for(int x=(topSelX + 1); x<bottomSelX; x++){
                    for(int y=(topSelY + 1); y<bottomSelY; y++){
                        tiles[x][y] = new OrderedTile();
                        tiles[x][y].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[1][1].type, tileViewer.getSelectedPhysicalTiles()[1][1].mask));
                        tiles[x][y].getPhysicalTile().translate((x * 32), (y * 32));
                        tiles[x][y].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[1][1].clone());
                    }
                }
                // The rectangle resets to zero once filled.
                topSelX = bottomSelX = topSelY = bottomSelY = 0;
            }
            else{
                // The block is clipped at the right and bottom edges: with 32 columns, the cursor
                // at 30 and a block 4 wide, xlen is 32 - 30 = 2.
                int xlen = ((mouseRelX + tileViewer.getUnclonedSelectedTiles().length) > tiles.length) ? tiles.length - mouseRelX : tileViewer.getUnclonedSelectedTiles().length;
                int ylen = ((mouseRelY + tileViewer.getUnclonedSelectedTiles()[0].length) > tiles[0].length) ? tiles[0].length - mouseRelY : tileViewer.getUnclonedSelectedTiles()[0].length;
                for(int x=0; x<xlen; x++){
                    for(int y=0; y<ylen; y++){
                        // Cells left of or above the map are skipped.
                        if((mouseRelX + x >= 0) && (mouseRelY + y >= 0)){
                            tiles[mouseRelX + x][mouseRelY + y] = new OrderedTile();
                            tiles[mouseRelX + x][mouseRelY + y].setPhysicalTile(new PhysicalTile(tileViewer.getSelectedPhysicalTiles()[x][y].type, tileViewer.getSelectedPhysicalTiles()[x][y].mask));
                            tiles[mouseRelX + x][mouseRelY + y].getPhysicalTile().translate(((mouseRelX + x) * 32), ((mouseRelY + y) * 32));
                            tiles[mouseRelX + x][mouseRelY + y].setGraphicTile((ImageTile)tileViewer.getUnclonedSelectedTiles()[x][y].clone());
                        }
                    }
                }
            }
        }
        // Right button erases a square of eraserBrushSize cells from the cursor, skipping cells
        // past the map's edge.
        if(mouseButton == 3){
            // A cursor off the map erases nothing.
            if(checkOutOfBounds()){
                return;
            }
            for(int x=0; x<eraserBrushSize; x++){
                for(int y=0; y<eraserBrushSize; y++){
                    if(checkOutOfBounds(x, y)){
                        continue;
                    }
                    if(tiles[mouseRelX + x][mouseRelY + y] != null){
                        tiles[mouseRelX + x][mouseRelY + y].nullify();
                    }
                }
            }
        }
        // The layer's thumbnail in the layer manager is redrawn after each placement or erase.
        updateLayerManagerThumbnail();
    }
    
    /**
     * Handles the animated tile placement at the given mouse button
     * @param mouseButton button to use - 1 places, 3 erases
     */
    private void handleAnimatedTilePlacement(int mouseButton){
        // Same stamping and erasing as the image handler, without the nine-slice mode; each cell
        // gets a cloned AnimatedTile and a new PhysicalTile moved to the cell.
        OrderedTile[][] tiles;
        if(layerManager.isOnBackgroundLayers()){
            tiles = map.tilesBackground.get(layerManager.getCurrentBackgroundLayer());
        }else{
            tiles = map.tilesForeground.get(layerManager.getCurrentForegroundLayer());
        }
        if(mouseButton == 1){
            int xlen = ((mouseRelX + animatedTileViewer.getUnclonedSelectedTiles().length) > tiles.length) ? tiles.length - mouseRelX : animatedTileViewer.getUnclonedSelectedTiles().length;
            int ylen = ((mouseRelY + animatedTileViewer.getUnclonedSelectedTiles()[0].length) > tiles[0].length) ? tiles[0].length - mouseRelY : animatedTileViewer.getUnclonedSelectedTiles()[0].length;
            for(int x=0; x<xlen; x++){
                for(int y=0; y<ylen; y++){
                    if((mouseRelX + x >= 0) && (mouseRelY + y >= 0)){
                        tiles[mouseRelX + x][mouseRelY + y] = new OrderedTile((AnimatedTile)animatedTileViewer.getUnclonedSelectedTiles()[x][y].clone(), new PhysicalTile(animatedTileViewer.getSelectedPhysicalTiles()[x][y].type, animatedTileViewer.getSelectedPhysicalTiles()[x][y].mask));
                        tiles[mouseRelX + x][mouseRelY + y].getPhysicalTile().translate(((mouseRelX + x) * 32), ((mouseRelY + y) * 32));
                    }
                }
            }
        }
        if(mouseButton == 3){
            if(checkOutOfBounds()){
                return;
            }
            for(int x=0; x<eraserBrushSize; x++){
                for(int y=0; y<eraserBrushSize; y++){
                    if(checkOutOfBounds(x, y)){
                        continue;
                    }
                    if(tiles[mouseRelX + x][mouseRelY + y] != null){
                        tiles[mouseRelX + x][mouseRelY + y].nullify();
                    }
                }
            }
        }
        updateLayerManagerThumbnail();
    }
    
    /**
     * Locates and handles the interactive tile placement at the given mouse button
     * @param mouseButton button to use - 1 places, 3 erases
     */
    private void handleInteractiveTilePlacement(int mouseButton) {
        InteractiveTile[][] iTiles = map.iTiles;
        // Places a single tile at the cursor cell, so brush size doesn't apply to placing; erasing
        // uses eraserBrushSize. No thumbnail is redrawn since this isn't a tile layer.
        if(checkOutOfBounds()){
            return;
        }
        if(mouseButton == 1){
            // Nothing is placed until a tile is picked in the interactive viewer.
            if(interactiveTileViewer.getUnclonedSelectedTile() != null){
                InteractiveTile tile = interactiveTileViewer.getUnclonedSelectedTile();
                // setColorOnOff(map) is called on the viewer's on/off switch or block before
                // cloning, so the placed clone carries its result.
                if(tile instanceof AbstractOnOffSwitch){
                    ((AbstractOnOffSwitch)tile).setColorOnOff(map);
                }
                else if(tile instanceof AbstractOnOffBlock){
                    ((AbstractOnOffBlock)tile).setColorOnOff(map);
                }
                // A clone goes into the grid and is told its cell.
                iTiles[mouseRelX][mouseRelY] = (InteractiveTile)tile.clone();
                iTiles[mouseRelX][mouseRelY].setMapRelCoords(mouseRelX, mouseRelY);
            }
        }
        if(mouseButton == 3){
            for(int x=0; x<eraserBrushSize; x++){
                for(int y=0; y<eraserBrushSize; y++){
                    if(checkOutOfBounds(x, y)){
                        continue;
                    }
                    if(iTiles[mouseRelX + x][mouseRelY + y] != null){
                        iTiles[mouseRelX + x][mouseRelY + y] = null;
                    }
                }
            }
        }
    }
    
    /**
     * Handles the TileType placement at the given mouse button
     * @param mouseButton button to use - 1 places, 3 erases
     */
    private void handleTileTypePlacement(int mouseButton){
        // Tile types are written into the same cell of every foreground and background layer,
        // which is why the overlay and the clipboard read the topmost type. Painting covers a
        // square of brushSize cells.
        if(checkOutOfBounds()){
            return;
        }
        if(mouseButton == 1){
            // Nothing is painted until a type is picked.
            if(tileTypeViewer.getCurrentTileType() != null){
                for(int x=0; x<brushSize; x++){
                    for(int y=0; y<brushSize; y++){
                        if(checkOutOfBounds(x, y)){
                            continue;
                        }
                        // Empty cells get an OrderedTile so they can hold the type, whose mask is
                        // the default shape moved to the cell. Brush 2 at (3,4) writes cells
                        // (3,4), (4,4), (3,5) and (4,5) in every layer.
                        for(int l=0; l<map.tilesForeground.size(); l++){
                            if(map.tilesForeground.get(l)[mouseRelX + x][mouseRelY + y] == null){
                                map.tilesForeground.get(l)[mouseRelX + x][mouseRelY + y] = new OrderedTile();
                            }
                            map.tilesForeground.get(l)[mouseRelX + x][mouseRelY + y].setPhysicalTile(new PhysicalTile(tileTypeViewer.getCurrentTileType(), PhysicalTile.DEFAULT));
                            map.tilesForeground.get(l)[mouseRelX + x][mouseRelY + y].getPhysicalTile().translate(((mouseRelX + x) * 32), ((mouseRelY + y) * 32));
                        }
                        for(int l=0; l<map.tilesBackground.size(); l++){
                            if(map.tilesBackground.get(l)[mouseRelX + x][mouseRelY + y] == null){
                                map.tilesBackground.get(l)[mouseRelX + x][mouseRelY + y] = new OrderedTile();
                            }
                            map.tilesBackground.get(l)[mouseRelX + x][mouseRelY + y].setPhysicalTile(new PhysicalTile(tileTypeViewer.getCurrentTileType(), PhysicalTile.DEFAULT));
                            map.tilesBackground.get(l)[mouseRelX + x][mouseRelY + y].getPhysicalTile().translate(((mouseRelX + x) * 32), ((mouseRelY + y) * 32));
                        }
                    }
                }
            }
        }
        if(mouseButton == 3){
            // Erasing removes the physical tile from every layer's cell, leaving graphics
            // untouched.
            for(int x=0; x<eraserBrushSize; x++){
                for(int y=0; y<eraserBrushSize; y++){
                    if(checkOutOfBounds(x, y)){
                        continue;
                    }
                    for(int l=0; l<map.tilesForeground.size(); l++){
                        if(map.tilesForeground.get(l)[mouseRelX + x][mouseRelY + y] != null){
                            map.tilesForeground.get(l)[mouseRelX + x][mouseRelY + y].setPhysicalTile(null);
                        }
                    }
                    for(int l=0; l<map.tilesBackground.size(); l++){
                        if(map.tilesBackground.get(l)[mouseRelX + x][mouseRelY + y] != null){
                            map.tilesBackground.get(l)[mouseRelX + x][mouseRelY + y].setPhysicalTile(null);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Handles spawn zone placement at the given mouse button
     * @param mouseButton button to use - 1 places, 3 erases
     */
    private void handleSpawnZonePlacement(int mouseButton){
        // Marks (button 1) or clears (button 3) cells in map.spawnLocs; drawMap shows marked cells
        // with the no-spawn-zone image.
        if(checkOutOfBounds()){
            return;
        }
        if(mouseButton == 1){
            for(int x=0; x<brushSize; x++){
                for(int y=0; y<brushSize; y++){
                    if(checkOutOfBounds(x, y)){
                        continue;
                    }
                    map.spawnLocs[mouseRelX + x][mouseRelY + y] = true;
                }
            }
        }
        if(mouseButton == 3){
            for(int x=0; x<eraserBrushSize; x++){
                for(int y=0; y<eraserBrushSize; y++){
                    if(checkOutOfBounds(x, y)){
                        continue;
                    }
                    map.spawnLocs[mouseRelX + x][mouseRelY + y] = false;
                }
            }
        }
    }
    
    /**
     * Handles warp placement at the given mouse button
     * @param mouseButton button to use - 1 places, 3 erases
     */
    private void handleWarpPlacement(int mouseButton){
        // One warp per colour per cell: placing puts a clone of the viewer's warp, told its cell,
        // into the grid of the current colour ID; erasing clears every colour in the square.
        if(checkOutOfBounds()){
            return;
        }
        if(mouseButton == 1){
            Warp w = (Warp)warpViewer.getUnclonedSelectedWarp().clone();
            w.setRelCoords(mouseRelX, mouseRelY);
            map.warps[warpViewer.getCurrentColorID()][mouseRelX][mouseRelY] = w;
        }
        if(mouseButton == 3){
            for(int i=0; i<map.warps.length; i++){
                for(int x=0; x<eraserBrushSize; x++){
                    for(int y=0; y<eraserBrushSize; y++){
                        if(checkOutOfBounds(x, y)){
                            continue;
                        }
                        map.warps[i][mouseRelX + x][mouseRelY + y] = null;
                    }
                }
            }
        }
    }
    
//*******************map**editing**commands*end****************************//
    
    /**
     * Checks if the mouse is out of bounds of the map
     * @return true if it's out of bounds, false if it's not
     */
    private boolean checkOutOfBounds(){
        // The cursor cell alone.
        return checkOutOfBounds(0, 0);
    }
    
    /**
     * Checks if the mouse + given value is out of bounds of the map
     * @param x X value to add on to current mouse X value
     * @param y Y value to add on to current mouse Y value
     * @return true if it's out of bounds, false if it's not
     */
    private boolean checkOutOfBounds(int x, int y){
        // Offsets are added only to the upper checks, since callers pass loop indexes from 0 up;
        // REL_WIDTH 32 with the cursor at 31 and x = 1 gives 32, out of bounds.
        return ((mouseRelX + x >= map.REL_WIDTH || mouseRelY + y >= map.REL_HEIGHT) || (mouseRelX < 0 || mouseRelY < 0));
    }
    
    /**
     * Checks if the selection's cell x, y from its top corner is out of bounds of the map
     */
    private boolean checkSelectionCellOutOfBounds(int x, int y){
        // Tests the cell topSel + (x, y) against all four map edges.
        return topSelX + x < 0 || topSelY + y < 0 || topSelX + x >= map.REL_WIDTH || topSelY + y >= map.REL_HEIGHT;
    }
    
    /**
     * Checks if the selected tiles (if any) are null
     * @return true if there are no tiles selected
     */
    private boolean checkSelectionNull(){
        // True outside selection mode, or when all four corners are equal, as after a reset to
        // zero. A rectangle with any two differing corners counts as a selection.
        if(!selectionMode){
            return true;
        }
        if(!(topSelX == topSelY && topSelY == bottomSelX && bottomSelX == bottomSelY)){
            return false;
        }
        return true;
    }
    
    /**
     * Similar to above, but for selection mismatch
     * @return true if there are no tiles selected, or the wrong selection has been selected (aka physical tiles vs graphic tiles)
     */
    private boolean checkSelectionMismatch(){
        // true blocks the paste. That happens when the clipboard for the current layer kind is
        // null or has no columns, or when the current layer (spawn or warp) has no clipboard.
        if(layerManager.isOnBackgroundLayers()){
            if(layerManager.getCurrentBackgroundLayer() >= 0){
                return !(tilesSelected != null && tilesSelected.length > 0);
            }
            else if(layerManager.getCurrentBackgroundLayer() == -1){
                return !(iTilesSelected != null && iTilesSelected.length > 0);
            }
            else if(layerManager.getCurrentBackgroundLayer() == -2){
                return !(pTilesSelected != null && pTilesSelected.length > 0);
            }
        }else{
            // Foreground layers always use the tile clipboard.
            return !(tilesSelected != null && tilesSelected.length > 0);
        }
        // Reached on background selections other than 0 and up, -1 and -2, such as spawn and
        // warps, which have no clipboard.
        return true;
    }
    
    /**
     * Silly little thing that takes a screenshot.
     */
    protected void takeScreenshot() {
        // Renders the map at scale 1 into a 1024x768 image straight from the map, not the caches:
        // colour and background, every background then foreground layer, interactive tiles at
        // their first frame, warps, platforms at their start with outlined paths, and entities. It
        // saves to res/screenshots under map.toString() plus .png, replacing a file of that name.
        BufferedImage shot = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = shot.createGraphics();
        g2D.setColor(map.bgColor);
        g2D.fillRect(0, 0, map.MAP_WIDTH, map.MAP_HEIGHT);
        if(map.background != null){
            Rectangle r = new Rectangle(0, 0, map.background.getWidth(), map.background.getHeight());
            Paint paint = g2D.getPaint();
            g2D.setPaint(new TexturePaint(map.background, r));
            g2D.fill(new Rectangle(0, 0, map.MAP_WIDTH, map.MAP_HEIGHT));
            g2D.setPaint(paint);
        }
        for(int l=0; l<map.tilesBackground.size(); l++){
            for(int x=0; x<map.tilesBackground.get(l).length; x++){
                for(int y=0; y<map.tilesBackground.get(l)[x].length; y++){
                    if(map.tilesBackground.get(l)[x][y] != null && map.tilesBackground.get(l)[x][y].getUnclonedGraphicTile() != null){
                        g2D.drawImage(map.tilesBackground.get(l)[x][y].getUnclonedGraphicTile().getImage(), x*32, y*32, null);
                    }
                }
            }
        }
        for(int l=0; l<map.tilesForeground.size(); l++){
            for(int x=0; x<map.tilesForeground.get(l).length; x++){
                for(int y=0; y<map.tilesForeground.get(l)[x].length; y++){
                    if(map.tilesForeground.get(l)[x][y] != null && map.tilesForeground.get(l)[x][y].getUnclonedGraphicTile() != null){
                        g2D.drawImage(map.tilesForeground.get(l)[x][y].getUnclonedGraphicTile().getImage(), x*32, y*32, null);
                    }
                }
            }
        }
        for(int x=0; x<map.iTiles.length; x++){
            for(int y=0; y<map.iTiles[x].length; y++){
                if(map.iTiles[x][y] != null){
                    g2D.drawImage(map.iTiles[x][y].tile.getImageAt(0), x*32, y*32, null);
                }
            }
        }
        for(Warp[][] array : map.warps){
            for(Warp[] arrayTwo : array){
                for(Warp w : arrayTwo){
                    if(w != null){
                        g2D.drawImage(w.sprite, w.mapRelX*32, w.mapRelY*32, null);
                    }
                }
            }
        }
        for(Platform p : map.platforms){
            Point2D.Float startPoint = p.helper.getStartPoint();
            for(int x=0; x<p.gTiles.length; x++){
                for(int y=0; y<p.gTiles[x].length; y++){
                    if(p.gTiles[x][y] != null){
                        g2D.drawImage(p.gTiles[x][y].getImage(), (int)(startPoint.x - p.getWidth()/2.0) + x*32, (int)(startPoint.y - p.getHeight()/2.0) + y*32, null);
                    }
                }
            }
            for(int x=0; x<p.iTiles.length; x++){
                for(int y=0; y<p.iTiles[x].length; y++){
                    if(p.iTiles[x][y] != null){
                        g2D.drawImage(p.iTiles[x][y].tile.getImage(), (int)(startPoint.x - p.getWidth()/2.0) + x*32, (int)(startPoint.y - p.getHeight()/2.0) + y*32, null);
                    }
                }
            }
            Shape s = p.getPath();
            // Path outlines are coloured by shape: lines red, ellipses green, Rectangle blue,
            // round rectangles magenta, polygons grey; any other shape keeps the last colour set.
            if(s instanceof Line2D){
                g2D.setColor(Color.RED);
            }
            else if(s instanceof Ellipse2D){
                g2D.setColor(Color.GREEN);
            }
            else if(s instanceof Rectangle){
                g2D.setColor(Color.BLUE);
            }
            else if(s instanceof RoundRectangle2D){
                g2D.setColor(Color.MAGENTA);
            }
            else if(s instanceof Polygon){
                g2D.setColor(Color.GRAY);
            }
            g2D.draw(p.getPath());
        }
        for(Entity e : map.mapEntities){
            // Entities are drawn from getImage at their position rounded to whole pixels, unlike
            // drawEntityLocations, which lets each entity draw itself.
            g2D.drawImage(e.getImage(), Math.round(e.entityX), Math.round(e.entityY), null);
            if(e instanceof BulletBillEntity){
                ((BulletBillEntity)e).drawPath(g2D, map);
            }
            if(e instanceof Rotodisc) {
                for(Rotodisc.Disc d : ((Rotodisc)e).discs) {
                    d.drawToScreen(g2D, d.entityX, d.entityY);
                }
            }
            if(e instanceof FireballBar) {
                for(FireballBar.BarFireball b : ((FireballBar)e).fireballs) {
                    b.drawToScreen(g2D, b.entityX, b.entityY);
                }
            }
        }
        g2D.dispose();
        try {
            // A failed write is logged and shown in the status bar.
            ImageIO.write(shot, "png", new File("res/screenshots/" + map.toString() + ".png"));
            statusLabel.setText("Took screenshot.");
        }catch(IOException e){
            Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Error while taking screenshot", e);
            statusLabel.setText("An error occured while taking the screenshot. Check log for details");
            e.printStackTrace();
        }
    }
    
    /**
     * Updates the thumbnail of the current layer in the layer manager to the current chosen layer setting
     */
    public static void updateLayerManagerThumbnail(){
        // Picks the current layer index of the active group.
        if(layerManager.isOnBackgroundLayers()){
            updateLayerManagerThumbnail(layerManager.getCurrentBackgroundLayer());
        }
        else{
            updateLayerManagerThumbnail(layerManager.getCurrentForegroundLayer());
        }
    }
    
    /**
     * Updates the thumbnail of the given layer in the layer manager
     * @param l Layer to update in the layer manager
     */
    public static void updateLayerManagerThumbnail(int l){
        // Negative indexes are the special layers, which have no thumbnail.
        if(l < 0) {
            return;
        }
        // One pixel per tile: REL_WIDTH by REL_HEIGHT pixels, with the scale below shrinking each
        // 32-pixel tile to 1 pixel.
        BufferedImage newThumb = new BufferedImage(map.REL_WIDTH, map.REL_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = newThumb.createGraphics();
        g2D.scale(1/32.0, 1/32.0); // one pixel per tile
        if(layerManager.isOnBackgroundLayers()){
            for(int x=0; x<map.tilesBackground.get(l).length; x++){
                for(int y=0; y<map.tilesBackground.get(l)[x].length; y++){
                    if(map.tilesBackground.get(l)[x][y] != null && map.tilesBackground.get(l)[x][y].getUnclonedGraphicTile() != null){
                        g2D.drawImage(map.tilesBackground.get(l)[x][y].getUnclonedGraphicTile().getImage(), x*32, y*32, null);
                    }
                }
            }
            // Layer l maps to button size - 1 - l; with three layers, layer 0 is button 2.
            layerManager.tileBackgroundButtons.get(layerManager.tileBackgroundButtons.size() - 1 - l).setIcon(newThumb);
        }
        else{
            for(int x=0; x<map.tilesForeground.get(l).length; x++){
                for(int y=0; y<map.tilesForeground.get(l)[x].length; y++){
                    if(map.tilesForeground.get(l)[x][y] != null && map.tilesForeground.get(l)[x][y].getUnclonedGraphicTile() != null){
                        g2D.drawImage(map.tilesForeground.get(l)[x][y].getUnclonedGraphicTile().getImage(), x*32, y*32, null);
                    }
                }
            }
            // Foreground thumbnails use the same reversed index into their own button list.
            layerManager.tileForegroundButtons.get(layerManager.tileForegroundButtons.size() - 1 - l).setIcon(newThumb);
        }
    }
    
    /**
     * Updates the current toolset to the current layer and layertype
     */
    public static void updateToolset(){
        // Shows the tool for the current layer in the bottom pane: tile layers get the image or
        // animated viewer with scrollbars as needed, special layers get a fixed viewer with
        // scrollbars off. Foreground selections below zero show the tile type viewer.
        if(!layerManager.isOnBackgroundLayers()){ // FG stuff
            if(layerManager.getCurrentForegroundLayer() >= 0) {
                pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                if(imageTileMode) {
                    pane.setViewportView(tileViewer);
                }else{
                    pane.setViewportView(animatedTileViewer);
                }
            }
            else{
                pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                pane.setViewportView(tileTypeViewer);
            }            
            pane.validate();
            return;
        }
        if(layerManager.getCurrentBackgroundLayer() >= 0){ // tile layers
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            if(imageTileMode) {
                pane.setViewportView(tileViewer);
            }else {
                pane.setViewportView(animatedTileViewer);
            }
        }
        else if(layerManager.getCurrentBackgroundLayer() == -1){ // InteractiveTiles
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setViewportView(interactiveTileViewer);
        }
        else if(layerManager.getCurrentBackgroundLayer() == -2){ // PhysicalTiles
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setViewportView(tileTypeViewer);
        }
        else if(layerManager.getCurrentBackgroundLayer() == -3){ // Spawning
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // The spawn layer has no palette, so the pane is emptied.
            pane.setViewportView(null);
        }
        else if(layerManager.getCurrentBackgroundLayer() == -4){ // Warps
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            pane.setViewportView(warpViewer);
        }
        // Validating lays out the new view at once.
        pane.validate();
    }
    
    /**
     * Another simple little thing - returns true if using image tiles as the foreground - false if using animated tiles!
     * @return True if using image tiles
     */
    public static boolean inImageTileMode() {
        return imageTileMode;
    }
    
    /**
     * Sets if image tiles are currently being used
     * @param imageTileMode true to use image tiles, false to use animated tiles
     */
    public static void setImageTileMode(boolean imageTileMode) {
        // Only sets the flag; the tool pane changes when updateToolset next runs.
        LevelEditorScene.imageTileMode = imageTileMode;
    }
    
    /**
     * Returns whether the level editor is running.
     * @return True if the Level Editor is running, false otherwise
     */
    public static boolean isRunning() {
        // Read by the updater thread's loop; static so it needs no scene reference.
        return isRunning;
    }
    
    /**
     * Assigned in the constructor; ModeListener clears all four and selects the clicked one.
     */
    private final SMWButton normalModeButton, selectModeButton, pathModeButton, entityModeButton;
    
    /**
     * Makes the four buttons a one-of group and resets the mode flags: all off, then the chosen
     * one on. Tile mode is simply all three off.
     */
    private class ModeListener implements ActionListener{

        public static final String NORMAL_MODE = "normal", SELECT_MODE = "select", PLATFORM_MODE = "platform", ENTITY_MODE = "entity";
        @Override
        public void actionPerformed(ActionEvent e) {
            normalModeButton.setSelected(false);
            selectModeButton.setSelected(false);
            pathModeButton.setSelected(false);
            entityModeButton.setSelected(false);
            ((SMWButton)e.getSource()).setSelected(true);
            selectionMode = false;
            platformListener.setPathMode(false);
            mapEntityListener.setLocationMode(false);
            if(e.getActionCommand().equals(SELECT_MODE)){
                // Entering selection mode drops any floating paste without writing it and clears
                // the rectangle.
                selectionMode = true;
                pasted = false;
                selectionMade = false;
                topSelX = topSelY = bottomSelX = bottomSelY = 0;
            }
            else if(e.getActionCommand().equals(PLATFORM_MODE)){
                // Platform mode stays off when the map has no platforms, since the platform
                // handlers index map.platforms.
                if(map.platforms.size() > 0){
                    platformListener.setPathMode(true);
                }
            }
            else if(e.getActionCommand().equals(ENTITY_MODE)){
                mapEntityListener.setLocationMode(true);
            }
        }
        
    }
    
    /**
     * Routes option menu commands to MapOptionDialog pages; TOOLSET_COMMAND refreshes the tool
     * pane instead.
     */
    private class OptionListener implements ActionListener{
        public static final String BACKGROUND_COMMAND = "background";
        public static final String BACKGROUND_COLOR_COMMAND = "backgroundcolor";
        public static final String BACKGROUND_MUSIC_COMMAND = "backgroundmusic";
        public static final String EYE_CANDY_COMMAND = "eyecandy";
        public static final String TAG_COMMAND = "tags";
        public static final String TOOLSET_COMMAND = "toolset";
        @Override
        public void actionPerformed(ActionEvent e) {
            String s = e.getActionCommand();
            if(s.equals(BACKGROUND_COMMAND)){
                MapOptionDialog.showMapOptions(MapOptionDialog.Option.BG);
            }
            else if(s.equals(BACKGROUND_COLOR_COMMAND)){
                MapOptionDialog.showMapOptions(MapOptionDialog.Option.BGCOLOR);
            }
            else if(s.equals(BACKGROUND_MUSIC_COMMAND)){
                MapOptionDialog.showMapOptions(MapOptionDialog.Option.BGM);
            }
            else if(s.equals(EYE_CANDY_COMMAND)){
                MapOptionDialog.showMapOptions(MapOptionDialog.Option.CANDY);
            }
            else if(s.equals(TAG_COMMAND)){
                MapOptionDialog.showMapOptions(MapOptionDialog.Option.TAG);
            }
            else if(s.equals(TOOLSET_COMMAND)){
                updateToolset();
            }
        }
        
    }
    
    /**
     * Keeps the platform menu items, the picked platform and the numbering shared with the
     * platform tabs. Items, tabs and platforms are numbered by position: item n and tab n + 1
     * stand for map.platforms index n.
     */
    public class PlatformListener implements ActionListener{

        public static final String ADD_PLATFORM_COMMAND = "addplatform";
        public static final String DELETE_PLATFORM_COMMAND = "deleteplatform";
        private JMenu platformMenu;
        private ButtonGroup platformGroup;
        private LinkedList<JMenuItem> platformMenuItems = new LinkedList<JMenuItem>();
        /**
         * currentPlatformLayer is the picked platform for delete, -1 for none; selectedPlatform is
         * the index drawn and edited, 0 by default; counter is the number of the last item added,
         * -1 when none.
         */
        private int currentPlatformLayer = -1, selectedPlatform = 0, counter = -1;
        /**
         * pointSelected is set by handlePlatformPress and decides reshape versus move; pathMode
         * routes mouse events to the platform handlers.
         */
        private boolean pointSelected, pathMode;
        
        public void setPathMode(boolean pathMode){
            this.pathMode = pathMode;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String s = e.getActionCommand();
            if(s.equals(ADD_PLATFORM_COMMAND)){
                createNewPlatform();
            }
            else if(s.equals(DELETE_PLATFORM_COMMAND)){
                deletePlatform(currentPlatformLayer);
            }
            else{
                // Any other command is a platform number from a menu item.
                int platform = Integer.parseInt(e.getActionCommand());
                changeToPlatform(platform);
            }
        }
        /**
         * Switches to the given Platform
         * @param platform Index of the Platform to switch to
         */
        public void changeToPlatform(int platform) {
            // Picks the platform both for deleting and for drawing and editing.
            currentPlatformLayer = platform;
            selectedPlatform = platform;
        }

        /**
         * Creates a new Platform
         */
        public void createNewPlatform() {
            // Adds a default platform at the end of the list, then its tab and item.
            map.platforms.add(new Platform());
            addPlatformMenuItem();
        }

        /**
         * Adds a Platform to the Menu, to be able to be switched to
         */
        public void addPlatformMenuItem() {
            // Pre-incrementing makes counter the new platform's index, which the item's command,
            // its label and its tab (counter + 1) all follow.
            counter++;
            Platform p = map.platforms.get(counter);
            PlatformEditor ed = new PlatformEditor(p);
            JPanel centeringPanel = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.CENTER;
            centeringPanel.add(ed, c);
            LevelEditorScene.tabs.add("Platform " + counter, centeringPanel);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem("Platform " + counter);
            item.setActionCommand(Integer.toString(counter));
            item.addActionListener(this);
            platformGroup.add(item);
            platformMenu.add(item);
            platformMenuItems.add(item);
            platformMenu.validate();
        }

        /**
         * Deletes a Platform
         * @param number Index of the Platform to delete
         */
        public void deletePlatform(int number) {
            // -1 means no platform picked, so nothing is deleted.
            if(number == -1){
                return;
            }
            if(map.platforms.size() == 0){
                return;
            }
            map.platforms.remove(number);
            // Items carry positions, not platforms, so removing the last item leaves items 0 to n
            // - 2 pointing at valid indexes. Deleting platform 1 of 0, 1, 2 leaves the list [0, 2]
            // and items Platform 0 and Platform 1.
            platformMenu.remove(platformMenuItems.get(platformMenuItems.size() - 1));
            platformGroup.remove(platformMenuItems.get(platformMenuItems.size() - 1));
            platformMenuItems.remove(platformMenuItems.size() - 1);
            // The deleted platform's own tab goes, then tab titles are renumbered so tab i reads
            // Platform i - 1.
            LevelEditorScene.tabs.removeTabAt(number + 1);
            for(int i=1; i<LevelEditorScene.tabs.getTabCount(); i++){
                LevelEditorScene.tabs.setTitleAt(i, "Platform " + (i-1));
            }
            counter--;
            // The deleted platform was the picked one, so none is picked now.
            currentPlatformLayer = -1;
            selectedPlatform = 0;
            // Path mode can't stay on with no platforms left.
            if(map.platforms.size() == 0){
                pathMode = false;
            }
        }
        /**
         * Resets the Platform Menu
         */
        public void resetPlatformMenu(){
            // Removes every item but leaves counter; showOpenMapDialog and NewMapDialog set it to
            // -1 themselves.
            while(!platformMenuItems.isEmpty()){
                platformMenu.remove(platformMenuItems.getLast());
                platformGroup.remove(platformMenuItems.getLast());
                platformMenuItems.removeLast();
            }
            currentPlatformLayer = -1;
            selectedPlatform = 0;
        }
    }
    
    /**
     * Same scheme as PlatformListener for entities: menu items numbered by position, currentEntity
     * the picked index or -1. Picking an item shows the map entity editor in the extra window.
     */
    public class MapEntityListener implements ActionListener{
        public static final String ADD_ENTITY_COMMAND = "addentity";
        public static final String DELETE_ENTITY_COMMAND = "deleteentity";
        public static final String ENTITY_PROEPRTIES_COMMAND = "entityproperties";
        private JMenu mapEntityMenu;
        private ButtonGroup mapEntityGroup;
        private LinkedList<JMenuItem> mapEntityMenuItems = new LinkedList<JMenuItem>();
        private int currentEntity, counter = -1;
        private boolean locationsMode;
        
        public MapEntityListener(){
            // -1 until an entity is picked.
            currentEntity = -1;
        }
        
        public void setLocationMode(boolean locationMode){
            this.locationsMode = locationMode;
        }
        
        public int getCurrentEntityIndex(){
            return currentEntity;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String s = e.getActionCommand();
            if(s.equals(ADD_ENTITY_COMMAND)){
                createNewMapEntity();
            }
            else if(s.equals(DELETE_ENTITY_COMMAND)){
                deleteMapEntity(currentEntity);
            }
            else{
                // Any other command is an entity number from a menu item.
                int entity = Integer.parseInt(e.getActionCommand());
                changeToEntity(entity);
                // The editor and its menu bar are put in the extra window and packed; the window
                // is shown only for a real entity index.
                extraComponentFrame.add(mapEntityEditor);
                extraComponentFrame.setJMenuBar(mapEntityEditor.getMenuBar());
                extraComponentFrame.pack();
                if(entity != -1){
                    extraComponentFrame.setVisible(true);
                }
            }
        }
        /**
         * Switches to the given entity, using the MapEntityEditor
         * @param entity Entity index to change to
         */
        public void changeToEntity(int entity) {
            // The map entity editor is switched along with the index.
            currentEntity = entity;
            mapEntityEditor.changeToEntity(entity);
        }

        /**
         * Creates a new Entity
         */
        public void createNewMapEntity() {
            // Starts a MapEntitySelecter at (0,0); this method adds no menu item itself.
            new MapEntityEditor.MapEntitySelecter(0.0F, 0.0F).start();
        }

        /**
         * Adds a MapEntity to the Menu, to be able to be switched to
         */
        public void addEntityMenuItem() {
            // counter becomes the new item's number and command.
            counter++;
            JRadioButtonMenuItem item = new JRadioButtonMenuItem("Entity " + counter);
            item.setActionCommand(Integer.toString(counter));
            item.addActionListener(this);
            mapEntityGroup.add(item);
            mapEntityMenu.add(item);
            mapEntityMenuItems.add(item);
            mapEntityMenu.validate();
        }

        /**
         * Deletes a MapEntity
         * @param number Index of the MapEntity to delete
         */
        public void deleteMapEntity(int number) {
            if(number == -1){
                return;
            }
            if(map.mapEntities.size() == 0){
                return;
            }
            // As with platforms, the entity at the index is removed but the last menu item goes,
            // since items stand for positions. The editor window is hidden because nothing is
            // picked any more.
            map.mapEntities.remove(number);
            mapEntityMenu.remove(mapEntityMenuItems.get(mapEntityMenuItems.size() - 1));
            mapEntityGroup.remove(mapEntityMenuItems.get(mapEntityMenuItems.size() - 1));
            mapEntityMenuItems.remove(mapEntityMenuItems.size() - 1);
            counter--;
            currentEntity = -1;
            extraComponentFrame.setVisible(false);
        }
        
        
        /**
         * Resets the Entity Menu
         */
        public void resetEntityMenu(){
            while(!mapEntityMenuItems.isEmpty()){
                mapEntityMenu.remove(mapEntityMenuItems.getLast());
                mapEntityGroup.remove(mapEntityMenuItems.getLast());
                mapEntityMenuItems.removeLast();
            }
            // Unlike resetPlatformMenu, this also clears the counter.
            currentEntity = -1;
            counter = -1;
        }
    }
    
    /**
     * Opens the TileFX dialog for the graphic tiles of the current selection, only when a
     * selection exists.
     */
    private class TileFXListener implements ActionListener{

        @Override
        public void actionPerformed(ActionEvent e) {
            if(selectionMade){
                GraphicTile[][] tiles = getGraphicTiles();
                TileFXDialog log = new TileFXDialog(tiles);
                log.setIconImage(windowIcon);
                log.setVisible(true);
            }
        }

        private GraphicTile[][] getGraphicTiles() {
            // Layers with no graphic tiles here (tile types, spawn, warps) pass a 1x1 array
            // holding null.
            GraphicTile[][] tilesSelected = new GraphicTile[1][1];
            if(layerManager.isOnBackgroundLayers()){
                if(layerManager.getCurrentBackgroundLayer() >= 0) {
                    // The map's graphic tile objects go into the array with no clone made here.
                    tilesSelected = new GraphicTile[bottomSelX - topSelX][bottomSelY - topSelY];
                    for(int x=0; x<tilesSelected.length; x++){
                        for(int y=0; y<tilesSelected[x].length; y++){
                            if(checkSelectionCellOutOfBounds(x, y)){
                                continue;
                            }
                            if(map.tilesBackground.get(layerManager.getCurrentBackgroundLayer())[topSelX + x][topSelY + y] != null){
                                tilesSelected[x][y] = map.tilesBackground.get(layerManager.getCurrentBackgroundLayer())[topSelX + x][topSelY + y].getUnclonedGraphicTile();
                            }
                        }
                    }
                }
                else if(layerManager.getCurrentBackgroundLayer() == -1){
                    // The array is created as InteractiveTile[][] and filled with the grid's
                    // tiles, empty cells as null.
                    tilesSelected = new InteractiveTile[bottomSelX - topSelX][bottomSelY - topSelY];
                    for(int x=0; x<tilesSelected.length; x++){
                        for(int y=0; y<tilesSelected[x].length; y++){
                            if(checkSelectionCellOutOfBounds(x, y)){
                                continue;
                            }
                            tilesSelected[x][y] = map.iTiles[topSelX + x][topSelY + y];
                        }
                    }
                }
            }
            else{
                tilesSelected = new GraphicTile[bottomSelX - topSelX][bottomSelY - topSelY];
                for(int x=0; x<tilesSelected.length; x++){
                    for(int y=0; y<tilesSelected[x].length; y++){
                        if(checkSelectionCellOutOfBounds(x, y)){
                            continue;
                        }
                        if(map.tilesForeground.get(layerManager.getCurrentForegroundLayer())[topSelX + x][topSelY + y] != null){
                            tilesSelected[x][y] = map.tilesForeground.get(layerManager.getCurrentForegroundLayer())[topSelX + x][topSelY + y].getUnclonedGraphicTile();
                        }
                    }
                }
            }
            return tilesSelected;
        }

    }
    /**
     * Picks full or half zoom when the tool pane moves: scale 1 when the tab area is wider and
     * taller than the map in pixels, else 0.5. Example: for a 1024x768 map, tabs of 1100x800 give
     * 1 and 1100x700 give 0.5.
     */
    private class ResizeListener extends ComponentAdapter{
        LevelEditorScene scene;
        private ResizeListener(LevelEditorScene levelScene) {
            scene = levelScene;
        }
        
        @Override
        public void componentMoved(ComponentEvent e) {
            if(tabs.getWidth() > map.MAP_WIDTH && tabs.getHeight() > map.MAP_HEIGHT){
                // Only the preferred size changes here; the frame's validate lays the canvas out
                // at it.
                scene.scale = 1;
                scene.setPreferredSize(new Dimension(map.MAP_WIDTH, map.MAP_HEIGHT));
                scene.centeringPanel.setPreferredSize(scene.getPreferredSize());
                scene.mainFrame.validate();
            }
            else{
                scene.scale = 0.5f;
                scene.setPreferredSize(new Dimension(map.MAP_WIDTH / 2, map.MAP_HEIGHT / 2));
                scene.centeringPanel.setPreferredSize(scene.getPreferredSize());
                scene.mainFrame.validate();
            }
        }
    }
}
