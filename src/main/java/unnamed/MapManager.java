/*
 * Keeps the terrain of the current map in shared static lists. loadMapFiles fills mapFiles with
 * MapInfo records, and it must run before loadMap, because loadMapData reads the map bytes from
 * that list. loadMap parses the bytes into Hole pieces in lands and asks the server for each
 * missing land image. onLandImageLoaded hands each arriving image to the matching pieces, counts
 * arrivals until the map is complete, and caches recent images in mapImages. collidesWithLand and
 * explodeAt then read and dig those pieces' pixels.
 */
package unnamed;

import coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapManager {	
	
	public int currentMapId;	
	
	/**
	 * Read as the first two shorts of the map data; mapHeight also bounds the ground search in
	 * explodeAt.
	 */
	public static int mapWidth, mapHeight;	
	
	/**
	 * Overwritten as a side effect of the loops in collidesWithLand and explodeAt, so it holds the
	 * last piece they examined.
	 */
	public Hole currentLand;
	
	public static FriendList lands = new FriendList("maps");
	public static FriendList mapFiles = new FriendList("mapFiles");
	
	public static boolean loading;
	
	public static int mapFileCount;
	
	/**
	 * Parses synchronously; the images arrive later through onLandImageLoaded.
	 */
	public final void loadMap(final int mapId) {			
		loading = false;
		
		currentMapId = mapId;			
		
		loadMapData(currentMapId);
	}

	/**
	 * The loop never breaks, so if two records share an id the last one wins; an unknown id
	 * returns null.
	 */
	private static byte[] findMapData(final int mapId) {
		byte[] data = null;
		for( int i = 0;i < mapFiles.size();i++) {
			final MapInfo mf = (MapInfo)mapFiles.elementAt(i);
			
			if( mf.mapId == mapId ) {
				data = mf.data;
			}			
		}
		return data;
	}
	
	/**
	 * Returns the record at that list position, or null when the index is negative or not below
	 * size().
	 */
	public static MapInfo findMapFileAt(final int index){
		for(int i = 0; i < mapFiles.size();i++) {
			final MapInfo mf = (MapInfo)mapFiles.elementAt(i);
			
			if(i == index){
				return mf;
			}		
		}
		return null;
	}
	
	/**
	 * Unlike findMapData, this returns the first record with a matching id.
	 */
	public static MapInfo findMapFileById(final int mapId){
		for(int i = 0; i < mapFiles.size();i++) {
			final MapInfo mf = (MapInfo)mapFiles.elementAt(i);
			
			if(mf.mapId == mapId){
				return mf;
			}		
		}
		return null;
	}
	
	/**
	 * Set to the number of distinct land ids requested by loadMapData.
	 */
	public int requestedImageCount = 0;
	
	public int loadedCount = 0;
	
	private static boolean isNoCollideLand(final int landId) {
		for( int i = 0;i < noCollideIds.length;++i ) {
			if( landId == noCollideIds[i] ) {
				
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Several pieces can share one resourceId, so every matching piece receives the image.
	 */
	public final void onLandImageLoaded(final int landId, final Image image) {
		for( int i = 0;i < lands.size();++i ) {
			final Hole hole = (Hole)lands.elementAt(i);
			if( hole.resourceId == landId ) {
				hole.setImage(image);
			}
		}
		
		System.gc();
		// Counted once per arriving image, and requestedImageCount holds the number of distinct ids
		// requested, so the two meet after the last image.
		loadedCount++;
		
		// all land images of the map have arrived
		if( loadedCount == requestedImageCount ) {
			
			// When the current screen id is 5, a finished load is reported with sendStartMatch.
			if( ServerType.currentScreen == 5 ) {
				PacketSender.getInstance().sendStartMatch();
			}
		
			// Otherwise, during a map load outside a game, popups are closed and the serverType
			// screen is shown.
			if(MyMidlet.loadingMap && !MainMenu.inGame && ServerType.currentScreen != 5) {
				MainCanvas.clearPopup();
				MessageBox2.hide();
				
				if(MainCanvas.currentScreen != MainCanvas.serverType){
					MainCanvas.serverType.show();				
				}
			}			
		}		

		// Cache capacity is 5 images in low-memory mode, otherwise 30.
		final int limit = Background.lowMemory?5:30;
		
		// The land id is stored in the AnimFrame duration field; hasCachedImage and getCachedImage
		// match on it.
		mapImages.addElement(new AnimFrame(image, landId));
		
		// keep only the most recent images
		if( mapImages.size() >= limit ) {
			// Removes from index 0, so the oldest entries go first; with a limit of 5, a sixth
			// image drops the first cached one.
			while(mapImages.size() > limit) {
				mapImages.removeElementAt(0);
			}
		}		
		
	}
	
	public static FriendList mapImages = new FriendList("mapImage");
	
	private static boolean hasCachedImage(final int landId) {
		for( int i = 0;i < mapImages.size(); i++ ) {
			final AnimFrame af = (AnimFrame)mapImages.elementAt(i);
			
			if( af.duration == landId ) {
				
				return true;
			}
		}
		
		return false;
	}
	
	private static Image getCachedImage(final int landId) {
		for( int i = 0;i < mapImages.size(); i++ ) {
			final AnimFrame af = (AnimFrame)mapImages.elementAt(i);
			
			if( af.duration == landId ) {
				
				return af.image;
			}
		}
		return null;
	}
	
	/**
	 * True only once some piece with this id has non-null pixels, which is not before its image is
	 * set.
	 */
	public static boolean isLandImageReady(final int resourceId) {
		for( int i = 0;i < lands.size();++i ) {
			final Hole hole = (Hole)lands.elementAt(i);
			if( hole.pixels != null && hole.resourceId == resourceId ) {
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first matching piece's pixels; this can be null before the image arrives, and it
	 * is also null when no piece has the id.
	 */
	public static int[] getLandColors(final int resourceId) {
		for( int i = 0;i < lands.size();++i ) {
			final Hole hole = (Hole)lands.elementAt(i);
			if( hole.resourceId == resourceId ) {
				
				return hole.pixels;
			}
		}
		return null;
	}
	
	public static Vector spareList = new Vector();
	
	/**
	 * The data holds a short width, a short height, an unsigned byte count, then per piece an
	 * unsigned byte id and two shorts; the shorts go to the Hole constructor in reading order,
	 * because Java evaluates arguments left to right.
	 */
	private final void loadMapData(final int mapId) {
		final byte[] data = findMapData(mapId);
		DataInputStream is = null;
		
		try {
			is = new DataInputStream(new ByteArrayInputStream(data));
			
			// Reset before parsing so that arrivals counted for an earlier map don't add toward
			// this one.
			requestedImageCount = 0;
			loadedCount = 0;			
			
			MapManager.mapWidth = is.readShort();
			MapManager.mapHeight = is.readShort();
			
			final int nLand = is.readUnsignedByte();
			
			final int[] landIds = new int[nLand];
			// Keyed by the decimal string of the id; for example ids 3, 3, 7 with nothing cached
			// send two requests and give requestedImageCount 2.
			final NamedTable requested = new NamedTable("hash map");
			
			Hole land = null;
			
			for( int i = 0;i < nLand;i++ ) {				
				landIds[i] = is.readUnsignedByte();
				
				// A cached image is passed straight to the piece and no request is sent for it.
				if( hasCachedImage(landIds[i]) ) {
					land = new Hole(landIds[i],is.readShort(), is.readShort(), getCachedImage(landIds[i]), !isNoCollideLand(landIds[i]));	
					
					// holeId records the piece's position in the map data.
					land.holeId = i;	
					
					addLand(land);
					
				} else {
					land = new Hole(landIds[i],is.readShort(), is.readShort(), null, !isNoCollideLand(landIds[i]));	
					land.holeId = i;
					
					addLand(land);
					
					// request each missing land image only once
					if( !requested.containsKey(landIds[i]+"") ) {
						
						PacketSender.getInstance().requestLandImage((short)landIds[i]);
					
					}
					
					// Putting an id again replaces its entry, so size() still counts each id once.
					requested.putEntry(landIds[i]+"", new AnimFrame(null, landIds[i]));
				}				
			}
			// This is 0 when every id was cached, since no request was sent.
			requestedImageCount = requested.size();
			
			// The background id comes from the current map's MapInfo.
			Background.loadBackground(findMapFileById(currentMapId).bgId);
			
		} catch(Exception e) {}
	}
	
	public static void addLand(final Hole hole){
		lands.addElement(hole);
	}
	
	/**
	 * Returns at the first piece whose rectangle contains the point and whose pixel there, sampled
	 * in the piece's local coordinates, passes MathUtils.hasHighByte.
	 */
	public final boolean collidesWithLand(int x, int y) {
		for( int i = 0;i < lands.size(); ++i ) {			
			final Hole land = currentLand = (Hole)MapManager.lands.elementAt(i);
			
			if( MathUtils.rectContains(x,y,land.x,land.y,land.width,land.height) ) {				
				
				final int pixel = land.pixelAt(x - land.x, y - land.y);
				
				if( MathUtils.hasHighByte(pixel) ) {			
					return true;
				
				}			
			} 	
		}	
		return false;
	}
	
	/**
	 * Always returns false.
	 */
	public static boolean isLocked() {
		
		return false;
	}	
	
	/**
	 * The blast is a rectangle of the type's hole size centred on (x, y). Pieces it overlaps get
	 * rock effects and are dug, and players inside it lose ground. Players in state 16 then have
	 * their groundY searched downward, and every time bomb is marked to check its ground again.
	 */
	public final void explodeAt(final int x, final int y, final byte typeId) {
		
		final int w = Hole.holeWidthOf(typeId);
		final int h = Hole.holeHeightOf(typeId);
		
		final int w2 = Hole.getOffsetX();
		final int h2 = Hole.getOffsetY();
		
		// Both effect lists are emptied first, so only pieces hit by this blast get rock effects.
		Particle.rockEffects.removeAllElements();
		Particle.rockEffects2.removeAllElements();
		
		// tint rock effects for the hit lands and dig them
		for( int i = 0;i < lands.size();++i ) {				
	
			currentLand = ((Hole)lands.elementAt(i));
			
			// Pieces without decodePixels are neither tinted nor dug.
			if( !currentLand.decodePixels){
				continue;
			}
			
			// For example a 40×30 hole at (100, 200) covers the rectangle starting at (80, 185).
			if( MathUtils.rectOverlaps(x-w/2,y-h/2,w,h,currentLand.x,currentLand.y,currentLand.width,currentLand.height) ) {
				

				// landColors is indexed by id − 1 and the length check keeps that index in range;
				// a zero colour, an effect already present for the id, or low-memory mode skip the
				// effect.
				if( currentLand.resourceId <= landColors.length 
						&& !Particle.hasRockEffect(currentLand.resourceId)
						&& landColors[currentLand.resourceId-1] != 0 
						&& !Background.lowMemory
						) {
					
					Particle.rockEffects.addElement(new AnimatedImage(currentLand.resourceId, 
							ScaledGraphics.tintImage(rockImage1, 0.6f, landColors[currentLand.resourceId-1])
							));
					
				}				
				
				if( currentLand.resourceId <= landColors.length 
						&& !Particle.hasRockEffect2(currentLand.resourceId)
						&& landColors[currentLand.resourceId-1] != 0 
						&& !Background.lowMemory
						) {
									
						Particle.rockEffects2.addElement(new AnimatedImage(currentLand.resourceId, 
								ScaledGraphics.tintImage(rockImage2, 0.6f, landColors[currentLand.resourceId-1])
								));
							
				}	
				
				( (Hole)lands.elementAt(i) ).dig( x, y, typeId );
			}
		}
		
		for( int i = 0;i < lands.size();++i ) {
			
			currentLand = ((Hole)lands.elementAt(i));
			
			if( !currentLand.decodePixels){
				continue;
			}				
			
			if( MathUtils.rectOverlaps(x-w2/2,y-h2/2,w2,h2,currentLand.x,currentLand.y,currentLand.width,currentLand.height) ) {
					
				lands.elementAt(i);
			}
		}
		
		for( int i = 0;i < PlayerManager.players.length;++i ) {
			if( PlayerManager.players[i] != null ) {
				
				if(MathUtils.rectContains(PlayerManager.players[i].x, PlayerManager.players[i].y, x-w/2, y-h/2, w, h) ) {
					
					// Players in mode 5 or with effect 30 take no blast hit, but they are still
					// made to fall and refresh.
					if( PlayerManager.players[i].mode != 5 &&  PlayerManager.players[i].effectId != 30) {
						
						PlayerManager.players[i].onBlastHit();
					}
					
					PlayerManager.players[i].grounded = false;
					PlayerManager.players[i].checkFall = true;
					PlayerManager.players[i].needsUpdate = true;			
				}
				// find the new ground below a player in state 16
				if( PlayerManager.players[i].state == 16 ) {
					
					// Steps groundY down one pixel at a time, checking before each step; for
					// example from 100 with land at 104 it stops at 104, and with no land it ends
					// at mapHeight + 1.
					do  {
						if( collidesWithLand(PlayerManager.players[i].x, PlayerManager.players[i].groundY) ) {
							
							break;
						}
						++PlayerManager.players[i].groundY;	
						
					} while( PlayerManager.players[i].groundY <= mapHeight );
				}
			}
		}
		
		// Each time bomb is set to recheck its ground, since the land under it may have been dug
		// away.
		for( int i = 0;i < GameConfig.timeBombs.size();++i ) {
			final FallingPill pill = (FallingPill)GameConfig.timeBombs.elementAt(i);
			
			if( pill != null ) {
				if( !pill.checkGround ) {
					pill.checkGround = true;						
				}
			}
		}			
	}
	
	/**
	 * Null entries are skipped so a missing piece doesn't abort the refresh.
	 */
	public static void updateLands() {
		for( int i = 0;i < lands.size();++i ) {
			if( ( (Hole)lands.elementAt(i) ) == null ) {
				continue;
			}
			((Hole)lands.elementAt(i)).refresh();
			
		}
	}
	
	public static void renderLands(final ScaledGraphics g) {
		// With skipMapRender set, no land is drawn at all.
		if( GameConfig.skipMapRender ) {
			return;
		}
		
		for( int i = 0;i < lands.size();++i ) {
			if( ( (Hole)lands.elementAt(i) ) == null ) {
				continue;
			}
			
			((Hole)lands.elementAt(i)).draw(g);
		}
				
	}
	
	/**
	 * Format: unsigned byte count, then per map a byte id, a short length, that many data bytes, a
	 * UTF name, a short speed and a byte background id. The list is emptied first, and an
	 * exception leaves the records read before it in place.
	 */
	public static void loadMapFiles(final DataInputStream is) {
		try {

			mapFileCount = is.readUnsignedByte();
			
			mapFiles.removeAllElements();
			
			for( int i = 0;i < mapFileCount;i++) {
				final byte mapId = is.readByte();
				final short bytelen = is.readShort();
				final byte[] data = new byte[bytelen];
				
				is.read(data, 0, bytelen);
				
				final String mapName = is.readUTF();
				final short speed = is.readShort();
				final byte bg = is.readByte();
				
				mapFiles.addElement(new MapInfo(data, mapId, mapName, speed, bg));
				
			}	
		} catch( Exception e ) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Base rock images that explodeAt tints per land colour; both are loaded in the static
	 * initializer below.
	 */
	public static Image rockImage1;
	public static Image rockImage2;
	
	// rock tint color per land id (index = id - 1), 0 = no rock effect
	public static int[] landColors = new int[] {		
		0xB5924A,0xB5924A,0xB5924A
		,0x4A924A
		,0x4A924A
		,0xB9B76C
		,0x92DBFF
		,0x92DBFF
		
		,0xD6CC84
		,0xD6CC84
		,0xD6CC84
		,0xD6CC84
		,0xD6CC84
		,0xD6CC84
		,0x6C6970
		,0xD9FB4F
		,0xAB9349
		,0xBFBFBF
		,0xDBB649
		,0xDBB649
		
		,0x898ABE
		,0x898ABE
		,0x898ABE
		,0x2D3FA1
		,0x2D3FA1
		,0x2D3FA1
		,0x2D3FA1
		,0x206108
		
		,0x206108
		,0x206108
		,0x923300
		,0x923300
		,0x923300
		,0x000000
		,0x000000
		,0x000000
		,0xD88F04
		,0xB1B0AF
		
		,0x5E657A
		,0x5E657A
		,0x5E657A
		,0x5E657A
		,0x5E657A
		,0x5E657A
		,0x5E657A
		,0x5E657A
		,0x00C3FF
		
		,0x00C3FF
		,0x00C3FF
		,0x00C3FF
		,0x00C3FF
		,0x00C3FF
		,0x00C3FF
		,0xFFFFFF
		,0x945952
		
		,0x945952
		,0x945952
		,0x945952
		,0x945952
		,0x945952
		,0x945952
		,0x945952
		,0x945952
		,0x666666
		
		,0x666666
		,0x666666
		,0x666666
		,0x666666
		,0x000000
		,0xC085A2
		,0xC085A2
		,0xC085A2
		,0xC085A2
	
		,0xC085A2
		,0xC085A2
		,0xC085A2
		,0x5E657A
		,0x5E657A
		,0x5E657A
		,0xFFC64F
		
		,0x5D4538
		,0x5D4538
		,0x5D4538

		,0x5D4538
		,0x5D4538
		,0x000000
		
		,0x000000
		,0x000000
		,0x000000
		,0x000000
		,0xFFFFFF
		,0xFFFFFF
		,0xB5B4C4
		,0xB5B4C4
		,0xB5B4C4
		,0xB5B4C4
		
		,0x563434
		,0x696969
		,0x696969
		,0x965C5D
		,0x965C5D
		,0x965C5D
		,0x34563A
		,0xCDE7F3
		,0xCDE7F3
		,0xCDE7F3
		,0xCDE7F3
		,0xCDE7F3
		,0xCDE7F3
		,0xCDE7F3
		,0xCDE7F3
		,0xCDE7F3
		,0x8080FF
		,0xFF808F
		,0xFF808F
		,0x8080FF

};
	
	static {
		// Runs once when the class is initialized, so the rock images are loaded before any
		// explosion.
		rockImage1 = MainCanvas.loadImageFromBase("/eff/rock1.png");			
		rockImage2 = MainCanvas.loadImageFromBase("/eff/rock2.png");	
	} 
	
	/**
	 * Land ids whose pieces get false as the Hole constructor's last argument.
	 */
	public static short[] noCollideIds;
		
}
