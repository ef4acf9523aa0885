/*
 * Loads a bitmap font from a byte stream and draws single characters as cached ARGB glyph bitmaps,
 * rotated in quarter turns. The stream comes from the resource store by id, or else from an asset
 * file, and readGlyphs decodes it once into per-character advances and point lists for one or more
 * glyph sets. drawChar renders a glyph into a padded cell on first use and stores it in the shared
 * ObjectStore under a packed integer key, so later draws with the same glyph, set, rotation and
 * colour reuse it. Width queries only read the advance table, and release drops the tables and
 * clears the cache.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;

import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Instances come only from create, which returns null when no font data could be found.
 */
public final class BitmapFont implements TextRenderer {
    /**
     * Holds the characters the font covers; a character's index here is its glyph index into
     * advances and into each glyphRows entry.
     */
    private String chars;
    private byte[] advances;
    private boolean hasAlpha;
    private boolean hasOutline;
    private int ascent;
    private int lineHeight;
    private int maxAdvance;
    private int padTop;
    private int padLeft;
    private int padRight;
    private int padBottom;
    private int leading;
    /**
     * One Vector per glyph set, each holding one byte array per character: records of pixelWidth
     * bytes (x, y, and an alpha byte when hasAlpha).
     */
    private Vector[] glyphRows;
    private int[] glyphSizes;
    private int fontId;
    private ObjectStore cache;

    /**
     * Static, so construction is serialized across every BitmapFont instance.
     */
    private static Object LOCK = new Object();

    /**
     * A fontId of -1 marks that neither the resource store nor the assets supplied data; create
     * turns that into a null result.
     */
    private BitmapFont(int fontId, ObjectStore objectStore, ResourceStore resourceStore, Context context) {
        this.fontId = fontId;
        this.cache = objectStore;
        // The resource store is tried first; the asset file is read only when it returns null.
        byte[] fontData = resourceStore.getBytes(fontId);

        // Fall back to the font data in the assets folder
        if (fontData == null) {
            fontData = loadFontData(context, fontId);
        }

        if (fontData != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(fontData);
            DataInputStream dis = new DataInputStream(byteStream);
            try {
                readGlyphs(dis);
            } finally {
                try {
                    dis.close();
                } catch (Throwable t) {
                }
                try {
                    byteStream.close();
                } catch (Throwable t) {
                }
            }
        } else {
            // If readGlyphs fails partway, fontId is kept and the renderer still exists, holding
            // whatever fields were read before the failure.
            this.fontId = -1;
        }
    }

    /**
     * Any Exception from the constructor, such as one thrown by the resource store, also yields
     * null.
     */
    protected static TextRenderer create(int fontId, ObjectStore objectStore, ResourceStore resourceStore, ComponentFactory componentFactory, Context context) {
        try {
            synchronized(LOCK) {
                TextRenderer renderer = new BitmapFont(fontId, objectStore, resourceStore, context);

                if(((BitmapFont)renderer).fontId == -1) {
                    renderer = null;
                }

                return renderer;
            }
        } catch(Exception e) {
            // a font that fails to load yields no renderer
            return null;
        }
    }

    /**
     * Load the given font data
     */
    private void readGlyphs(DataInputStream dis) {
        // The stream layout is: a zero-terminated char string, seven signed metric bytes, a flags
        // byte, a skipped byte, a short character count, the characters, one advance byte per
        // character, a set count byte, then per set a short value and one encoded glyph per
        // character.
        try {
            StringBuffer tmp = new StringBuffer(100);
            char key;
            // The leading string is read only to move past it; its text is not kept.
            while ((key = dis.readChar()) != 0) {
                tmp.append(key);
            }

            tmp.toString();

            tmp.setLength(0);

            // Metrics	

            ascent = dis.readByte();
            lineHeight = dis.readByte();

            padLeft = dis.readByte();
            padRight = dis.readByte();
            padTop = dis.readByte();
            padBottom = dis.readByte();
            leading = dis.readByte();

            // Bit 0x10 switches on a third alpha byte per pixel and bit 2 switches on outline
            // drawing in drawChar.
            int flags = dis.readByte();
            hasAlpha = (flags & 0x10) != 0;
            hasOutline = (flags & 2) != 0;

            // Unused byte
            dis.readByte();

            // Get glyph ids and advances in the buffers
            short chCount = dis.readShort();
            // tmp was emptied by setLength(0) above, so it now collects only the covered
            // characters.
            for (int i = 0; i < chCount; i++) {
                tmp.append(dis.readChar());
            }

            chars = tmp.toString();
            advances = new byte[chCount];
            // maxAdvance ends as the largest advance, with the starting value 0 as the floor.
            for (int i = 0; i < chCount; i++) {
                advances[i] = dis.readByte();
                if (advances[i] > maxAdvance) {
                    maxAdvance = advances[i];
                }
            }

            // Read as a signed byte, so at most 127 glyph sets can be declared.
            int rowCount = dis.readByte();

            glyphRows = new Vector[rowCount];
            glyphSizes = new int[rowCount];

            int pixelWidth = hasAlpha ? 3 : 2;

            // Make a font map for each size set
            for (int i = 0; i < rowCount; i++) {
                // Each set stores a short value that drawChar compares against the angle within a
                // quarter turn to pick the set.
                glyphSizes[i] = dis.readShort();
                glyphRows[i] = new Vector<byte[]>(chCount);

                for (int j = 0; j < chCount; j++) {
                    // size counts pixels, not bytes; a size of 0 stores an empty array, so the
                    // glyph draws nothing.
                    int size = dis.readShort();
                    byte[] pixels = new byte[size * pixelWidth];

                    // startX is the column that the row-change codes below restart from.
                    int startX = dis.readByte();

                    if (size != 0) {
                        // The first pixel's coordinates are stored biased by 128, so a stored byte
                        // of -128 means 0.
                        int x = dis.readByte() + 128, y = dis.readByte() + 128;
                        pixels[0] = (byte) x;
                        pixels[1] = (byte) y;

                        // k counts pixels already written, and each control byte below adds one or
                        // more of them.
                        for (int k = 1; k < size; ) {
                            int data = dis.readByte() + 128;
                            if (data < 0) data += 256;

                            // The top two bits pick the operation and the low five bits give its
                            // count; bit 5 is ignored.
                            int param = data >> 6;
                            int skip = data & 31;

                            // Code 0 emits a horizontal run right of the last pixel, e.g. x=10
                            // with count 3 adds pixels at 11, 12 and 13 and leaves x at 13. A run
                            // longer than the remaining size throws and ends loading.
                            if (param == 0) {
                                for (int m = 0; m < skip; m++) {
                                    pixels[(k + m) * pixelWidth] = (byte) (x + m + 1);
                                    pixels[(k + m) * pixelWidth + 1] = (byte) y;
                                }
                                k += skip;
                                x += skip;
                            } else {
                                // Codes 1 to 3 each emit exactly one pixel: 1 skips right on the
                                // same row, 2 starts the next row at startX plus the count, and 3
                                // does the same but reads the row step from an extra byte biased
                                // by 128.
                                if (param == 1) {
                                    x += skip;
                                } else if (param == 2) {
                                    x = startX + skip;
                                    y++;
                                } else {
                                    x = startX + skip;
                                    y += dis.readByte() + 128;
                                }
                                pixels[k * pixelWidth] = (byte) x;
                                pixels[k * pixelWidth + 1] = (byte) y;
                                k++;
                            }
                        }

                        // Alphas are packed two per byte, high nibble first, so size 5 needs 3
                        // bytes and the last low nibble goes unused.
                        if (hasAlpha) {
                            byte[] alphas = new byte[(size + 1) / 2];
                            dis.read(alphas);

                            for (int m = 0; m < size; m += 2) {
                                int b = alphas[m / 2];
                                if (b < 0) b += 256;

                                // Nibble 15 maps to full opacity 0xFF, any other n to n<<4; e.g.
                                // byte 0x3F gives 0x30 then 0xFF.
                                int v0 = b >> 4, v1 = b & 15;

                                if (v0 == 15) {
                                    pixels[m * pixelWidth + 2] = (byte) 0xFF;
                                }
                                else {
                                    pixels[m * pixelWidth + 2] = (byte) (v0 << 4);
                                }

                                if (m + 1 < size) {
                                    if (v1 == 15) {
                                        pixels[(m + 1) * pixelWidth + 2] = (byte) 0xFF;
                                    } else {
                                        pixels[(m + 1) * pixelWidth + 2] = (byte) (v1 << 4);
                                    }
                                }
                            }
                        }
                    }

                    // Glyphs are added in character order, so elementAt(gid) in drawChar matches
                    // chars.indexOf.
                    glyphRows[i].addElement(pixels);
                }
            }
        } catch (Throwable t) {
            // a malformed font stops loading here
        }
    }

    /**
     * Clear all pixels to transparent white
     */
    private static void fillPixels(int[] pixels, int fontColor) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0x00FFFFFF;
        }
    }

    /**
     * Load the font data into byte array
     */
    private static byte[] loadFontData(Context context, int size) {
        // The asset name is built from the font id passed in, and any failure is printed and
        // yields null.
        try {
            // Android assets resource folder path patterns
            String path = "global/all/core-ri/" + size + ".dat";

            InputStream is = context.getAssets().open(path);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // Copies the asset in 1 KB chunks until read returns -1.
            while ((n = is.read(chunk)) != -1) {
                bout.write(chunk, 0, n);
            }
            is.close();

            return bout.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final int charWidth(char ch) {
        // Linear search of chars; a character the font lacks has width 0.
        int idx = chars.indexOf(ch);
        return (idx < 0) ? 0 : advances[idx];
    }

    @Override
    public final int stringWidth(String str) {
        int width = 0;

        for (int i = 0; i < str.length(); i++) {
            width += charWidth(str.charAt(i));
        }

        return width;
    }

    @Override
    public final int charsWidth(char[] ch, int off, int len) {
        int width = 0;

        // Stops at the end of the array even if len asks for more, e.g. length 5, off 3, len 10
        // sums two characters.
        for (int i = 0; i < len && off + i < ch.length; i++) {
            width += charWidth(ch[off + i]);
        }

        return width;
    }

    @Override
    public final void drawChar(char ch, int x, int y, int a, Graphics g) {
        // Folds the angle into 0..359, e.g. -90 becomes 270 and 725 becomes 5.
        while (a < 0) {
            a += 360;
        }
        while (a >= 360) {
            a -= 360;
        }

        // Rotation code used in the cache key
        int rot = 0;

        // Only the quarter turn that a falls in matters for rotation; the rot code feeds the cache
        // key alone.
        if (a < 90) {
            rot = 0;
        }
        else if (a < 180) {
            rot = 5;
        }
        else if (a < 270) {
            rot = 3;
        }
        else {
            rot = 6;
        }

        // Get glyph index
        int gid = chars.indexOf(ch);

        // Characters the font lacks draw nothing and cache nothing.
        if (gid < 0) {
            return; // No available glyph	
        }

        // Choose one of the sizes
        int sizeAngle = a % 90;
        int sid = 0;

        // With several sets the loop finds the first value above sizeAngle, then the nearer of it
        // and its predecessor wins, ties going to the lower. With values 0, 30, 60: angle 50 stops
        // at 60 and keeps it (10 against 20), angle 44 stops at 60 but falls back to 30 (14
        // against 16).
        if (glyphSizes.length == 1) {
            sid = 0;
        }
        else {
            for (sid = 0; sid < glyphSizes.length; sid++) {
                if (sizeAngle < glyphSizes[sid]) {
                    break;
                }
            }

            if (sid == 0) {
                sid = 0;
            }
            else if (sid == glyphSizes.length) {
                sid = glyphSizes.length - 1;
            }
            else {
                int d0 = Math.abs(sizeAngle - glyphSizes[sid - 1]);
                int d1 = Math.abs(sizeAngle - glyphSizes[sid]);

                if (d0 <= d1) {
                    sid--;
                }
            }
        }

        // Guards against glyphSizes having more entries than glyphRows.
        if (sid >= glyphRows.length) {
            sid = 0;
        }

        // Try to find it in the cache.
        // <bitmap font 4> <size 4> <char 8> <rot 4> <color red 4> <color green 4> <color blue 4>
        int color = (0xFF << 24) | (g.getColor());
        // Only the low 8 bits of gid and 4 of the set and rot take part, and each colour channel
        // keeps its top 4 bits, so colours that agree there share one cached glyph. E.g. font 17,
        // colour 0xFF8040 gives 0x1 in the top nibble and 0xF84 in the low 12 bits.
        int key = ((fontId % 16) << 28) + ((gid << 20) & 0xFF00000) + ((sid << 16) & 0xF0000) + ((rot << 12) & 0xF000)
                + ((((color >> 16) & 0xFF) >> 4) << 8 & 0xF00) + ((((color >> 8) & 0xFF) >> 4) << 4 & 0xF0) + (((color & 0xFF) >> 4) & 0xF);

        Integer k = new Integer(key);
        FontGlyph glyph = (FontGlyph) cache.get(k);

        if (glyph == null) {
            // The cell adds the padding to the advance and line height, and glyph coordinates are
            // relative to its top-left corner.
            int w = advances[gid] + padLeft + padRight;
            int h = lineHeight + padTop + padBottom;
            // The cell centre (px, py) is the pivot for rotation; e.g. w=10, h=12 gives (5, 6).
            int px = w >> 1, py = h >> 1;

            int[] pixels = new int[w * h];
            byte[] glyphData = (byte[]) glyphRows[sid].elementAt(gid);
            int len = glyphData.length;

            fillPixels(pixels, 0x00FFFFFF);

            // Must match the record width readGlyphs used, which it does since both derive it from
            // hasAlpha.
            int pixelWidth = hasAlpha ? 3 : 2;

            for (int i = 0; i < len; i += pixelWidth) {
                byte gx = glyphData[i];
                byte gy = glyphData[i + 1];
                int tx, ty;

                // For 90 to 179 degrees, a point right of centre moves below it: with pivot (5,
                // 6), (7, 6) maps to (5, 8).
                if (a >= 90 && a < 180) {
                    tx = px - (gy - py);
                    ty = gx - px + py;
                }
                else if (a >= 180 && a < 270) {
                    // 180 to 269 degrees mirrors the point through the cell centre.
                    tx = px - (gx - px);
                    ty = py - (gy - py);
                }
                else if (a >= 270) {
                    tx = gy - py + px;
                    ty = py - (gx - px);
                }
                else {
                    tx = gx;
                    ty = gy;
                }

                // Pixels that land outside the cell after rotation are dropped by the bounds check
                // below.
                int p = ty * w + tx;

                if (tx >= 0 && tx < w && ty >= 0 && ty < h) {
                    int opacity = 0xFF;
                    if (hasAlpha) {
                        int alpha = glyphData[i + 2];
                        if (alpha < 0) alpha += 256;
                        opacity = alpha;
                    }

                    // Plot the pixel
                    if (opacity == 0xFF) {
                        // Fully opaque pixels take the colour as is, which already carries 0xFF
                        // alpha from the key step.
                        pixels[p] = color;
                    }
                    else {
                        pixels[p] = (opacity << 24) | (color & 0x00FFFFFF);
                    }

                    // Neighbours still holding the clear value become a translucent white outline.
                    // Pixels plotted later overwrite outline pixels, but outline never overwrites
                    // glyph pixels.
                    if (hasOutline) {
                        // Check edges
                        int x0 = tx - 1, x1 = tx + 2, y0 = ty - 1, y1 = ty + 2;
                        if (x0 < 0) x0 = 0;
                        if (x1 > w - 1) x1 = w - 1;
                        if (y0 < 0) y0 = 0;
                        if (y1 > h - 1) y1 = h - 1;

                        for (int oy = y0, o = y0 * w; oy < y1; oy++, o += w) {
                            for (int ox = x0; ox < x1; ox++) {
                                if (pixels[o + ox] == 0x00FFFFFF) {
                                    pixels[o + ox] = 0xA0FFFFFF;
                                }
                            }
                        }
                    }
                }
            }

            glyph = new FontGlyph(this);
            glyph.width = w;
            glyph.height = h;
            glyph.pixels = pixels;

            // A failed put is ignored; the glyph is still drawn, just rebuilt on the next call.
            try {
                cache.put(k, glyph);
            } catch (Exception e) {
            }
        }

        int dx = x, dy = y;
        // Alpha fonts are centred on (x, y), while the others place the glyph so the unpadded
        // origin sits at (x, y).
        if (hasAlpha) {
            dx -= (glyph.width >> 1);
            dy -= (glyph.height >> 1);
        }
        else {
            dx -= padLeft;
            dy -= padTop;

        }

        g.drawRgb(glyph.pixels, 0, dx, dy, glyph.width, glyph.height, true);
    }

    @Override
    public int getAscent() {
        return ascent;
    }

    @Override
    public int getDescent() {
        return lineHeight;
    }

    @Override
    public int getLeading() {
        return maxAdvance;
    }

    @Override
    public int getBaseline() {
        return leading;
    }

    @Override
    public Object getFont() {
        return null;
    }

    @Override
    public boolean isBold() {
        return false;
    }

    @Override
    public final Object getImage() {
        return null;
    }


    /**
     * Clears the whole ObjectStore handed to create, not only this font's entries; charWidth and
     * drawChar read the dropped tables, so the renderer cannot draw or measure afterwards.
     */
    public final void release() {
        if(cache != null) {
            cache.clear();
        }
        glyphRows = null;
        advances = null;
        glyphSizes = null;
    }
}
