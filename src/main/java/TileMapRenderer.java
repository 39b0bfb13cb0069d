/*
 * Loads a tile map level from a resource file and draws it, with its objects, onto a fixed 240x320
 * screen. loadLevel must run first: it reads the header and the two-layer tile grid, places the
 * camera through centerCamera, and copies this level's event rows and object range out of the
 * GameEngine tables in world, so world must be set beforehand. render then redraws only the tiles
 * that lay outside the previous camera view, reuses the last frame kept in the static backBuffer,
 * and ends with drawSprites. findEntityByKey and findEntity search the copied event rows.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapRenderer implements GameText { //varlik kontrollerini,eslestirmeleri okuyor ve uygun halde cizdiriyor.
    public int level; //harita numarasi

    public int[] battleBackgrounds = { //savas arka plani idleri
        0, 0, 1, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 4,
    };

    public int mapWidth,//harita genisligi
        mapHeight,//harita yuksekligi
        tileWidth,//tile genisligi
        tileHeight,//tile yuksekligi
        cameraX,//cam x
        cameraY,//cam y
        viewCols,//ekrandaki sutun sayisi
        viewRows,//ekrandaki satir sayisi
        prevCameraX,
        prevCameraY;

    public Image tileSheet;
    public GameEngine world; //oyunu tutan sınıf
    /**
     * remapTile uses splitIndex and splitOffset: tile indexes from splitIndex up are shifted down
     * by splitOffset and drawn mirrored.
     */
    public int focusX,focusY, sheetColumns,splitIndex,splitOffset;
	public byte[] npcVisible;
    /**
     * One row of 10 bytes per event on this map: bytes 0 to 8 come from world.eventRecords (1 is
     * x, 2 is y, 3 is direction, 8 is the key or link), and byte 9 is the flag from
     * world.eventFlags.
     */
    public byte[][] entities;
	public byte[] tileData; //haritayı olusturan tileler
    public DataInputStream reader;

    /**
     * Static, so it lives across frames and instances; after each render it holds the bare tile
     * frame that the next render shifts and reuses.
     */
    public static Image backBuffer = null; //offscreen
    /**
     * render creates this image on each call and drops it at the end.
     */
    public Image offscreen;
    public Image overlay;

    public TileMapRenderer() {
        cameraX = 0;
        cameraY = 0;
        prevCameraY = 0;
        prevCameraX = 0;
        level = 0;
        mapWidth = 0;
        mapHeight = 0;
        tileData = null; //haritayı tutacak array
        cameraX = 0; //kamera x
        cameraY = 0; //kamera y
    }


    public final void loadLevel(String file, int mapNumber) throws Exception {
        reader = new DataInputStream(getClass().getResourceAsStream(file)); //gelecek harita dosyasini okur
        byte[] data = new byte[1];
        // Each header value is one unsigned byte read in this order: a leading byte that is not
        // kept, width, height, tile width, tile height, focus x, focus y, camera x, camera y,
        // sheet columns, a byte that is not kept, splitIndex and splitOffset.
        reader.read(data, 0, 1); //dosyadan okunan byte'i diziye aktarır.

        level = mapNumber;
        byte[] data2 = new byte[1];
        // Puts the previous view at tile 100,100, so for a camera away from there the first render
        // finds no cached tile and draws them all.
        prevCameraX = 100; //İlk başta haritanın 'cache'de olmamasını saglamak için
        prevCameraY = 100;

        byte[] data1 = new byte[1]; //dosyadan veriyi daha kolay okumak için veri dizileri
        data2 = new byte[1];
        reader.read(data1, 0, 1);
        reader.read(data2, 0, 1);
        mapWidth = readLittleEndian(data1, 0, 1);
        mapHeight = readLittleEndian(data2, 0, 1);

        reader.read(data1, 0, 1);
        reader.read(data2, 0, 1);
        tileWidth = readLittleEndian(data1, 0, 1);
        tileHeight = readLittleEndian(data2, 0, 1);

        reader.read(data1, 0, 1);
        reader.read(data2, 0, 1);
        focusX = readLittleEndian(data1, 0, 1);
        focusY = readLittleEndian(data2, 0, 1);

        reader.read(data1, 0, 1);
        reader.read(data2, 0, 1);
        cameraX = readLittleEndian(data1, 0, 1);
        cameraY = readLittleEndian(data2, 0, 1);

        reader.read(data1, 0, 1);
        sheetColumns = readLittleEndian(data1, 0, 1);


        reader.read(data1, 0, 1);
        reader.read(data1, 0, 1);
        splitIndex = readLittleEndian(data1, 0, 1);

        reader.read(data1, 0, 1);
        splitOffset = readLittleEndian(data1, 0, 1);

        // The view size comes from the fixed 240x320 screen, for example 16 pixel tiles give 15
        // columns and 20 rows; a zero tile size would throw ArithmeticException here.
        viewCols = 240 / tileWidth;
        viewRows = 320 / tileHeight;

        // Tiles are stored column by column, so tile (x,y) starts at byte (x*mapHeight + y)*2, as
        // render reads it.
        tileData = new byte[mapWidth * mapHeight * 2]; //bir tile boyutu 2
        reader.readFully(tileData, 0, mapWidth * mapHeight * 2);

        reader.close();
        System.gc();
        // Replaces the camera position read from the header, and needs viewCols and viewRows,
        // which are set above.
        centerCamera();//ekrani ortaliycaz
        // entityOffsets holds running totals, so entries level-1 and level bound this map's
        // entities; level must be at least 1.
        int start = world.entityOffsets[(level - 1)],
            finish = world.entityOffsets[(level)],
            count = finish - start;

        entities = new byte[count][10];

        int entityStart = world.entityOffsets[(level - 1)]; //suanki haritanin baslangic adimi (eskilerinin toplami)

        for (int i = 0; i < count; i++) { //varlik verilerini alma
            for (int j = 0; j < 9; j++) entities[i][j] = world.eventRecords[start + i][j];

            entities[i][9] = world.eventFlags[entityStart + i];

        }

        byte npcStart = world.npcOffsets[(level - 1)]; //suanki haritanin ilk nesne indeksi

        npcVisible = new byte[world.npcOffsets[level] - npcStart];

        for (int i = 0; i < npcVisible.length; i++) { //hepsini gorunur yapalim
            npcVisible[i] = 1;
        }

    }

    /**
     * Only the lowest byte is left unshifted, so for data {0x34, 0x12} with count 2 it returns
     * 0x1234; with count 1 it returns the byte as 0 to 255.
     */
    private static int readLittleEndian(byte data[], int startIndex, int count) {
        int value = 0;

        for (int i = count - 1; i >= 0; i--) {
            value += (data[startIndex + i] & 0xff);
            if (i > 0) {
                value = value << 8;

            }
        }

        return value;
    }

    public final void render(Graphics screen) {
        if (backBuffer == null) backBuffer = Image.createImage(240, 320);
        if (offscreen == null) offscreen = Image.createImage(240, 320);
        Graphics g, backG;
        int tX, t3, m, m2 = 0;
        boolean part;

        g = offscreen.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);

        backG = backBuffer.getGraphics();
        // The previous frame moves against the camera change: if cameraX has grown by 1, the shift
        // is -tileWidth, so the old picture slides one tile left.
        g.drawImage(backBuffer, (prevCameraX - cameraX) * tileWidth, (prevCameraY - cameraY) * tileHeight, 0); //onceki kareyi kamera kaymasina gore ciz

        for (int i = 0; i < viewCols; i++) { //ekran boyutuna gore

            for (int j = 0; j < viewRows + 1; j++) {

                if (i + cameraX >= 0 && i + cameraX < mapWidth && j + cameraY >= 0 && j + cameraY < mapHeight) {

                    // Tiles that were inside the previous view are already in the shifted frame
                    // and are skipped; only newly exposed tiles are drawn.
                    if (!(((i + cameraX) >= prevCameraX) && ((i + cameraX) < (prevCameraX + viewCols)) && ((j + cameraY) >= prevCameraY) && ((j + cameraY) < (prevCameraY + viewRows)))) {


                        tX = tileData[((i + cameraX) * mapHeight * 2 + ((j + cameraY) * 2))]; //koordinatlara gore bi ekrandaki tile tespit et

                        // The first byte gives the lower layer: its low 7 bits minus 1, where 0
                        // means an empty cell (-1).
                        m = (tX & 0x7f) - 1;

                        // The second byte minus 1 is the upper layer, drawn after the lower one so
                        // it covers it; 0 means none.
                        t3 = tileData[((i + cameraX) * mapHeight * 2 + ((j + cameraY) * 2)) + 1];
                        t3--;

                        if (m != -1) {
                            part = false;

                            if (remapTile(m) != m) {
                                m2 = remapTile(m);

                                part = true;
                            }


                            if (part == true) {

                                DirectGraphics dg = DirectUtils.getDirectGraphics(g);

                                g.setClip(i * tileWidth, j * tileHeight, tileWidth, tileHeight);
                                // With the whole sheet mirrored, source column c appears at column
                                // sheetColumns-1-c, so this x puts it in cell i; for 8 columns, m2
                                // = 2 and i = 0, the sheet starts at -5 tiles and column 2 lands
                                // at 0.
                                dg.drawImage(tileSheet, (((m2 % sheetColumns) - sheetColumns) + 1 + i) * tileWidth, j * tileHeight - (m2 / sheetColumns) * tileHeight, 20, DirectGraphics.FLIP_HORIZONTAL);
                                g.setClip(0, 0, 240, 320);

                            } else {
                                g.setClip(i * tileWidth, j * tileHeight, tileWidth, tileHeight);
                                // The clip keeps one cell and the sheet is placed so tile m lands
                                // in it; for 8 columns and m = 10 (column 2, row 1), the sheet
                                // goes 2 tiles left and 1 tile up of the cell.
                                g.drawImage(tileSheet, i * tileWidth - (m % sheetColumns) * tileWidth, j * tileHeight - (m / sheetColumns) * tileHeight, 20);
                                g.setClip(0, 0, 240, 320);

                            }


                        }

                        if (t3 != -1) {
                            part = false;

                            if (remapTile(t3) != t3) {
                                m2 = remapTile(t3);

                                part = true;
                            }


                            if (part == true) {

                                DirectGraphics dg = DirectUtils.getDirectGraphics(g);

                                g.setClip(i * tileWidth, j * tileHeight, tileWidth, tileHeight);
                                dg.drawImage(tileSheet, (((m2 % sheetColumns) - sheetColumns) + 1 + i) * tileWidth, j * tileHeight - (m2 / sheetColumns) * tileHeight, 20, DirectGraphics.FLIP_HORIZONTAL);
                                g.setClip(0, 0, 240, 320);

                            } else {

                                g.setClip(i * tileWidth, j * tileHeight, tileWidth, tileHeight);
                                g.drawImage(tileSheet, i * tileWidth - (t3 % sheetColumns) * tileWidth, j * tileHeight - (t3 / sheetColumns) * tileHeight, 20);
                                g.setClip(0, 0, 240, 320);
                            }
                        }
                    }
                }
            }
        }

        prevCameraY = cameraY;
        prevCameraX = cameraX;
        // The new frame, without the overlay or sprites, becomes the cache that the next render
        // shifts.
        backG.drawImage(offscreen, 0, 0, 0);

        screen.drawImage(backBuffer, 0, 0, 0);

        // The overlay goes on the screen only, so backBuffer keeps the bare tiles.
        if (world != null && world.backgroundIndex > 0) { //ust katman gorselini ciz
            screen.setClip(0, 0, 240, 320);
            screen.drawImage(overlay, 0, 0, 0);
        }

        offscreen = null;
        System.gc();

        // Sprites are drawn on the screen only, so they never end up in backBuffer.
        drawSprites(screen);//npc vs. cizdir
    }

    /**
     * For example, with splitIndex 40 and splitOffset 20, index 45 becomes 25 and index 39 stays
     * 39.
     */
    private int remapTile(int idx) {
        int result = idx;
        if (result < splitIndex) {
            result = idx;
        } else {
            result = idx - splitOffset;
        }
        return result;
    }

    /**
     * npcSprites rows: [0] map x, [1] map y, [2] frame (12 is never drawn), [3] 1 normal or 2
     * mirrored; the 16x32 sprite stands on the tile's bottom edge.
     */
    public final void drawSprites(Graphics g) {
        byte[][] temp = world.npcSprites;

        // These bounds are bytes, so each object index here is at most 127.
        byte min = world.npcOffsets[(level - 1)],//bu haritanin ilk nesne indeksi
            max = world.npcOffsets[(level)];//sonraki haritanin ilk nesne indeksi
        for (int idx = min; idx < max; idx++) {

            int col = temp[idx][0] - cameraX;
            int row = temp[idx][1] - cameraY;

            int mTypeX = col * tileWidth;
            int mTypeY = row * tileHeight + tileHeight;

            // npcVisible is indexed relative to this map's first object, idx-min.
            if (temp[idx][3]==2 && npcVisible[idx-min] == 1 && temp[idx][2] != 12) {
                try {
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);

                    g.setClip(mTypeX, mTypeY - 32, 16, 32);
                    dg.drawImage(world.npcImage, col * tileWidth - (11 - temp[idx][2]) * 16, row * tileHeight + tileHeight - 34, 20, DirectGraphics.FLIP_HORIZONTAL);
                    g.setClip(0, 0, 240, 320);

                } catch (Exception e) {
                    System.out.println("err2:" + e);
                }
            } else {
                if (temp[idx][3]==1 && npcVisible[idx-min] == 1 && temp[idx][2] != 12) {
                    try {
                        g.setClip(mTypeX, mTypeY - 32, 16, 32);
                        g.drawImage(world.npcImage, col * tileWidth - ((temp[idx][2] - 1) * 16), row * tileHeight + tileHeight - 32, 20);

                        g.setClip(0, 0, 240, 320);

                    } catch (Exception e) {
                        System.out.println("err1:" + e);
                    }
                } else if (level == 13) {

                    Image im = GameEngine.loadImage("/images/boss3.png");

                    GameEngine.drawClippedImage(g, col * tileWidth, row * tileHeight, im, 8, 0, 30, 30);
                }
            }

        }

    }


    /**
     * Centers the camera on the focus unless the focus is within half a view of the nearer map
     * edge, in which case the camera rests against that edge, or, if the map is no wider than the
     * view, centers the map; for width 40, 15 columns and focus x 37, tX is 3, so cameraX is 25,
     * and for width 10 the camera gets (10-15)/2 = -2, leaving black cells that render skips.
     */
    public final void centerCamera() { //kamerayi odak noktasina gore konumlar
        // tX is the distance to the nearer edge, positive toward the right edge and negative or
        // zero toward the left.
        int tX= (focusX > (mapWidth - focusX))?(mapWidth - focusX):(-focusX);
        int tY= (focusY > (mapHeight - focusY))?(mapHeight - focusY):(-focusY);
        if (Math.abs(tX) > (viewCols / 2)) cameraX = focusX - (viewCols / 2);
        else cameraX = (mapWidth > viewCols) ? ((tX > 0) ? (mapWidth - viewCols) : (0)) : (((mapWidth - viewCols) / 2));
        if (Math.abs(tY) > (viewRows / 2)) cameraY = focusY - (viewRows / 2);
        else cameraY = (mapHeight > viewRows) ? ((tY > 0) ? (mapHeight - viewRows) : (0)) : (((mapHeight - viewRows) / 2));
    }

    /**
     * Returns the first row whose byte 8 equals key, or -1 when none does.
     */
    public final int findEntityByKey(int key) { //varlikları bul key aracılığıyla
        for (int j = 0; j < entities.length; j++)
            if (entities[j][8] == key) return j;
        return -1;
    }

    /**
     * Byte value 99 in x, y or direction matches any value; only rows whose flag is 0 are
     * considered.
     */
    public final int findEntity(int x, int y, int direction) {
        int foundId = -1;
        for(int i=0;i<entities.length; i++) {

            if(((entities[i][1] == x) || (entities[i][1] == 99)) && ((entities[i][2] == y) || (entities[i][2] == 99)) && ((entities[i][3] == direction) || (entities[i][3] == 99)) && entities[i][9] == 0)   {
                    byte mark = entities[i][8];
                    // A byte 8 other than 99 is used as an index into entities, and the row
                    // matches only once that linked row's flag is 1; if not, the search goes on to
                    // later rows.
                    if(mark != 99) {
                        if(entities[mark][9] == 1) {
                            foundId = i;
                            return foundId;
                        } else continue;
                    } else {
                        foundId = i;
						return foundId;
                    }
            }
        }

        return foundId;
    }

}
