/*
 * Loads map tiles for the engine. encodeTile builds a binary request for a batch of tile keys, and
 * loadTile turns one response record into a tile. For tileType 1243 and 1261, reload parses the
 * byte payload into polyline shapes and label styles. tileType is fixed at construction and
 * selects the request layout, the tile class and whether parsing happens. The parse helpers share
 * one layout: two ints at bytes 0 and 4, a cell size at byte 8, a 2-byte record count at byte 9,
 * then geometry records, a name table and a label style table.
 */
package com.fenvovel.sdk.impl.map;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.util.GeoMath;
import com.fenvovel.sdk.framework.map.MapTile;
import com.fenvovel.sdk.framework.map.MapTileLayer;
import com.fenvovel.sdk.framework.map.TileLoader;
import java.util.Vector;

/**
 * Encodes tile requests and decodes the returned tiles.
 */
public final class TileCodec implements TileLoader{
	/**
	 * This is cast from the constructor's MapEngine, so any other implementation fails there.
	 */
	private BaseMapView mapEngine;
	/**
	 * Besides choosing the branches, this value is written as the entry type in requests and is
	 * what getLimit returns.
	 */
	private int tileType = 0;
	
	public TileCodec(com.fenvovel.sdk.api.map.MapEngine mapEngine, int tileType){
		this.mapEngine = (BaseMapView) mapEngine;
		this.tileType = tileType;
	}

	/**
	 * Maps -1 to 255 and so on, so that count and length bytes range from 0 to 255.
	 */
	private static int toUnsigned(byte b){
    	return (b<0)?b+256:b;
    }
    
    /**
     * Returns the offset just past the name table.
     * @param data
     * @return
     */
    private int findEnd(byte[] data){
    	// The name table follows the geometry: a 2-byte count, then entries made of a length byte
    	// plus that many bytes. Names of 3 and 5 bytes move the offset by 2+4+6 = 12.
    	int offset = skipSection(data,true);
        int n = (short)readValue(data,offset,2);
        offset += 2;
        for(int i=0; i<n; i++){
            offset += toUnsigned(data[offset]);
            offset += 1;
        }
        return offset;
    }
    
    /**
     * Convert the bytes into an int value according to the size. 
     * @param data
     * @param offset
     * @param size
     * @return
     */
    private static int readValue(byte[] data,int offset,int size){
    	// Any size other than 4 or 2 reads one signed byte. Callers cast 2-byte results to short
    	// so that they are signed.
    	return (size==4)? GeoMath.readInt(data,offset):(size==2)?GeoMath.readShort(data,offset)
                :(int)data[offset];
    }

    /**
     * Decodes one geometry record into pl and returns the offset just past it, where the next
     * record starts. A record is a 4-byte lead, a 2-byte name index, a 2-byte shape type, a 1-byte
     * point count, then point pairs of cellSize bytes each.
     */
    private int readGeometry(byte[] data, int offset, PolylineShape pl, Vector nenames, 
    		int cellSize, int xBase, int yBase, boolean format) {
    	// skip the flags and the length
    	offset++;
    	offset++;
    	offset += 2;
    	// nameIndex
    	int nameIndex = (short)readValue(data,offset,2);
        if(nameIndex!=-1 && nameIndex<nenames.size()){
        	nenames.elementAt(nameIndex);
        }
        offset += 2;
        // shapeType
        short shapeType = (short)readValue(data,offset,2);
        offset += 2;
        
        int n = toUnsigned(data[offset]);
        offset += 1;
        int[] xys = new int[n<<1];
        int offset2 = offset;
        
        // Each point takes two cells, for example 4 bytes when cellSize is 2.
        int offsetStep = cellSize<<1;
        int[] cell = new int[2];
        for (int i = 0 ; i < n; i++) {
            int offsetTmp;
            if(cellSize == 4){
            	cell[0] = GeoMath.readInt(data, offset2);
            	cell[1] = GeoMath.readInt(data, offset2+4);
	        }else if(cellSize == 2){
	        	cell[0] = (short)GeoMath.readShort(data, offset2);
	        	cell[1] = (short)GeoMath.readShort(data, offset2+2);
	        }else{
	        	cell[0] = data[offset2];
	        	cell[1] = data[offset2+1];
	        }
            // Coordinates are stored relative to the two header ints and are then converted
            // through TileMath, with x and y going through different functions.
            cell[0] += xBase;
            cell[1] += yBase;
            cell[0] = TileMath.degreesToPixel(cell[0]);
            cell[1] = TileMath.mercatorToLatitude(cell[1]);
            offsetTmp = i<<1;
            xys[offsetTmp]   = cell[0];
            xys[offsetTmp+1] = cell[1];
            offset2 += offsetStep;
        }
        
        pl.setType(shapeType);
        pl.setCoordinates(xys);
        return offset2;
	}

    /**
     * Walks the geometry records without decoding them: 6 lead bytes, 2 more when b is true (8 in
     * all, matching readGeometry), then the point bytes and the count byte itself.
     */
    private int skipSection(byte[] data, boolean b) {
    	int offset = 8;
    	int cellSize = data[offset];
        offset++;
        int n = (short)readValue(data,offset,2);
        offset += 2;
        for(int i=0; i<n; i++){
        	offset += 6;
        	if(b) {
        		offset += 2;
        	}
        	
            // Multiplication binds before the shift, so this is count*cellSize*2. Three points
            // with 2-byte cells skip 12 bytes.
            offset += (toUnsigned(data[offset])*cellSize<<1);
            offset++;
        }
    	return offset;
	}

	/**
	 * If UTF-8 decoding throws, the empty string is returned.
	 */
	private static String readString(byte[] data,int size,int offset){
        byte[] tmp = new byte[size];
        for(int i=0; i<size; i++)  tmp[i] = data[offset+i];
        String sTmp = "";
        try{
            sTmp = new String(tmp, "UTF-8");
        }catch(Throwable t){}
        return sTmp;
    }
    
	/**
	 * Appends the client header records to the request.
	 * @param root
	 */
	private void writeHeader(DataBuffer root) {
	
		// Two records are appended to root in this order, after whatever the caller has already
		// written. Each is a numeric tag followed by fixed strings.
		DataBuffer data = mapEngine.dataFactory.createBuffer();
		data.writeLong(82);
		data.writeString("ExampleCarrier");
		data.writeString("J2ME");
		data.writeString("1.0");
		data.writeString("8800_Amr_PRELOAD");
		data.writeString("");
		data.writeString("");
		data.writeString("YPC");
		
		DataBuffer data2 = mapEngine.dataFactory.createBuffer();
		data2.writeLong(86);
		data2.writeString("0");
		data2.writeString("0");
		data2.writeString("0");
		data2.writeString("0");
		data2.writeString("0");
		
		// add
		root.append(data);
		root.append(data2);
	}

    // /////////////////////////////////////////////////////////////////////////////////
    // tile model
    //
    @Override
    public final int getCount() {
		// The result is 40 when tileType is 1243 and 50 for any other type.
		int count = 7;
		if(tileType==1243){
			count = 6;
		}
	    if(count==6){
	    	return 40;
	    }else{
	    	return 50;
	    }
    }
    
    @Override
    public final int getLimit(){
    	return tileType;
    }
    
    @Override
    public final MapTile loadTile(DataBuffer data) {
		// Field 0 is read and discarded, and fields 1 to 3 are x, y and level. The key is packed
		// with y before x.
		data.readLong(0);
		long x = data.readLong(1);
		long y = data.readLong(2);
		long level = data.readLong(3);
		
		long tileKey = TileMath.packTileKey((long)(int)y, (long)(int)x, (int)level);
		
		byte[] dataTmp = data.getBinary();
		// The raw bytes are kept unparsed, with an expiry of now plus the engine timeout. An empty
		// or missing payload gives null.
		if(tileType == 1261){
        	DecoratedTile mapTile = new DecoratedTile();
            mapTile.setKey(tileKey);
            mapTile.setData(dataTmp);
	    	mapTile.setExpiry(System.currentTimeMillis()+mapEngine.getTimeout());
	    	mapTile.loaded = true;
	    	if(mapTile.getData()!= null &&  mapTile.getData().length != 0){
	    		return mapTile;
	    	}else{
	    		return null;
	    	}
	   }else if(tileType ==1243){
		   // Field 1 is the whole key, as encodeTile writes it for this type, so it is used
		   // directly as the id. The tile is then parsed at once through reload.
		   long id = data.readLong(1);
		   data.readLong(2);
		   DecoratedTile mapTile = new DecoratedTile();
	       mapTile.setKey(id);
	       mapTile.setData(dataTmp);
	       mapTile.level = 64;
	       mapTile.loaded = false;
    	   mapTile.setExpiry(System.currentTimeMillis()+mapEngine.getTimeout());
	       // If parsing throws, the unparsed tile is returned. A failure to set the expiry on the
	       // parsed tile is ignored.
	       try{
		       DecoratedTile model2 = (DecoratedTile) reload(mapTile);
		       try{
		    	   model2.setExpiry(System.currentTimeMillis()+mapEngine.getTimeout());
		       }catch(Exception e){
		       }
		       return model2;
	       }catch(Exception e){
	       }
	       return mapTile;
		 }else{
			 // Any other type keeps the raw bytes in a FlaggedTask under the packed key, with null
			 // on empty data.
			 FlaggedTask mapTile = new FlaggedTask();
		     mapTile.setKey(tileKey);
		     mapTile.setData(dataTmp);
		     mapTile.enabled = true;
			 if(mapTile.getData()!=null &&  mapTile.getData().length != 0){
		    	return mapTile;
			 }else{
		    	return null;
			 }
		 }
    }

	@Override
	public final MapTile reload(MapTile mapTile) {
		// Only 1261 and 1243 tiles are parsed, and other types come back unchanged. The cast below
		// requires a MapTileLayer.
		if(tileType==1261 || tileType==1243){
	    	if(((MapTileLayer)mapTile).isDirty()){
	    		// will not reload data if it is already parsed.
	    		return mapTile;
	    	}
	    	byte[] data = mapTile.getData();
	    	DecoratedTile mapTile2 = null;
	        // re-parse the tile data...
	    	if(data != null && data.length > 3){
	    		int rows = GeoMath.readInt(data,0);
	    		int cols = GeoMath.readInt(data,4);
	            int cellSize = data[8];
	            System.currentTimeMillis();
	           
	    		mapTile2 = new DecoratedTile();
	            mapTile2.setKey(mapTile.getId());
	           
	            int offset = 9;
	            int n = (short)readValue(data,offset,2);
	            offset += 2;
	            // skip the information of all name strings.
	            int startPos = skipSection(data, true);
	            int namesLen = (short)readValue(data,startPos,2);
	            Vector names = new Vector(namesLen);
	            startPos += 2;
	            for(int i=0; i<namesLen; i++){
	                int len = toUnsigned(data[startPos]);
	                startPos++;
	                String nameTmp = new String(data,startPos,len);
	                startPos += len;
	                names.addElement(nameTmp);
	            }
	            PolylineShape[] plinesTmp = new PolylineShape[n];
	            for(int i=0; i<plinesTmp.length; i++){
	                plinesTmp[i] = new PolylineShape();
	                offset = readGeometry(data,offset,plinesTmp[i],names,cellSize,rows,cols, true);
	            }
	    
	            // The label styles follow the names, so findEnd re-walks the geometry and the name
	            // table to reach them.
	            offset = findEnd(data);
	            int nPoistyles = readValue(data,offset,4);
	            offset += 4;
	            LabelStyle[] styles = new LabelStyle[nPoistyles];
	            // Each style holds a 4-byte offsetX, offsetY and horizontal align, one skipped
	            // byte and a vertical align byte. Then come a text and an icon, each stored as a
	            // length byte plus UTF-8 bytes.
	            for(int i=0; i<styles.length; i++){
	                LabelStyle style = styles[i] = new LabelStyle();
	                style.setOffsetX(readValue(data,offset,4));
	                offset += 4;
	                style.setOffsetY(readValue(data,offset,4));
	                offset += 4;
	                style.setHorizontalAlign((byte)readValue(data,offset,4));
	                offset += 4;
	                offset++;
	                style.setVerticalAlign(data[offset]);
	                offset++;
	    
	                int len = toUnsigned(data[offset]);
	                offset++;
	                style.setText(readString(data,len,offset));
	                offset += len;
	                len = toUnsigned(data[offset]);
	                offset++;
	                style.setIcon(readString(data,len,offset));
	                offset += len;
	            }
	            mapTile2.setShapes(plinesTmp);
	            mapTile2.setLabels(styles);
	    		
	    	}else{
	    		mapTile2 = new DecoratedTile();
	        	// mapTile model.
	            mapTile2.setKey(mapTile.getId());
	    	}
	    	mapTile2.level = ((DecoratedTile)mapTile).level;
	    	return mapTile2;
	    } else {
	    	return mapTile;
	    }
	}

	@Override
	public final byte[] encodeTile(long[] tileKeys, DataFactory factory, int count) {
		// This stays false when tileKeys is empty or count is 0 or less, and null is then
		// returned.
		boolean isRequestAdded = false;
        byte[] data = null;
		
        if(tileType==1243){
        	DataBuffer root = factory.createBuffer();
        	// get a request.
        	DataBuffer request = factory.createBuffer();
        	root.append(request);
        	request.writeLong(199); // request type.
        	
        	// write search header info.
        	writeHeader(request);
        	
        	// i and c advance together, so at most count keys are written. With 5 keys and count
        	// 3, only the first three are sent.
        	int c = 0;
        	for (int i=0;i<tileKeys.length&&c<count; i++,c++) {
        		
        		DataBuffer data0 = factory.createBuffer();
                data0.writeLong(1243); // type
                long tileKey = tileKeys[i];
                data0.writeLong(tileKey); // id.
                data0.writeLong(TileMath.extractLevel(tileKey)); // level
                // add
                request.append(data0);
                
                isRequestAdded = true;
            }
            
            if (isRequestAdded) {
                // create byte array....
                data = root.toByteArray();
            }
        }else{
		
			DataBuffer root = factory.createBuffer();
	    	// get a request.
	    	DataBuffer request = factory.createBuffer();
	    	root.append(request);
	    	request.writeLong(531); // request type.
	    	// Unlike the 1243 layout, the engine's request key follows the request type.
	    	request.writeLong(mapEngine.getRequestKey());
	    	
			// 2. Get the header part.
	        writeHeader(request);
	        
	        int c = 0;
	        for (int i=0; i<tileKeys.length && c<count; i++,c++) {
	
	            DataBuffer data0 = factory.createBuffer();
	            // Each entry holds the type, the key's x, y and level, and the tile size.
	            data0.writeLong(tileType); // type
	            int level = TileMath.extractLevel(tileKeys[i]);
	            int x = TileMath.extractX(tileKeys[i]);
	            int y = TileMath.extractY(tileKeys[i]);
	            data0.writeLong(x);
	            data0.writeLong(y);
	            data0.writeLong(level); // level
	            data0.writeLong(BaseMapView.getTileSize());
	            // add
	            request.append(data0);
	        	
	            isRequestAdded = true;
	        }
            
            if (isRequestAdded) {
                // create byte array....
                data = root.toByteArray();
            }
        }
        return data;

	}
    
}
