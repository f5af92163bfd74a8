/*
 * Keeps a level's grid of short tile ids, indexed [row][column], and a pixel scroll offset held
 * within the map's edges. drawTiles walks the cells on screen and draws their frames. The first
 * time it meets certain ids, it spawns the matching object into EntityWorld.objects and marks the
 * cell in visited, so that object spawns only once; clearVisited, restartLap and randomizeStart
 * undo those marks. tileAt turns a screen point into the tile under it. mapWidth, mapHeight,
 * tileSize and visited are static, so the latest constructed map sets them for all code, and load
 * must run before drawing or lookups.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ResourceLoader;
import com.taltavik.stuntextreme.CheckpointCounter;
import com.taltavik.stuntextreme.DrivingRider;
import com.taltavik.stuntextreme.Effects;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.MapTile;
import com.taltavik.stuntextreme.ScrollingSprite;
import com.taltavik.stuntextreme.SpeedBreaker;

import java.io.IOException;

public class TileMap {
	public int scrollX; // current scrollX
	public int scrollY;
	public int pixelWidth; // total map width in px
	public int pixelHeight;
	public static int mapWidth; // map width in tiles
	public static int mapHeight;
	public static int tileSize; // width of a tile, in px
	public short[][] tiles; // contains the tile indexes
	public static boolean[][] visited; // tiles that were already handled

	Game owner;

	MapTile tileHit;
	/**
	 * drawTiles skips any cell whose id is above this value, neither drawing nor spawning it.
	 */
	int limitTile = 1071;

	public TileMap(Game owner, int mw, int mh) {
		this.owner = owner;
		mapWidth = mw;
		mapHeight = mh;

		visited = new boolean[mapHeight][mapWidth];

		// Tile size follows the screen height: 360 gives 36 px, 160 gives 12 px, and any other
		// height gives 64 px.
		if (GameManager.screenHeight == 360) {
			tileSize = 36;
		} else if (GameManager.screenHeight == 160) {
			tileSize = 12;
		} else {
			tileSize = 64;
		}
		tileHit = new MapTile();
	}

	public boolean load(String path) throws IOException {
		tiles = ResourceLoader.loadShortMatrix(path, mapWidth, mapHeight);

		scrollX = 0;
		scrollY = 0;
		// Pixel size is tile count times tile size, e.g. 100 columns of 64 px make 6400.
		pixelWidth = mapWidth * tileSize;
		pixelHeight = mapHeight * tileSize;
		return true;
	}

	public void scroll(float vx, float vy) {
		// Speeds are truncated to whole pixels on each call, so 0.9 moves nothing and -1.5 moves
		// -1.
		scrollX += (int) vx;
		scrollY += (int) vy;

		// The left edge always clamps to 0, while the right edge clamps to the last full screen
		// only when the game mode equals LevelSettings.scale. Below, only the bottom is clamped to
		// the last full screen; scrollY is never clamped at 0.
		if (scrollX < 0) {
			scrollX = 0;
		} else if (scrollX > pixelWidth - GameManager.screenWidth
			&& LevelSettings.gameMode == LevelSettings.scale) {
			scrollX = pixelWidth - GameManager.screenWidth;
		} else if (scrollX > pixelWidth - GameManager.screenWidth)
			;

		if (scrollY > pixelHeight - GameManager.screenHeight) {
			scrollY = pixelHeight - GameManager.screenHeight;
		}

		// In game mode 602, reaching column 9970 moves the scroll through randomizeStart.
		if (Game.gameMode == 602) {
			if (scrollX >= tileSize * 9970) {
				randomizeStart();
			}
		}
	}

	public void drawCentered(PolygonSpriteBatch g, int w, int h) {
		// The area drawn is one and a half times the given size, e.g. w = 800 gives 1200. With
		// Game.scaleX of 2 that is 600 wide, starting at x = 600 - 300 - 20 = 280; both directions
		// use scaleX.
		int screenWidth = w / 2 + w;
		int screenHeight = h / 2 + h;
		int tilesW = (int) (screenWidth / Game.scaleX);
		int tilesH = (int) (screenHeight / Game.scaleX);
		int x = (screenWidth / 2) - (int) (screenWidth / (Game.scaleX*2)) - 20;
		int y = (screenHeight / 2) - (int) (screenHeight / (Game.scaleX*2)) - 20;
		drawTiles(g, x, y, tilesW, tilesH);
	}

	public void drawTiles(PolygonSpriteBatch g, int sx, int sy, int w, int h) {
		// A quarter screen height of extra rows is drawn beyond the requested height.
		int sh = h + GameManager.screenHeight / 4;
		// start row
		int starty = ((scrollY % tileSize) * -1) + ((sy / tileSize) * tileSize);
		int endy = ((starty + sh) + (starty == 0 ? 0 : tileSize));
		int startx = ((scrollX % tileSize) * -1) + ((sx / tileSize) * tileSize);
		int endx = ((startx + w) + (startx == 0 ? 0 : tileSize));
		int mapX = (scrollX / tileSize) + (sx / tileSize);// starting col
		int mapY = (scrollY / tileSize) + (sy / tileSize);// starting row

		int px, py;
		short tile;
		for (py = starty; py < endy; py += tileSize) {
			try {
				// The column index restarts for each row, and cells outside the map still advance
				// mapX, so px and mapX stay in step.
				mapX = (scrollX / tileSize) + (sx / tileSize);
				for (px = startx; px < endx; px += tileSize) {
					if (mapX < 0) {
						mapX++;
						continue;
					} else if (mapX >= mapWidth) {
						mapX++;
						continue;
					} else if (mapY >= mapHeight) {
						// Rows below the map draw tiles taken from row LevelSettings.speedLimit -
						// 1.
						tile = tiles[LevelSettings.speedLimit - 1][mapX];
						if (tile > 0) {
							Bitmap.draw(g, Effects.tileFrames[tile - 1], px,
									py);
						}
						mapX++;
						continue;
					} else if (mapY < 0) {
						mapX++;
						continue;
					} else if (tiles[mapY][mapX] > limitTile) {
						mapX++;
						continue;
					}
					// Handled cells with ids 301 to 308 draw the frame of the cell to their left,
					// which holds the id shown behind them; other visited cells draw nothing.
					if (visited[mapY][mapX]) {
						if (tiles[mapY][mapX] >= 302 && tiles[mapY][mapX] <= 308) {
							Bitmap.draw(g, Effects.tileFrames[tiles[mapY][mapX - 1] - 1], px,
									py);
						} else if (tiles[mapY][mapX] == 301) { 
							Bitmap.draw(g, Effects.tileFrames[tiles[mapY][mapX - 1] - 1], px,
									py);
						}
					} else if (tiles[mapY][mapX] == 188) {
						if (owner.hud.coinsEnabled)
							EntityWorld.objects.add(new ScrollingSprite(px, py,
									owner));
						// The cell is marked even when coins are off, so it never spawns later in
						// this pass.
						visited[mapY][mapX] = true;
					} else if (tiles[mapY][mapX] == 309 && Game.gameMode == 602) {
						owner.triggerSpecial(mapX);
						visited[mapY][mapX] = true;
					} else if (tiles[mapY][mapX] == 187) {
						if (LevelSettings.currentLevel == 1) {
							owner.triggerTile(mapX);
						}
						visited[mapY][mapX] = true;
					} else if (tiles[mapY][mapX] == 189) {
						EntityWorld.objects.add(new CheckpointCounter(px, py,
								owner));
						visited[mapY][mapX] = true;
					} else if (tiles[mapY][mapX] >= 302 && tiles[mapY][mapX] <= 308) {
						EntityWorld.objects.add(new SpeedBreaker(px, py,
								tiles[mapY][mapX], owner,
								tiles[mapY][mapX - 1]));
						visited[mapY][mapX] = true;
					} else if (tiles[mapY][mapX] == 301) {
						EntityWorld.objects.add(new DrivingRider(px, py, owner, tiles[mapY][mapX - 1]));
						visited[mapY][mapX] = true;
					} else if (tiles[mapY][mapX] == 230) {
						// Ids 230, 231 and 20 are only marked visited and never drawn.
						visited[mapY][mapX] = true;
					} else if (tiles[mapY][mapX] == 231) {
						visited[mapY][mapX] = true;
					} else if (tiles[mapY][mapX] == 20) {
						visited[mapY][mapX] = true;
					} else if (!MapTile.isPickupId(tiles[mapY][mapX])
							&& tiles[mapY][mapX] != 0) {
						// Ids are 1-based into Effects.tileFrames, so id 5 uses frame 4.
						Bitmap.draw(g, Effects.tileFrames[tiles[mapY][mapX] - 1], px, py);
					}
					mapX++;
				}
				mapY++;
			} catch (Exception exp) {
				Logger.log("mapX: " + mapX);
				Logger.log("mapY: " + mapY);

				Logger.log("tile[mapY][mapX]: " + tiles[mapY][mapX]);
				exp.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Scans row by row and returns the top-left pixel of the first cell holding the id, or null if
	 * none does.
	 */
	public Point findTile(int id) {
		for (int row = 0; row < TileMap.mapHeight; row++) {
			for (int col = 0; col < TileMap.mapWidth; col++) {
				if (tiles[row][col] == id) {
					int px = TileMap.tileSize * col;
					int py = TileMap.tileSize * row;
					return new Point(px, py);
				}
			}
		}
		return null;
	}

	/**
	 * Gathers the distinct ids found in MapTile.spawnIds, in the order first met row by row,
	 * growing the array by one per new id. A map with none gives an empty array.
	 */
	public int[] collectTileIds() {
		int[] sp = new int[0];
		int counter = 0;
		for (int row = 0; row < TileMap.mapHeight; row++) {
			for (int col = 0; col < TileMap.mapWidth; col++) {
				if (MathUtil.containsShort(MapTile.spawnIds, tiles[row][col])) {
					boolean containsThis = false;
					for (int i = 0; i < sp.length; i++) {
						if (sp[i] == tiles[row][col]) {
							containsThis = true;
							break;
						}
					}
					if (!containsThis) {
						sp = MathUtil.expandArray(sp, 1);
						sp[counter++] = tiles[row][col];
					}
				}
			}
		}
		return sp;
	}

	/**
	 * Adds the scroll to a screen point to find the map cell, and reports its position back in
	 * screen coordinates. For example, tileSize 64, scrollX 100 and x 30 give column 2 and
	 * position.x 28. The same tileHit object is returned on every call, so it must be read before
	 * the next one; empty cells and points off the map give null.
	 */
	public MapTile tileAt(int x, int y) {
		MapTile tile = null;

		try {
			if (!((scrollY + y) < 0 || y >= pixelHeight - scrollY || x >= pixelWidth
				- scrollX)) {

				x += scrollX;
				y += scrollY;

				if (x >= 0 && y >= 0 && tiles[y / tileSize][x / tileSize] != 0) {

					// A 301 cell whose left neighbour has a special id reports that neighbour's
					// id, at this cell's position.
					if (isSpecialAt(x, y) && MapTile.isSpecialId(tiles[y / tileSize][(x / tileSize) - 1])) {
						tileHit.tileId = tiles[y / tileSize][(x / tileSize) - 1];
						tileHit.position.x = ((x / tileSize) * tileSize)
							- scrollX;
						tileHit.position.y = ((y / tileSize) * tileSize)
							- scrollY;
						tile = tileHit;
					} else {
						tileHit.tileId = tiles[y / tileSize][(x / tileSize)];
						tileHit.position.x = ((x / tileSize) * tileSize)
							- scrollX;
						tileHit.position.y = ((y / tileSize) * tileSize)
							- scrollY;
						tile = tileHit;
					}
				}
			}
		} catch (Exception exp) {
			Logger.log("IndexOutOfRangeException: ");
			Logger.log("x: " + x);
			Logger.log("x: " + y);
			exp.printStackTrace();
		}
		return tile;
	}

	private boolean isSpecialAt(int x, int y) {
		if (tiles[y / tileSize][x / tileSize] == 301 ||
			tiles[y / tileSize][x / tileSize] == 301) {
			return true;
		}
		return false;
	}

	public void clearVisited() {
		for (int r = 0; r < mapHeight; r++) {
			for (int c = 0; c < mapWidth; c++) {
				visited[r][c] = false;
			}
		}
	}

	public void dispose() {
		// visited is static, so this clears it for every TileMap.
		visited = null;
		tiles = null;
		tileHit = null;
		owner = null;
	}

	/**
	 * Clears the spawn marks and sets needsRefresh, then jumps to one of two fixed columns, 2830
	 * or 4300.
	 */
	private void randomizeStart() {
		clearVisited();
		EntityWorld.needsRefresh = true;

		switch (PlatformService.randomInt(2)) {
			case 0 :
				scrollX = tileSize * 2830;
				break;
			case 1 :
				scrollX = tileSize * 4300;
				break;
		}
	}

	public void restartLap() {
		Logger.log("nextLap -- restarting map");
		clearVisited();
		// Restarts two tiles in, shifted by the width the scale hides, e.g. tileSize 64, width 800
		// and scaleX 1 give 128.
		scrollX = (tileSize * 2)
			+ (int) (GameManager.screenWidth - (GameManager.screenWidth * Game.scaleX));
		EntityWorld.needsRefresh = true;
	}

	public MapTile tileAtPixel(float x2, float y2) {
		// Casting truncates toward zero.
		return tileAt((int) x2, (int) y2);
	}
}
