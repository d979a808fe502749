/*
 * Runs a simple lobby protocol between the server and each client until every player is ready,
 * then starts the game. On the server, sendServerUpdate is called per client: it sends a random
 * map and the mode once (PREP_GAME), then polls that client's ready flag (NO_UPDATE_YET), runs a
 * countdown, and finally sends START_GAME. On the client, getUpdateFromServer reads each code and
 * writes the matching reply in the same order, so both sides must keep their reads and writes
 * paired. Player slots and flags live in static fields shared by all instances, and the client
 * side drives a single static panel that draws the map preview and skins.
 */
package com.melsalia.net.communication;

import com.melsalia.MapScene;
import com.melsalia.SMWException;
import com.melsalia.Utility;
import com.melsalia.entity.BulletBillEntity;
import com.melsalia.entity.EditableEntity;
import com.melsalia.entity.Entity;
import com.melsalia.entity.FireballBar;
import com.melsalia.entity.Rotodisc;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.gui.SMWButton;
import com.melsalia.gui.SMWLabel;
import com.melsalia.io.MapIO;
import com.melsalia.map.Map;
import com.melsalia.map.Platform;
import com.melsalia.map.Warp;
import com.melsalia.menu.MenuScene;
import com.melsalia.menu.NetplayGamePanel;
import com.melsalia.modes.GameMode;
import com.melsalia.net.client.ClientUtility;
import com.melsalia.net.client.MainClientHandler;
import com.melsalia.net.server.MainServerHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class SimpleCommunicationMode extends CommunicationMode{
    private static final long serialVersionUID = 1L;
    /**
     * Codes sent by the server. Countdown values run from 10 down to 0, and the client tells them
     * apart from these codes only because they are below NO_UPDATE_YET.
     */
    private static final int NO_UPDATE_YET = 20, PREP_GAME = 30, START_GAME = 40;
    private static SimpleNetplayGamePanel PANEL;
    private static HashMap<String, BufferedImage> skins;
    private static boolean ready = false, gotMapFromServer = false;
    /**
     * Indexed by player number across all clients and sized to maxPlayers; playerCheck marks slots
     * already sent the map, playerReady marks slots whose client pressed ready.
     */
    private static volatile boolean[] playerCheck, playerReady;
    private static File mapFile;

    public SimpleCommunicationMode(int maxPlayers) {
        this.maxPlayers = maxPlayers;
        // These arrays are static, so building a new instance clears the slot state for every
        // instance.
        playerCheck = new boolean[maxPlayers];
        playerReady = new boolean[maxPlayers];
        // The map file is kept if one was already chosen, so later instances offer the same map
        // until reprepServer picks another.
        if(mapFile == null){
            mapFile = randomMapFile();
        }
    }

    @Override
    public boolean getUpdateFromServer(Socket socket, ObjectInputStream in, ObjectOutputStream out) throws IOException {
        // PANEL must already exist through getPanel, since every branch that touches the UI uses
        // it.
        int code = in.readInt();
        // A countdown value comes before the real code, e.g. 7 then NO_UPDATE_YET, so the label
        // reads the number and a second int is read.
        if(code < NO_UPDATE_YET) {
            PANEL.readyButton.setText(Utility.lang.getProperty("start countdown") + " " + code + "...");
            code = in.readInt();
        }
        if(code == PREP_GAME){
            try {
                String s = (String)in.readObject();
                // The reply must match the server's readBoolean: true means the local copy was
                // loaded, false means the server now sends the whole Map object.
                if(!(new File(s)).exists()){
                    out.writeBoolean(false);
                    out.flush();
                    map = (Map)in.readObject();
                } else {
                    try {
                        map = MapIO.loadMap(new File(s), false);
                        out.writeBoolean(true);
                        out.flush();
                    } catch (FileNotFoundException ex) {
                        out.writeBoolean(false);
                        out.flush();
                        map = (Map)in.readObject();
                    } catch (SMWException ex) {
                        out.writeBoolean(false);
                        out.flush();
                        map = (Map)in.readObject();
                    }
                }
                // A map sent by the server comes without its transient parts, so they are rebuilt
                // as MapIO.loadMap does: the background, and the entities through clone().
                map.background = map.getBackground();
                for(int i=0; i<map.mapEntities.size(); i++)
                    map.mapEntities.set(i, (EditableEntity)map.mapEntities.get(i).clone());
                mode = (GameMode)in.readObject();
                // The server sends the client's first player slot, which becomes this client's
                // player number.
                playerNum = in.readInt();
                PANEL.mapLabel.setText("Map: " + map.mapName);
                PANEL.modeLabel.setText("Mode: " + mode.toString());
                PANEL.setMap(map);
                gotMapFromServer = true;
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(SimpleCommunicationMode.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if(code == START_GAME){
            InetSocketAddress addr = new InetSocketAddress(socket.getInetAddress(), MainClientHandler.serverPort);
            // toArray with a four-slot array gives at least four entries, leaving unused slots
            // null. Returning false ends the update loop.
            NetplayGamePanel.startGame(map, mode, MainClientHandler.playerOptions.toArray(new PlayerOptions[4]), addr, playerNum);
            return false;
        } else if(code == NO_UPDATE_YET){
            // The ready flag answers the server's readBoolean in its NO_UPDATE_YET branch; skins
            // are then refreshed on every idle round.
            out.writeBoolean(ready);
            out.flush();
            updateSkins();
        }
        return true;
    }

    @Override
    public NetplayGamePanel getPanel(MenuScene parentScene, TexturePaint bgPaint) {
        // Created once and shared, because getUpdateFromServer and updateSkins reach the panel
        // through the static field.
        if(PANEL == null)
            PANEL = new SimpleNetplayGamePanel(parentScene, bgPaint);
        return PANEL;
    }

    @Override
    public void reprepClient() {
        // Clearing gotMapFromServer means the ready button does nothing until the next PREP_GAME
        // arrives.
        PANEL.readyButton.setText("Ready!");
        ready = false;
        gotMapFromServer = false;
        refresh();
    }

    /**
     * Caches the top-left 32 by 32 frame of each player's skin image, keyed by skin name, and
     * shows it in the matching label.
     */
    private void updateSkins() {
        if(skins == null)
            skins = new HashMap<String, BufferedImage>();
        for(PlayerOptions o : MainClientHandler.playerOptions){
            if(!skins.containsKey(o.SKIN)){
                try {
                    // While ClientUtility.savingSkin is set, the method returns at once without
                    // touching the labels; the next NO_UPDATE_YET round tries again.
                    if(!ClientUtility.savingSkin){
                        BufferedImage im = ImageIO.read(new File("res/gfx/skins/" + o.SKIN + ".png"));
                        if(im != null)
                            skins.put(o.SKIN, im.getSubimage(0, 0, 32, 32));
                    } else
                        return;
                } catch (IOException ex) {
                    Logger.getLogger(SimpleCommunicationMode.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Only the first four players get a label; a skin that failed to load gives a null icon.
        for(int i=0; i<MainClientHandler.playerOptions.size() && i<PANEL.skinLabels.length; i++){
            PANEL.skinLabels[i].setIcon(skins.get(MainClientHandler.playerOptions.get(i).SKIN));
        }
    }

    @Override
    public void refresh() {
        // A fresh cache forces every skin image to be read again on the next idle round.
        skins = new HashMap<String, BufferedImage>();
        if(PANEL != null && PANEL.skinLabels != null)
            for(SMWLabel l : PANEL.skinLabels)
                l.setIcon(null);
    }
    /**
     * The countdown value and the first player slot of the client that started it; -1 means no
     * countdown is running.
     */
    int timer = -1, playerTimer = -1;

    @Override
    public void reprepServer() {
        timer = -1;
        playerTimer = -1;
        playerCheck = new boolean[maxPlayers];
        playerReady = new boolean[maxPlayers];
        ready = false;
        // A null map makes the next sendServerUpdate load the newly chosen file.
        mapFile = randomMapFile();
        map = null;
        mode.reset();
    }

    @Override
    public boolean sendServerUpdate(ObjectInputStream in, ObjectOutputStream out, int firstNum, int numPlayers) throws IOException {
        // If loading fails, map stays null, so this round falls through to NO_UPDATE_YET and a
        // later call retries with another file.
        if(map == null)
            loadMap();
        // Despite the name, this counts ready slots, and it is taken before this client's reply
        // below is applied.
        int numConnected = 0;
        boolean allReady = true;
        for(int i=0; i<playerReady.length; i++){
            allReady = allReady && playerReady[i];
            if(playerReady[i])
                numConnected++;
        }
        // The countdown value is sent to every client ahead of the code, before the owner's
        // decrement further down.
        if(timer != -1){
            out.writeInt(timer);
            out.flush();
        }
        if(allReady){
            out.writeInt(START_GAME);
            out.flush();
            MainServerHandler.setupForGame(map, mode);
            return false;
        } else if(!playerCheck[firstNum] && map != null){
            out.writeInt(PREP_GAME);
            out.writeObject(mapFile.getPath().trim());
            if(!in.readBoolean())
                out.writeObject(map);
            out.writeObject(mode);
            for(int i=firstNum; i<firstNum+numPlayers; i++)
                playerCheck[i] = true;
            out.writeInt(firstNum);
            out.flush();
        } else {
            out.writeInt(NO_UPDATE_YET);
            out.flush();
            if(in.readBoolean()){
                for(int i=firstNum; i<firstNum+numPlayers; i++)
                    playerReady[i] = true;
                // The countdown starts only when more slots were already ready than this client
                // has. E.g. slots 0 and 1 ready and a one-player client reporting ready: 2 > 1, so
                // this client owns the countdown starting at 11.
                if(playerTimer == -1 && numConnected > numPlayers){
                    playerTimer = firstNum;
                    timer = 11;
                }
            }
        }
        // Only the owner's updates step the timer, so the first one sent reads 10. When it reaches
        // 0, all slots are forced ready and the next call to any client sends 0 followed by
        // START_GAME.
        if(playerTimer == firstNum){
            timer--;
            if(timer == 0){
                for(int i=0; i<playerReady.length; i++)
                    playerReady[i] = true;
            }
        }
        return true;
    }

    private void loadMap() {
        try {
            // Any failure is only logged, which leaves map null for the check below.
            map = MapIO.loadMap(mapFile, false);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(SimpleCommunicationMode.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(SimpleCommunicationMode.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SimpleCommunicationMode.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SMWException ex) {
            Logger.getLogger(SimpleCommunicationMode.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(map == null)
            mapFile = randomMapFile();
    }

    /** One of the map files in res/maps, chosen at random. */
    private static File randomMapFile() {
        // Any file whose absolute path contains ".map" anywhere counts as a match.
        File[] mapFiles = new File("res/maps").listFiles(new FileFilter(){
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getAbsolutePath().contains(".map");
            }
        });
        // res/maps must hold at least one match, since nextInt(0) throws IllegalArgumentException.
        return mapFiles[new Random().nextInt(mapFiles.length)];
    }

    /**
     * The client's lobby screen: map and mode names, the ready button, a scaled map preview and
     * four skin icons.
     */
    static class SimpleNetplayGamePanel extends NetplayGamePanel {
        private static final long serialVersionUID = 8131629202003725415L;
        SMWLabel mapLabel, modeLabel, mapDisplayLabel;
        SMWButton readyButton;
        SMWLabel[] skinLabels;
        final int BUTTON_PADDING = 8, MAP_SCALE = 2;

        private SimpleNetplayGamePanel(MenuScene parentScene, TexturePaint bgPaint) {
            super(parentScene, bgPaint);
            this.setLayout(new GridBagLayout());
            // Paints nothing of its own, so the parent's background shows behind the widgets.
            JPanel centeringPanel = new JPanel(new GridBagLayout()){
                private static final long serialVersionUID = -7330824009705123302L;
                @Override
                public void paintComponent(Graphics g){
                }
            };
            //Shouldn't be so important so that map and mode names aren't accurate, so just set them when the map is set
            mapLabel = new SMWLabel(Utility.lang.getProperty("server wait"),
                    640, -1);
            modeLabel = new SMWLabel(Utility.lang.getProperty("server wait"),
                    640, -1);
            mapDisplayLabel = new SMWLabel(528, 400);
            BufferedImage bg = null;
            try {
                bg = ImageIO.read(new File("res/gfx/packs/" +
                        MapScene.texturePackName + "/menu/menu_dialog_9patch.png"));
            } catch (IOException ex) {
                Logger.getLogger(SimpleCommunicationMode.class.getName()).log(Level.SEVERE, null, ex);
            }
            mapDisplayLabel.setDynamicBackground(bg);
            readyButton = new SMWButton(Utility.lang.getProperty("ready"), mapDisplayLabel.getWidth(), -1);
            readyButton.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Pressing ready before the map has arrived is ignored; the flag is sent on
                    // the next NO_UPDATE_YET round.
                    if(gotMapFromServer){
                        ready = true;
                        readyButton.setText("waiting for other players...");
                    }
                }
            });
            skinLabels = new SMWLabel[4];
            for(int i=0; i<skinLabels.length; i++){
                skinLabels[i] = new SMWLabel("", 48, 48);
                skinLabels[i].setDynamicBackground(bg);
            }
            // The four top rows each span all four columns, and the skin labels sit together in
            // one lower row, one column each.
            int gridy = 0;
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = gridy++;
            c.gridwidth = skinLabels.length;
            centeringPanel.add(mapLabel, c);
            c = new GridBagConstraints();
            c.gridy = gridy++;
            c.gridwidth = skinLabels.length;
            centeringPanel.add(modeLabel, c);
            c = new GridBagConstraints();
            c.gridy = gridy++;
            c.gridwidth = skinLabels.length;
            centeringPanel.add(readyButton, c);
            c = new GridBagConstraints();
            c.gridy = gridy++;
            c.gridwidth = skinLabels.length;
            centeringPanel.add(mapDisplayLabel, c);
            gridy++;
            for(int i=0; i<skinLabels.length; i++){
                c = new GridBagConstraints();
                c.gridy = gridy;
                c.weightx = 1;
                c.gridx = i;
                centeringPanel.add(skinLabels[i], c);
            }
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.CENTER;
            this.add(centeringPanel, c);
        }

        void setMap(Map map) {
            // Half scale keeps the preview small; see getMapPreview for the sizing.
            mapDisplayLabel.setIcon(getMapPreview(map, 0.5));
        }
    }

    /**
     * Draws in map coordinates on a graphics context scaled down by scale; e.g. a 640 by 480 map
     * at 0.5 gives a 320 by 240 image.
     */
    public static BufferedImage getMapPreview(Map map, double scale){
        BufferedImage im = new BufferedImage((int)(map.MAP_WIDTH * scale), (int)(map.MAP_HEIGHT * scale), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = im.createGraphics();
        g2D.scale(scale, scale);
        drawMapPreview(g2D, map);
        g2D.dispose();
        return im;
    }

    /**
     * Layers are drawn back to front: colour fill, tiled background, background tiles, foreground
     * tiles, iTiles, warps, platforms and then entities, each later layer covering the earlier
     * ones.
     */
    private static void drawMapPreview(Graphics2D g2D, Map map) {
		g2D.setColor(map.bgColor);
		g2D.fillRect(0, 0, map.MAP_WIDTH, map.MAP_HEIGHT);
		if(map.background != null){
			Rectangle r = new Rectangle(0, 0, map.background.getWidth(), map.background.getHeight());
			Paint paint = g2D.getPaint();
			g2D.setPaint(new TexturePaint(map.background, r));
			g2D.fill(new Rectangle(0, 0, map.MAP_WIDTH, map.MAP_HEIGHT));
			g2D.setPaint(paint);
		}

		// Tiles sit on a 32-pixel grid, so cell (x, y) is drawn at (x*32, y*32); empty cells and
		// tiles with no graphic are skipped.
		for(int l=0; l<map.tilesBackground.size(); l++){
			for(int x=0; x<map.tilesBackground.get(l).length; x++){
				for(int y=0; y<map.tilesBackground.get(l)[x].length; y++){
					if(map.tilesBackground.get(l)[x][y] != null &&
							map.tilesBackground.get(l)[x][y].getUnclonedGraphicTile() != null)
						g2D.drawImage(map.tilesBackground.get(l)[x][y].
								getUnclonedGraphicTile().getImage(), x*32, y*32, null);
				}
			}
		}

		for(int l=0; l<map.tilesForeground.size(); l++){
			for(int x=0; x<map.tilesForeground.get(l).length; x++){
				for(int y=0; y<map.tilesForeground.get(l)[x].length; y++){
					if(map.tilesForeground.get(l)[x][y] != null &&
							map.tilesForeground.get(l)[x][y].getUnclonedGraphicTile() != null)
						g2D.drawImage(map.tilesForeground.get(l)[x][y].
								getUnclonedGraphicTile().getImage(), x*32, y*32, null);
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
					if(w != null)
						g2D.drawImage(w.sprite, w.mapRelX*32, w.mapRelY*32, null);
				}
			}
		}
		
		for(Platform p : map.platforms){
			Point2D.Float startPoint = p.helper.getStartPoint();
			// Platform tiles are placed from the top-left corner found by subtracting half the
			// platform's size from its start point; e.g. start (100, 200) with size 64 by 32 gives
			// (68, 184).
			for(int x=0; x<p.gTiles.length; x++){
				for(int y=0; y<p.gTiles[x].length; y++){
					if(p.gTiles[x][y] != null)
						g2D.drawImage(p.gTiles[x][y].getImage(),
								(int)(startPoint.x - p.getWidth()/2.0) + x*32,
								(int)(startPoint.y - p.getHeight()/2.0) + y*32, null);
				}
			}
			for(int x=0; x<p.iTiles.length; x++){
				for(int y=0; y<p.iTiles[x].length; y++){
					if(p.iTiles[x][y] != null)
						g2D.drawImage(p.iTiles[x][y].
								tile.getImage(),
								(int)(startPoint.x - p.getWidth()/2.0) + x*32,
								(int)(startPoint.y - p.getHeight()/2.0) + y*32, null);
				}
			}
			Shape s = p.getPath();
			// The outline colour depends on the path shape; a shape of none of these types keeps
			// whatever colour was last set.
			if(s instanceof Line2D)
				g2D.setColor(Color.RED);
			else if(s instanceof Ellipse2D)
				g2D.setColor(Color.GREEN);
			else if(s instanceof Rectangle)
				g2D.setColor(Color.BLUE);
			else if(s instanceof RoundRectangle2D)
				g2D.setColor(Color.MAGENTA);
			else if(s instanceof Polygon)
				g2D.setColor(Color.GRAY);
			g2D.draw(p.getPath());
		}
		
		//draw entities
		for(Entity e : map.mapEntities){
			// Entity positions are floats, rounded to the nearest pixel; bullet bills also draw
			// their path, and rotodiscs and fireball bars draw their parts.
			g2D.drawImage(e.getImage(), Math.round(e.entityX), Math.round(e.entityY), null);
			if(e instanceof BulletBillEntity)
				((BulletBillEntity)e).drawPath(g2D, map);
			if(e instanceof Rotodisc){
				for(Rotodisc.Disc d : ((Rotodisc)e).discs)
					g2D.drawImage(d.getImage(), Math.round(d.entityX), Math.round(d.entityY), null);
			}
			if(e instanceof FireballBar){
				for(FireballBar.BarFireball b : ((FireballBar)e).fireballs)
					g2D.drawImage(b.getImage(), Math.round(b.entityX), Math.round(b.entityY), null);
			}
		}
	}
}
