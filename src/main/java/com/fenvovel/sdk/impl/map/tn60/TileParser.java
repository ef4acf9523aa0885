/*
 * Loads map tiles of one configured type. loadTile reads the type, key, level and expiry from a
 * payload and wraps the binary data as a raster FlaggedTask or as a DecoratedTile. Compressed type
 * 1245 is decoded at load time, while vector types 1243, 1251 and 1261 are decoded through reload;
 * both go through applyFilter. Decoded data holds a 4-byte west and north mercator origin, a
 * 1-byte coordinate size at byte 8, a 2-byte record count, the shape records, a string table, then
 * a 4-byte label count and the labels. encodeTile builds the request for a list of tile keys.
 */
package com.fenvovel.sdk.impl.map.tn60;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.framework.map.MapTile;
import com.fenvovel.sdk.framework.map.MapTileLayer;
import com.fenvovel.sdk.framework.map.TileLoader;
import com.fenvovel.sdk.impl.map.CacheEntry;
import com.fenvovel.sdk.impl.map.DecoratedTile;
import com.fenvovel.sdk.impl.map.FlaggedTask;
import com.fenvovel.sdk.impl.map.LabelStyle;
import com.fenvovel.sdk.impl.map.PolylineShape;
import com.fenvovel.sdk.impl.map.TileMapView;
import com.fenvovel.sdk.impl.map.TileMath;
import com.fenvovel.traffic.TrafficIncident;

import java.util.Vector;

/**
 * Parses a tile.
 * 
 */
public final class TileParser
            implements TileLoader
{
   private TileMapView mapView;

   private int type;   

   public TileParser(MapEngine mapView,int type)
   {
      this.mapView = (TileMapView)mapView;
      this.type = type;
   }

   /**
    * Maps a signed byte to 0..255, so -1 becomes 255.
    */
   private static int unsignedByte(byte signedByte)
   {
      return (signedByte < 0) ? ((int) signedByte + 256) : (int) signedByte;
   }

   /**
    * Types 1260 and 1261 use 128 at level 7 and 256 at level 8; any other level falls through to
    * the default of 64, as do all other types.
    */
   private static int getBlockSize(final int type, final int level)
   {
      switch (type) {
         case 1260:
         case 1261:
            switch (level) {
               case 7:
                  return 128;
               case 8:
                  return 256;
            }
            // other levels use the default size
         case 1250:
         case 1251:
         case 1243:
         case 1245:
         case 2:
         default:
            return 64;
      }
   }

   /**
    * Returns the position just after the string table: skipRecords finds the table's start, and
    * each entry is one length byte followed by that many bytes.
    */
   private int skipSection(byte[] data)
   {
      int pos = skipRecords(data, true);
      /*
       * Read the count.
       */
      short count = (short) readValue(data, pos, 2);
      pos += 2;
      for (int i = 0; i < count; i++) {
         pos += 1 + unsignedByte(data[pos]);
      }
      return pos;
   }

   /**
    * Throws IllegalArgumentException when the count is negative, pos is outside the data, or the
    * remaining bytes cannot hold count records of minRecordSize bytes each; with 100 bytes left
    * and a minimum of 9, at most 11 records pass.
    */
   private static void checkCount(int count, int minRecordSize, byte[] data,
            int pos)
   {
      if (count < 0 || pos < 0 || pos > data.length
               || count > (data.length - pos) / minRecordSize) {
         throw new IllegalArgumentException("invalid record count: " + count);
      }
   }

   /**
    * Reads 4 bytes as an int or 2 bytes as a short through GeoMath; any other width reads one
    * signed byte.
    */
   private static int readValue(byte[] data, int offset, int bytes)
   {
      switch (bytes) {
         case 4:
            return GeoMath.readInt(data, offset);
         case 2:
            return GeoMath.readShort(data, offset);
         default:
            return data[offset];
      }
   }

   /**
    * Record layout: 4 header bytes, a 2-byte name index, a 2-byte shape type, a 1-byte point
    * count, then count pairs of size-byte coordinates. This gives 9 fixed bytes, which matches the
    * minimum passed to checkCount. Returns the position after the record.
    */
   private int readRecord(byte[] data, int offset, PolylineShape shape,
            Vector nameList, final int size, final int mercatorX,
            final int mercatorY, boolean reverseTile)
   {
      int pos = 0;
      pos = offset;
      // skip the record header
      pos++;
      pos++;
      pos += 2;
      short nameIndex = (short) readValue(data, pos, 2);
      if (nameIndex != -1 && nameIndex < nameList.size()) {
         nameList.elementAt(nameIndex);
      }

      pos += 2;
      {
         /*
          * Read the shape's type.
          */
         shape.setType((short) readValue(data, pos, 2));
      }
      /*
       * Advance to the number of points.
       */
      pos += 2;
      final int points = unsignedByte(data[pos]);
      pos++;

      {
         int[] ints = new int[points << 1];
         // delta is the number of bytes taken by one x,y pair.
         final int delta = size << 1;
         int[] point = new int[2];
         for (int r = 0; r < points; r++) {
            {
               if (size == 4) {
                  point[0] = GeoMath.readInt(data, pos);
                  point[1] = GeoMath.readInt(data, pos + 4);
               }
               else if (size == 2) {
                  point[0] = (short) GeoMath.readShort(data, pos);
                  point[1] = (short) GeoMath.readShort(data, pos + 2);
               }
               else {
                  point[0] = data[pos];
                  point[1] = data[pos + 1];
               }
               // Stored points are offsets from the tile origin; with size 2, a stored pair (-3,
               // 10) and origin (1000, 2000) become (997, 2010) before conversion.
               point[0] += mercatorX;
               point[1] += mercatorY;
            }

            /*
             * Convert the tile (Mercator) coordinate into
             * degrees/radians.
             */
            point[0] = TileMath.mercatorToLatitude(point[0]);
            point[1] = TileMath.degreesToPixel(point[1]);
            // Converted pairs are stored interleaved, with point r at indexes 2r and 2r + 1.
            int p2 = r << 1;
            ints[p2] = point[0];
            ints[++p2] = point[1];
            pos += delta;
         }
         shape.setCoordinates(ints);
      }

      /*
       * Advance to the next record.
       */
      return pos;
   }

   /**
    * Raster types and dirty tiles are returned unchanged. Vector types are decoded with parseTile
    * and the compressed type with parseTileWithType, and any exception thrown while parsing
    * reaches the caller.
    */
   private MapTile applyFilter(MapTile tile, int tileType)
   {
      if (!isVectorType() && !isCompressedType()) {
         return tile;
      }
      MapTileLayer mf = (MapTileLayer) tile;
      if (mf.isDirty()) {
         return tile;
      }

      /* parse to DecoratedTile */
      if (isVectorType()) {
         tile = parseTile(mf.getData(), mf.getId(), mf
                  .getPriority());
      }
      else {
         tile = parseTileWithType(mf.getData(), mf.getId(), mf
                  .getPriority(), tileType);
      }
      return tile;

   }

   private DecoratedTile parseTile(byte[] data, final long key,
            final int level)
   {

      DecoratedTile dt = null;
      // Missing data, or 3 bytes or fewer, yields an empty DecoratedTile that still carries its
      // key and level; parseTileWithType returns null in the same case.
      if (data == null || data.length <= 3) {
         dt = new DecoratedTile();
         dt.setKey(key);
         dt.level = level;
         return dt;
      }

      /*
       * #0(4-bytes) - west mercator coordinate #4(4-bytes) - north mercator
       * coordinate #8(1-byte) - size indicator
       */
      int west = GeoMath.readInt(data, 0);
      int north = GeoMath.readInt(data, 4);
      int size = data[8];

      dt = new DecoratedTile(); //
      dt.setKey(key);
      final int tileLevel = level;
      dt.level = tileLevel;

      /*
       * #9 (2-bytes) - record count
       */
      int pos = 9;
      final short recordCount = (short) readValue(data, pos, 2);
      pos += 2;
      checkCount(recordCount, 9, data, pos);
      // readStrings finds the string table by re-walking the records from the header, so it does
      // not depend on pos.
      Vector nameList = readStrings(data, true);

      PolylineShape[] shapes = new PolylineShape[recordCount];

      for (int i = 0; i < shapes.length; i++) {
         shapes[i] = new PolylineShape();
         pos = readRecord(data, pos, shapes[i], nameList, size, west,
                  north, true);
      }

      // pos jumps past the string table, where the label section begins.
      pos = skipSection(data);
      final int labelCount = readValue(data, pos, 4);
      /*
       * Read the labels' coordinates.
       */
      pos += 4;
      // Each label is at least 16 bytes: x 4, y 4, vertical 4, skipped byte 1, horizontal 1, icon
      // length 1 and text length 1.
      checkCount(labelCount, 16, data, pos);
      LabelStyle[] labels = new LabelStyle[labelCount];
      for (int i = 0; i < labelCount; i++) {
         final LabelStyle label = new LabelStyle();
         labels[i] = label;
         /*
          * Read the x coordinate (as a mercator value).
          */
         label.setOffsetX(readValue(data, pos, 4));
         pos += 4;
         /*
          * Read the y coordinate (as a mercator value).
          */
         label.setOffsetY(readValue(data, pos, 4));
         pos += 4;
         /*
          * Read the anchor position.
          */
         byte vPos = (byte) readValue(data, pos, 4);
         pos += 4;
         // Only the low byte of the 4-byte anchor value is kept.
         label.setVerticalAlign(vPos);
         /*
          * Read the horizontal alignment.
          */
         pos++;
         // One byte was skipped just before this; the byte read here is the horizontal alignment.
         byte hPos = data[pos];
         pos++;
         label.setHorizontalAlign(hPos);
         /*
          * Read icon string.
          */
         final int ss = unsignedByte(data[pos]);
         pos++;
         String icon = readBytesAsString(data, ss, pos);
         // A blank icon falls back to the TrafficIncident.labels entry at the horizontal
         // alignment; an out-of-range index is swallowed and the blank icon is kept.
         if (icon == null || icon.trim().length() == 0)
               try {
                  icon = TrafficIncident.labels[label.getHorizontalAlign()];
               }
               catch (Exception e) {
               }
         label.setIcon(icon);
         pos += ss;

         /*
          * Read label string.
          */
         final int sl = unsignedByte(data[pos]);
         pos++;
         String text = readBytesAsString(data, sl, pos);
         label.setText(text);
         pos += sl;
      }
      dt.setShapes(shapes);
      dt.setLabels(labels);
/********************parsing end****************************/
     
      return dt;
   }

   private DecoratedTile parseTileWithType(byte[] data, final long key,
            final int level, final int type)
   {
      // Returns null for short data and, further down, when the label count is zero.
      if (data == null || data.length <= 3)
         return null;
      DecoratedTile dt;
      /*
       * #0(4-bytes) - west mercator coordinate #4(4-bytes) - north mercator
       * coordinate #8(1-byte) - size indicator
       */
      int pos = 0;
      // For 1243 the labels follow the records and the string table, so both are read to move pos
      // forward, and the tile returned holds labels only. For 1245, or any other type, labels
      // start at byte 0.
      if (type == 1243) {
         int west = GeoMath.readInt(data, 0);
         int north = GeoMath.readInt(data, 4);
         int size = data[8];

         dt = new DecoratedTile(); //
         dt.setKey(key);
         final int tileLevel = level;
         dt.level = tileLevel;

         /*
          * #9 (2-bytes) - record count
          */
         pos = 9;

         final short recordCount = (short) readValue(data, pos, 2);
         pos += 2;
         checkCount(recordCount, 9, data, pos);
         Vector nameList = readStrings(data, true);

         PolylineShape[] shapes = new PolylineShape[recordCount];
         for (int i = 0; i < shapes.length; i++) {
            shapes[i] = new PolylineShape();
            pos = readRecord(data, pos, shapes[i], nameList, size,
                     west, north, true);
         }
         pos = skipSection(data);
      }
      else if (type == 1245){
         pos = 0;
      }
      // Reads the label count; its layout is the same as the label section in parseTile.
      final int count = readValue(data, pos, 4);
      if (count == 0)
         return null;
      pos += 4;
      checkCount(count, 16, data, pos);
      dt = new DecoratedTile(); //
      dt.setKey(key);
      final int tileLevel = level;
      dt.level = tileLevel;

      /*
       * Read the labels' coordinates.
       */
      LabelStyle[] labels = new LabelStyle[count];
      for (int i = 0; i < count; i++) {
         final LabelStyle label = new LabelStyle();
         labels[i] = label;
         /*
          * Read the x coordinate (as a mercator value).
          */
         label.setOffsetX(readValue(data, pos, 4));
         pos += 4;
         /*
          * Read the y coordinate (as a mercator value).
          */
         label.setOffsetY(readValue(data, pos, 4));
         pos += 4;
         /*
          * Read the anchor position.
          */
         byte vPos = (byte) readValue(data, pos, 4);
         pos += 4;
         label.setVerticalAlign(vPos);
         /*
          * Read the horizontal alignment.
          */
         pos++;
         byte hPos = data[pos];
         pos++;
         label.setHorizontalAlign(hPos);
         /*
          * Read icon string.
          */
         final int s = unsignedByte(data[pos]);
         pos++;
         String icon = readBytesAsString(data, s, pos);
         if (icon == null || icon.trim().length() == 0)
               try {
                  icon = TrafficIncident.labels[label.getHorizontalAlign()];
               }
               catch (Exception e) {
               }
         label.setIcon(icon);
         pos += s;

         /*
          * Read label string.
          */
         final int sl = unsignedByte(data[pos]);
         pos++;
         String text = readBytesAsString(data, sl, pos);
         label.setText(text);
         pos += sl;
      }
      dt.setLabels(labels);

      return dt;
   }

   /**
    * Strings are decoded with the platform default charset, unlike readBytesAsString, which uses
    * UTF-8.
    */
   private Vector readStrings(byte[] data, boolean withLabels)
   {
      int pos = skipRecords(data, true);
      /*
       * Read the string table size.
       */
      short stringCount = (short) readValue(data, pos, 2);
      pos += 2;
      Vector stringList = new Vector(stringCount);

      for (int i = 0; i < stringCount; i++) {
         int length = unsignedByte(data[pos]);
         pos += 1;
         String value = new String(data, pos, length);
         stringList.addElement(value);
         pos += length;
      }

      return stringList;
   }

   /**
    * Walks the records from byte 8 and returns the string table's start. Each record takes 8 fixed
    * bytes, a point-count byte and count*2*size bytes, so a 3-point record with size 4 takes 9 +
    * 24 = 33 bytes.
    */
   private int skipRecords(byte[] data, boolean labels)
   {

      /*
       * #8(1-byte) - size indicator
       */
      int pos = 8;
      byte size = data[pos];
      pos++;
      /*
       * Read the record count.
       */
      short rc = (short) readValue(data, pos, 2);
      pos += 2;
      for (int i = 0; i < rc; i++) {
         pos += 6;
         if (labels) {
            pos += 2;
         }
         final int count = unsignedByte(data[pos]);
         pos++;
         pos += count * 2 * size;
      }

      return pos;
   }

   /**
    * Copies len bytes from off and decodes them as UTF-8; a decoding failure returns an empty
    * string, but an out-of-range copy throws.
    */
   private static String readBytesAsString(byte[] b, int len, int off)
   {
      String s = "";
      byte[] temp = new byte[len];
      for (int i = 0; i < temp.length; i++) {
         temp[i] = b[off + i];
      }
      try {
         s = new String(temp, "UTF-8");
      }
      catch (Throwable t) {
      }
      return s;
   }

   private boolean isVectorType()
   {
      return (type == 1243
               || type == 1251 
               || type == 1261);
   }

   private boolean isCompressedType()
   {
      return (type == 1245);
   }

   @Override
   public final int getCount()
   {
      // Requests 40 tiles when the block size is 64, and otherwise the map view's item limit.
      int count = getBlockSize(type, mapView.getTileSizeExponent()) == 64 ? 40
               : this.mapView.getItemLimit();

      return count;
   }

   @Override
   public final MapTile loadTile(DataBuffer payload)
   {
      CacheEntry mapTile = null;
      // The payload longs are: 0 type, 1 key, 2 read and ignored, 3 level, and 4 an optional
      // expiry, which is used only if more than 4 values are present.
      int type = (int) payload.readLong(0);
      final long key = payload.readLong(1);
      payload.readLong(2);
      int level = (int) payload.readLong(3);
      long expiry = payload.longCount() > 4 ? payload.readLong(4) : 0;
      final byte[] data = payload.getBinary();
      // A level of 0 is replaced with the block size for the type at the view's tile size
      // exponent.
      if (level == 0) {
         level = getBlockSize(type, mapView.getTileSizeExponent());
      }
      if (!isVectorType() && !isCompressedType()) {
         mapTile = new FlaggedTask();
         mapTile.setKey(key);
         mapTile.setData(data);
         ((FlaggedTask) mapTile).enabled = true;

         // Default raster expiry is 60 days, 60*24*3,600,000 = 5,184,000,000 ms; the long literals
         // keep the product from overflowing int.
         if (expiry <= 0) {
            expiry = System.currentTimeMillis() + 60L * 24L * 3600000L;
         }
         mapTile.setExpiry(expiry);
         // A raster tile with no bytes yields null.
         if (mapTile.getData() == null || mapTile.getData().length == 0) {
            return null;
         }
      }
      else {
         mapTile = new DecoratedTile();
         mapTile.setKey(key);
         mapTile.setData(data);

         final int tileLevel = level;
         ((DecoratedTile) mapTile).level = tileLevel;
         ((DecoratedTile) mapTile).loaded = (type == 1260 || type == 1261
                  || type == 1250 || type == 1251);
         // Decorated tiles default to now plus the map view's timeout.
         if (expiry <= 0) {
            expiry = System.currentTimeMillis() + mapView.getTimeout();
         }
         mapTile.setExpiry(expiry);

         // The compressed tile is decoded immediately. If parsing throws, the undecoded tile is
         // returned; otherwise the timestamp read back after setExpiry is copied onto the new
         // tile. A null result, such as zero labels, is returned as null.
         if (isCompressedType()) {
            CacheEntry ot = mapTile;
            try {
               expiry = mapTile.getTimestamp();
               mapTile = (DecoratedTile) applyFilter(mapTile, type);
            }
            catch (Exception e) {
               return ot;
            }
            if (mapTile != null)
                  try {
                     mapTile.setExpiry(expiry);
                  }
                  catch (Exception e) {
                  }
         }
         else if (((DecoratedTile) mapTile).loaded
                  && (mapTile.getData() == null || mapTile.getData().length == 0)) {
            // Tiles of types 1250, 1251, 1260 and 1261 with no bytes yield null.
            return null;
         }
      }
      return mapTile;
   }
   
   
   @Override
   public final MapTile reload(MapTile cachedTile)
   {
      // Passing -1 means a reparsed compressed tile reads its labels from byte 0.
      return applyFilter(cachedTile, -1);
   }

   @Override
   public final int getLimit()
   {
      // The configured tile type is reported as the limit.
      return this.type;
   }

   @Override
   public final byte[] encodeTile(long[] keys, DataFactory factory, int limit)
   {
      int type = this.type;
      // The list holds the string "Map" followed by one sub-buffer per key (type, key, level taken
      // from the key, block size), with at most limit entries.
      DataBuffer lookupList = mapView.getData().createBuffer();
      int count = 0;
      boolean hasMsg = false;

      lookupList.writeString("Map");
      for (int i = 0; i < keys.length; i++) {
         // A limit of 0 or an empty key array adds nothing, so the method returns null.
         if (count >= limit) {
            break;
         }
         ++count;
         long key = keys[i];

         int size = getBlockSize(type, mapView.getTileSizeExponent());
         DataBuffer mapRequest = mapView.getData().createBuffer();

         mapRequest.writeLong(type);
         mapRequest.writeLong(key);
         mapRequest.writeLong(TileMath.extractLevel(key));
         mapRequest.writeLong(size);
         lookupList.append(mapRequest);
         hasMsg = true;
      }

      if (!hasMsg) {
         return null;
      }

      /**
       * Encode the mandatory lookup header.
       */
      DataBuffer request = this.mapView.getData().createBuffer();
      request.append(lookupList);
      // The lookup entries from serverProxy are appended after the list; a NullPointerException is
      // thrown if there is no proxy.
      LookupStore nodes = mapView.serverProxy;
      if (nodes == null) {
         throw new NullPointerException("mandatoryNode is null");
      }
      DataBuffer[] mandatoryEntry = nodes.getEntries();
      for (int i = 0; i < mandatoryEntry.length; i++) {
         request.append(mandatoryEntry[i]);
      }
      return request.toByteArray();
   }
}
