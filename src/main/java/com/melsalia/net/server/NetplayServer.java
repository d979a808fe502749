package com.melsalia.net.server;

import com.melsalia.GameLogic;
import com.melsalia.Updatable;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.entity.Team;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.map.Map;
import com.melsalia.modes.GameMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetplayServer {
	
	private static InetSocketAddress[] sendAddr;
	private static List<ClientInfo> clInfo;
	private static Player[] players;
	private static DatagramSocket socket;
	private static Thread receiverThread;
	
	public static boolean running;
	
        protected static ScheduledThreadPoolExecutor 
                createTimer = new ScheduledThreadPoolExecutor(32);
        
	private static long packetCount = 0;
	
	public static double gameTime;
	private static javax.swing.Timer countdown;
        private static javax.swing.Timer timeWarning;
	
	
	strictfp static void start(List<ClientInfo> clientInfo, Map map, GameMode mode) throws SocketException{
		
                // GameTime is in minutes, so 5 gives 300000 ms. The warning fires at 90% of that,
                // 270000 ms, which is 30 s before the end. Both are one-shot Swing timers, so
                // their callbacks run on the event dispatch thread.
                int time = (int)(gameTime*60*1000);
                
                countdown = new javax.swing.Timer(time, new ActionListener(){
                    public void actionPerformed(ActionEvent evt){
                        endGame();
                    }
                });
                timeWarning = new javax.swing.Timer(time-time/10, new ActionListener(){
                   public void actionPerformed(ActionEvent evt){
                       sendTimeWarning();
                   }
                });
                countdown.setRepeats(false);
                timeWarning.setRepeats(false);
                countdown.start();
                timeWarning.start();
                
                
		clInfo = clientInfo;
			
		running = true;
		players = new Player[4];
		
		ServerUtility.output("opening connection");
		setPlayerArray();
		
		socket = new DatagramSocket(ServerConnectionHandler.port);
                
		sendAddr = new InetSocketAddress[clientInfo.size()];
		
		int prevPlayer = 0;
                PlayerOptions[] po = new PlayerOptions[4];
		for(int i = 0; i < clientInfo.size(); i++){
			// Each client gets its own port, 10001 plus its first player index, so a client whose
			// first player is 2 is sent to port 10003.
			sendAddr[i] = new InetSocketAddress(clientInfo.get(i).ip, 10001 + clientInfo.get(i).firstPlayer); //Create send addresses
			//create player options for each player
			for(int j = 0; j < clientInfo.get(i).numPlayers; j++)
			po[j + prevPlayer] = new PlayerOptions(j + prevPlayer, "Human", "0smw", MainServerHandler.teams.get(j + prevPlayer), -1);
			
			// Players are numbered in a row across clients in list order. prevPlayer is the next
			// free slot, and teams is indexed by that same number.
			prevPlayer += clientInfo.get(i).numPlayers;	
		}
                
                // Slots no client took get a placeholder with ID -1, so GameLogic always gets four
                // entries.
                for(int i = 0; i < po.length; i++){
                    if(po[i] == null) po[i] = new PlayerOptions(-1, "none", "0smw", Team.RED, -1);
                }
		
		// The socket and send addresses are set up before the receiver and the game logic start,
		// since both use them.
		receiverThread = new Thread(new NetworkReceiver(), "Netplay Server Receiver Thread");
	receiverThread.start();
	
	ServerUtility.output("starting game logic");
	GameLogic.start(map, true, "default", mode, po); //start the game after setup
	
	ServerUtility.output("Game started");
	}
	
	public static strictfp void update(){
		// The counter advances on every call, even while GameLogic is not running.
		packetCount++;
		if(!GameLogic.running) return;
		
		//Entity updates
		for(Entity e : GameLogic.entities.values()){
			// Each entity gets one datagram per client on every update. UDP may drop or reorder
			// them, so each update has to stand alone.
			byte[] updateData = e.prepareNetworkUpdate(); //get the update data for the entity
			DatagramPacket packet = null;
			//Send the update to all clients
			for(int j = 0; j < sendAddr.length; j++){
				try{
					if(sendAddr[j]!=null){
						packet = new DatagramPacket(updateData, 0, updateData.length, sendAddr[j]);
						socket.send(packet);
					}
				}catch(IOException ex){ex.printStackTrace();}
			}
		}
		
                //Map entity updates
                for(Entity e : GameLogic.mapEntities){
			byte[] updateData = e.prepareNetworkUpdate(); //get the update data for the entity
			DatagramPacket packet = null;
			//Send the update to all clients
			for(int j = 0; j < sendAddr.length; j++){
				try{
					if(sendAddr[j]!=null){
						packet = new DatagramPacket(updateData, 0, updateData.length, sendAddr[j]);
						socket.send(packet);
					}
				}catch(IOException ex){ex.printStackTrace();}
			}
		}
                
		//Platform updates
		for(int i = 0; i < GameLogic.currentMap.platforms.size(); i++){
			// The platform's list index is cast to a byte, so indices of 128 and above wrap to
			// negative and only the low 8 bits identify the platform.
			byte[] updateData = GameLogic.currentMap.platforms.get(i).prepareNetworkUpdate((byte)i);
			//Send the update to all clients
		for(int j = 0; j < sendAddr.length; j++){
			try{
				if(sendAddr[j]!=null){
					DatagramPacket packet = new DatagramPacket(updateData, 0, updateData.length, sendAddr[j]);
					socket.send(packet);
				}
			} catch (IOException ex) {ex.printStackTrace();}
		}
		}
		
	}
	
	private static strictfp void receiveKeyUpdate(int playerNum, int key, boolean pressed){
		getPlayer(playerNum).updateKey(key, pressed);
	}
	
	private static strictfp void endGame(){
		// Running is cleared before the socket closes, so the receiver thread leaves its loop
		// instead of retrying.
		running = false;
		// After a win the match ends early, so its timers must not fire in a later match.
		countdown.stop();
		timeWarning.stop();
		
		GameLogic.cleanup();
		
		for(int j = 0; j < sendAddr.length; j++){ //Send end packet to each client
			try{
				if(sendAddr[j]!=null){
					DatagramPacket packet = new DatagramPacket(new byte[]{0x65}, 0, 1, sendAddr[j]);
					socket.send(packet);
				}
			} catch (IOException ex) {ex.printStackTrace();}
		}
		socket.close(); //close your socket
		
		try {
			// Each client opens its return socket only after the end packet has reached it.
			Thread.sleep(1000);
			MainServerHandler.returnFromGame(clInfo); //Handler end routine
		} catch (IOException ex) {
			Logger.getLogger(NetplayServer.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InterruptedException ex) {
		}
		
		// Must run after returnFromGame, which still uses clInfo. It nulls all static state so
		// start can run again for the next match.
		cleanup();
	}
        
        private static strictfp void sendTimeWarning(){
            for(int j = 0; j < sendAddr.length; j++){ //Send time warning packet to each client
		try{
                    if(sendAddr[j]!=null){
                        DatagramPacket packet = new DatagramPacket(new byte[]{0x5A}, 0, 1, sendAddr[j]);
                        socket.send(packet);
                    }
		} catch (IOException ex) {ex.printStackTrace();}
            }
        }
	
	private static strictfp void handleEndGameRequest(){
		// A client's end request takes effect only once the game is won.
		if(GameLogic.gameWon) endGame();
	}
	
	private static strictfp void setPlayerArray(){ //populate fixed size player array with relevant players
		players[0] = GameLogic.playerOne;
		players[1] = GameLogic.playerTwo;
		players[2] = GameLogic.playerThree;
		players[3] = GameLogic.playerFour;
	}
	
	/**
	 * Codes 0 to 3 map to players one to four. Any other code returns null.
	 */
	public static strictfp Player getPlayer(int pSource){ //get player given integer code
		switch(pSource){
		case 0:
			return GameLogic.playerOne;
		case 1:
			return GameLogic.playerTwo;
		case 2:
			return GameLogic.playerThree;
		case 3:
			return GameLogic.playerFour;
		default:
			return null;
		}
	}
	
	//begin send methods
	
	/**
	 * Sends a powerup related update to clients when a crate containing a powerup destructs (or respawns)
	 * @param block The updatable item (should generally be an obstacle)
	 * @param powerUp The power up that was in the box
	 * @param spawn True if this block has spawned, false otherwise
	 */
	public static strictfp void sendItemUpdate(Updatable block, int powerUp, boolean spawn){ //identify the object sending the update using it's index
            // Outside a running match the socket and addresses are null, so nothing is sent.
            if(!running) return;
            
            ArrayList<Updatable> updates = new ArrayList<Updatable>(GameLogic.updatables);

	    // The block must be in GameLogic.updatables. Otherwise indexOf gives -1, which goes out as
	    // 0xFFFF. Only the low 16 bits of the index are sent, big-endian in bytes 1 and 2.
	    int target = updates.indexOf(block);
            ByteBuffer buffer = ByteBuffer.allocate(2);
	    buffer.putShort((short) target);
	    
            byte[] data = new byte[5];
	    byte[] temp = buffer.array();
	
	    data[0] = 0x46; //0x46 corresponds to 'F' in ASCII
	    data[1] = temp[0];
	    data[2] = temp[1];
	    data[3] = (byte)powerUp; //put powerup data at the 4th byte
	    // 0 when spawned, 255 otherwise.
	    data[4] = (byte)(spawn?0:255); //put spawn flag into 5th byte

	    //send packet to every client
	    for(int i = 0; i < sendAddr.length; i++){
	try{
	if(sendAddr[i]!=null){
	    DatagramPacket packet = new DatagramPacket(data, 0, 5, sendAddr[i]);
	    socket.send(packet);
	}
	    
	}catch(IOException ex){ex.printStackTrace();}
	}
	}
	
	public static strictfp void sendCreateUpdate(Entity created){
		try{
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteStream);
        
        
        String object = created.getScriptCreateStatement();
        // Entities whose create statement is "null" send nothing.
        if(object.equals("null")) return;
        out.writeObject(object);
        
        byte[] objectData = byteStream.toByteArray();
	    // Layout is 0x1E, then the entity ID as 4 big-endian bytes, then the serialized String
	    // with its stream header. For ID 7, bytes 1 to 4 are 00 00 00 07.
	    byte[] sendData = new byte[objectData.length + 5];
        
	    sendData[0] = 0x1E;
	    System.arraycopy(ByteBuffer.allocate(4).putInt(created.entityID).array(), 0, sendData, 1, 4); //Place entity ID in next 4 bytes
	    System.arraycopy(objectData, 0, sendData, 5, objectData.length); //place remaining data at 5th byte
	    
	    for(int j = 0; j < sendAddr.length; j++){
			try{
				if(sendAddr[j]!=null){
					DatagramPacket packet = new DatagramPacket(sendData, 0, sendData.length, sendAddr[j]);
					socket.send(packet);
				}
			} catch (IOException ex) {ex.printStackTrace();}
		}
		}catch(IOException ex){
			Logger.getLogger(NetplayServer.class.getName()).log(Level.SEVERE, null, ex);
		}
        
	}
	
	
	public static strictfp void reportDeath(Entity destroyed){

	    // Five bytes: 0x50, then the entity ID big-endian. Only valid between start and cleanup,
	    // while socket and sendAddr are set.
	    byte[] sendData = new byte[5];
	    
	    sendData[0] = 0x50;
	    System.arraycopy(ByteBuffer.allocate(4).putInt(destroyed.entityID).array(), 0, sendData, 1, 4); //Place entity ID in next 4 bytes
	    
	    for(int j = 0; j < sendAddr.length; j++){
                try{
                    if(sendAddr[j]!=null){
                	DatagramPacket packet = new DatagramPacket(sendData, 0, sendData.length, sendAddr[j]);
                	socket.send(packet);
                    }
                } catch (IOException ex) {ex.printStackTrace();}
            }
		
		
	}
	
	
	
	public static strictfp void queueCreateUpdate(final Entity entity){        
	  // The create packet goes out about 4 ms later on a pool thread, so it is not ordered against
	  // packets sent from update().
	  createTimer.schedule(new Runnable(){
	      public void run() {
	      sendCreateUpdate(entity);
	      }
	  }, 4, TimeUnit.MILLISECONDS);   
	}
	
	private static class NetworkReceiver implements Runnable{
	    
	 public strictfp void run(){
	
	    while(running
                    && ServerUtility.running){
	      
	        // Every failure is swallowed so one bad packet cannot stop the thread. When endGame
	        // closes the socket, the blocked receive throws, and the loop exits because running is
	        // already false.
	        try{
	         DatagramPacket in = new DatagramPacket(new byte[32], 32);
	
	         socket.receive(in); //Acquire a packet
	
	         byte[] data = in.getData();
	
	         // Only the first bytes of the 32-byte buffer are read. Longer datagrams are cut to 32
	         // bytes by receive, and unknown opcodes are ignored.
	         switch(data[0]){
	
	         case 0x28: //'('
                     System.out.println("update from player# " + data[1]);
	         // Byte 1 is the player index, byte 2 the key code, and a zero in byte 3 means
	         // pressed. An index outside 0..3 makes getPlayer return null, and the exception that
	         // follows is swallowed by the RuntimeException catch below.
	         receiveKeyUpdate(data[1], data[2], data[3]==0x00); 
	         break;
	         case 0x64: //'d'
	         handleEndGameRequest();
	         break;
	         }
	
	        }catch(IOException ex){
	        }catch(RuntimeException ex){
	        }
	
	      }
	    }
    }
	
	
	private static strictfp void cleanup(){
		GameLogic.cleanup();
		sendAddr = null;
		clInfo = null;
		players = null;
		socket = null;
		receiverThread = null;
		running = false;
		packetCount = 0;
	}
}
