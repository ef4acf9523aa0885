/*
 * Holds one tree node of packed variable-length longs, UTF-8 strings, child nodes and one raw byte
 * block, and turns it to and from bytes. Writers append to the packed data buffer and to the
 * messages and children arrays under a private lock. toByteArray calls serialize, which re-encodes
 * each live child into childBytes and, for the two known formats, adds a 4-byte tag. parse and
 * createFromBytes read the stream back and keep each child as raw bytes until getChild first
 * decodes it. Format 55 stores the value count in one byte; 551 stores it as a varlong and marks
 * null strings with -1.
 */
package com.fenvovel.sdk.impl.data;

import com.fenvovel.data.CacheFactory;
import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.DataBuffer;

public final class TxNode implements DataBuffer {

  /**
   * UTF-8 encoded strings; capacity can exceed messageCount, and the slots past it stay null.
   */
  protected byte[][] messages = null;
  /**
   * Encoded form of each child that is not yet decoded; getChild clears a slot after decoding it,
   * and serialize refills it from live children.
   */
  protected byte[][] childBytes = null;
  /**
   * dataSize counts the used bytes of data and valueCount the varlongs in them, so reading value n
   * means skipping the n values before it.
   */
  protected short valueCount =0, messageCount=0, childCount=0, dataSize=0;
  /**
   * Decoded children; a null slot means the child is still in childBytes or was set to null.
   */
  protected TxNode[] children = null;
  protected byte[] data;
  protected byte[] binary=null;

  private Object lock = new Object();

  int format = 55;

  /**
   * Called before each single-value write; when the encoding of x might not fit after dataSize, it
   * reallocates to dataSize + 20 bytes and copies the used prefix.
   */
  private void ensureCapacity(BitOps bitops, long x ){
    if( data==null || data.length < dataSize + bitops.varLongSize(x)){
      byte[] newbuff = new byte[dataSize+20];
      if( data != null )System.arraycopy(data,0,newbuff,0,dataSize);
      data = newbuff;
    }
  }

  /**
   * Builds an indented text tree, one more tab per child level; any exception ends output and
   * returns the text built so far.
   */
  private String dump(int indentCount){
    StringBuffer sb = new StringBuffer();
    StringBuffer tab= new StringBuffer();
    for(int n=0; n<indentCount; n++){
      tab.append("\t");
    }
    String tabStr = tab.toString();
  	try{
  		sb.append(tabStr+"------------ TxNode55 -----------\n");
  		// data
  		sb.append(tabStr+"Values:\n");
  		for(int n=0; n<this.valueCount; n++){
  			sb.append(tabStr+"["+n+"]="+this.readLong(n)+"\n");
  		}
  		sb.append(tabStr+"binary exists ? = "+(this.binary!=null)+"\n");

			if( this.messageCount > 0){
				sb.append(tabStr+"------------ messages -----------\n");
				for(int m=0; m<this.messageCount; m++){
					sb.append(tabStr+this.readString(m)+"\n");
				}
			}

			// children
			if( this.childCount > 0 ){
				sb.append(tabStr+"------------ children -----------\n");
				for(int c=0; c<this.childCount; c++){
					// getChild decodes children still held as bytes, so dumping a parsed node
					// materialises its children.
					TxNode child = (TxNode)this.getChild(c);
					if( child != null ){
						sb.append(child.dump(indentCount+1)+"\n");
					}else{
						sb.append(tabStr+"\tNULL CHILD\n");
					}
				}
			}
			sb.append(tabStr+"------------ end of TxNode55 ------\n");
  	}catch(Throwable t){}
    return sb.toString();
  }

  /**
   * First sums the exact output length, then writes in the same order: value count, dataSize and
   * data, message count with length-prefixed strings, child count with length-prefixed child
   * encodings, and binary length with its bytes. Tag -1 writes no tag.
   */
  private byte[] serialize( int tag, int format ){
    BitOps bitops = CacheFactory.sharedInstance();
    int len=0;

    // the value array
    if( format == 55 ){
      // Format 55 spends one byte on valueCount, followed by the dataSize varlong and the data
      // bytes.
      len += dataSize + 1 + bitops.varLongSize(dataSize);
    }else if( format == 551 ){
      len += dataSize + bitops.varLongSize(valueCount) + bitops.varLongSize(dataSize);
    }

    // the message array
    int mlen=0;
    for(int i=0; i<messageCount;i++){
      if( this.messages[i] != null ){
        mlen+=this.messages[i].length + bitops.varLongSize( messages[i].length );
      }else{
        // A null string costs only its length prefix: 0 in format 55, -1 in format 551.
        if( format == 55 ){
          mlen+=bitops.varLongSize( 0 ) + 0;
        }else if( format == 551 ){
          mlen+=bitops.varLongSize( -1 ) + 0;
        }
      }
    }
    mlen = bitops.varLongSize( messageCount ) + mlen;
    len +=mlen;

    // the child array
    if( this.childCount > 0 ){
      // Makes sure childBytes has a slot for every child before the loop below writes to it.
      if( this.childBytes == null ){
        this.childBytes = new byte[this.childCount][];
      }else if( this.childBytes.length < this.childCount ){
        byte[][] tmp = new byte[this.childCount][];
        System.arraycopy(childBytes,0,tmp,0,this.childBytes.length);
        this.childBytes = tmp;
      }
    }

    int clen=0;
    for(int i=0; i<this.childCount;i++){
    	if( children != null && children[i] != null ){
        // Each live child is re-encoded with tag -1 in this node's format, replacing its stale
        // bytes; slots with no live child keep the bytes they had from parsing.
        childBytes[i] = children[i].serialize(-1,format);
      }

      if( this.childBytes[i] != null ){
        clen+=this.childBytes[i].length + bitops.varLongSize( this.childBytes[i].length );
      }else{
        // A child with neither a live node nor bytes is written as length 0, which createFromBytes
        // reads back as null.
        clen+=bitops.varLongSize( 0 ) + 0;
      }
    }
    clen = bitops.varLongSize( this.childCount ) + clen;
    len += clen;

    // binary attached
    len += bitops.varLongSize( this.binary != null ? this.binary.length : 0  ) + ( this.binary != null ? this.binary.length : 0 );

    // result
    int retLen = tag==983276848 || tag==983276849 ? (4+len) : len;
    // Only the two tags passed by toByteArray get 4 extra bytes in front; tag -1, used for
    // children, gets none.
    byte[] result = new byte[retLen];

    // write tag
    int offset=0;
    if( tag==983276848 || tag==983276849 ){
      bitops.writeInt(result,tag, offset );
      offset+=4;
    }

    if( format == 55 ){
      // valueCount
	    result[offset] = (byte)valueCount;
      offset++;
    }else if( format == 551 ){
      offset += bitops.writeVarLong(result, valueCount, offset  );
    }

    // dataSize and data
    offset += bitops.writeVarLong(result, dataSize, offset );
    // With no values written, data can be null and dataSize is 0, so the copy is skipped.
    if( valueCount > 0 ){
      System.arraycopy(data,0,result,offset,dataSize);
      offset+=dataSize;
    }

    // messageCount messages
    offset += bitops.writeVarLong(result, messageCount, offset );
    for(int m=0; m<messageCount; m++){
      if( messages[m] != null ){
        offset += bitops.writeVarLong(result, messages[m].length, offset );
        System.arraycopy(messages[m],0,result,offset, messages[m].length);
        offset+=messages[m].length;
      }else{
        if( format == 55 ){
          offset += bitops.writeVarLong(result, 0 , offset );
        }else if( format == 551 ){
          offset += bitops.writeVarLong(result, -1 , offset );
        }
      }
    }

    // childCount children
    offset += bitops.writeVarLong(result, childCount, offset );
    for(int c=0; c<childCount; c++){
      if( childBytes[c] != null ){
        offset += bitops.writeVarLong(result, childBytes[c].length, offset );
        System.arraycopy(childBytes[c],0, result, offset, childBytes[c].length);
        offset+=childBytes[c].length;
      }else{
        offset += bitops.writeVarLong(result, 0 , offset );
      }
    }

    //binary bytes
		offset += bitops.writeVarLong(result, (long)(this.binary != null ? this.binary.length : 0), offset );
    if(  this.binary != null )
	    System.arraycopy(binary, 0, result, offset,  this.binary.length );

    return result;
  }

  /**
   * Builds a node from a stream that toByteArray wrote, read from offset on (past the 4-byte header
   * code that picks the format).
   * @param node filled in place when not null; null makes a new node
   */
  public static TxNode parse(byte[] data, int offset, int format, TxNode node)
  {
    // Copies the tail from offset and decodes it; given a node, every field is overwritten so the
    // node takes on the parsed content.
    byte[] bytes = new byte[data.length - offset];
    System.arraycopy(data, offset, bytes, 0, bytes.length);
    TxNode parsed = createFromBytes(bytes, format);
    if( node == null ){
      return parsed;
    }
    node.format = parsed.format;
    node.valueCount = parsed.valueCount;
    node.dataSize = parsed.dataSize;
    node.data = parsed.data;
    node.messageCount = parsed.messageCount;
    node.messages = parsed.messages;
    node.childCount = parsed.childCount;
    node.childBytes = parsed.childBytes;
    // Cleared so old decoded children cannot shadow the new childBytes in getChild.
    node.children = null;
    node.binary = parsed.binary;
    return node;
  }

  // builds a node from bytes written by serialize(-1, format)
  private static TxNode createFromBytes(byte[] bytes, int format)
  {
    TxNode node = new TxNode();
    node.format = format;
    // A null or empty array yields a node whose counts are all zero.
    if( bytes != null && bytes.length != 0 ){
      BitOps bitops = CacheFactory.sharedInstance();
      // One-element array so that readVarLong can advance the shared read position.
      int cur[] = {0};
      if( format == 55 ){
        node.valueCount = (short)(bytes[cur[0]++] & 0xFF);
      }else if( format == 551 ){
        node.valueCount = (short)bitops.readVarLong(bytes, cur);
      }

      node.dataSize = (short)bitops.readVarLong(bytes, cur);
      // With no values, data stays null, but the cursor still moves past dataSize bytes.
      if( node.valueCount > 0 ){
        node.data = new byte[node.dataSize];
        System.arraycopy(bytes, cur[0], node.data, 0, node.dataSize);
      }
      cur[0] += node.dataSize;

      node.messageCount = (short)bitops.readVarLong(bytes, cur);
      node.messages = new byte[node.messageCount][];
      for(int m=0; m<node.messageCount; m++){
        int len = (int)bitops.readVarLong(bytes, cur);
        // Only -1 marks a missing string, so a null written in format 55 (stored as 0) comes back
        // as an empty array and readString returns "".
        if( len != -1 ){
          node.messages[m] = new byte[len];
          System.arraycopy(bytes, cur[0], node.messages[m], 0, len);
          cur[0] += len;
        }
      }

      node.childCount = (short)bitops.readVarLong(bytes, cur);
      node.childBytes = new byte[node.childCount][];
      for(int c=0; c<node.childCount; c++){
        int len = (int)bitops.readVarLong(bytes, cur);
        // Zero-length children stay null, and getChild returns null for them.
        if( len > 0 ){
          node.childBytes[c] = new byte[len];
          System.arraycopy(bytes, cur[0], node.childBytes[c], 0, len);
          cur[0] += len;
        }
      }

      int binLen = (int)bitops.readVarLong(bytes, cur);
      // A zero binary length leaves binary null, which is what isEmpty tests.
      if( binLen > 0 ){
        node.binary = new byte[binLen];
        System.arraycopy(bytes, cur[0], node.binary, 0, binLen);
      }
    }
    return node;
  }

  @Override
  public final long readLong(int index )
  {
    // Out-of-range indexes read as 0. Otherwise it scans from the start: index 3 skips three
    // varlongs and reads the fourth.
    if( index >= valueCount )return 0L;

    BitOps bitops = CacheFactory.sharedInstance();
    int cur[] = {0};
    for(int n=0; n<index; n++){
      bitops.skipVarLong(data,cur);
    }

    return bitops.readVarLong( data, cur );
  }

  @Override
  public final DataBuffer appendChild(Object o)
  {
  	synchronized(lock){
  		// Decoding the last child makes children[] exist whenever childBytes does, so stored
  		// children are kept when the array is grown below.
  		if(this.childCount > 0 ){
	      // make sure children[] is not null;
	      getChild( this.childCount-1);
	    }

  		if(this.children==null)
			{
  			// New capacity is at least 10 slots, or childCount + 10 when larger.
  			if( this.childCount < 10 )
					this.children = new TxNode[10];
  			else
  				this.children = new TxNode[this.childCount+10];
			}else if( this.children.length <= this.childCount ){
				TxNode[] tmp = new TxNode[this.childCount+10];
				System.arraycopy(this.children,0,tmp,0,this.children.length);
				this.children=tmp;
			}

			// o may be null; setChild pads with null children this way.
			this.children[this.childCount] = (TxNode)o;
			this.childCount++;
  	}

		return this;
  }

  @Override
  public final void writeLong(long x)
  {
  	synchronized(lock){
  		// The count goes up first; the value is then encoded at dataSize, and dataSize moves on by
  		// the bytes written.
  		valueCount ++;
	    BitOps bitops = CacheFactory.sharedInstance();
	    ensureCapacity(bitops, x );
	    dataSize += bitops.writeVarLong(data,x,dataSize);
  	}
  }

  @Override
  public final void writeLongAt(long x, int pos)
  {
  	synchronized(lock){
	  	// make sure valueCount > pos
	  	for(int n=this.valueCount; n<pos+1; n++ ){
	  		// Pads with zero values so that a value at pos exists.
	  		writeLong(0L);
	  	}
	  	BitOps bitops = CacheFactory.sharedInstance();

	    int curr[]={0};
	    for(int n=0; n<pos; n++)bitops.skipVarLong(data,curr);
	    // start and end bound the encoded bytes of value pos.
	    int start = curr[0];
	    bitops.skipVarLong(data,curr);
	    int end = curr[0];
	    // Reserves room for the whole new encoding beyond dataSize, which covers any growth of the
	    // tail shift below.
	    ensureCapacity(bitops, x );
	    int hash = bitops.varLongSize(x);
	    // When the new encoding has a different length, the tail after end moves by the
	    // difference. For example, replacing a 1-byte varlong with a 3-byte one moves the tail 2
	    // bytes right and adds 2 to dataSize.
	    if( hash != (end-start) ){
	    	// resize the internal [data]
	    	short offset = (short)(hash-(end-start));
	    	int len=dataSize-end;
	    	System.arraycopy(data, end, data, end+offset, len);
	    	dataSize+=offset;
	    }

	    // The new value is written at start, covering exactly the resized slot.
	    bitops.writeVarLong(data,x, start );
  	}
  }

  @Override
  public final void setChild(DataBuffer o, int pos)
  {
  	synchronized(lock){
  		// Decoding pos first clears its stored bytes, so serialize cannot emit the old child where
  		// o now stands.
  		this.getChild(pos);
  		// Pads with null children until slot pos exists.
  		for(int n=this.childCount; n<pos+1;n++){
  			this.appendChild(null);
  		}
      this.children[pos] = ( TxNode) o;
  	}
  }

  @Override
  public final void copyFrom(DataBuffer o)
  {
    // Copies by a full serialize-and-parse round trip.
    TxNode src = (TxNode) o;
    synchronized(lock){
      // toByteArray writes the 4-byte format code ahead of the node, which parse skips.
      parse(src.toByteArray(), 4, src.format, this);
    }
  }

  @Override
  public final void writeString(String x)
  {
  	synchronized(lock){
  		// Grows the string array in steps of 10 slots.
  		if(this.messages==null)
			{
				this.messages=new byte[10][];
			}else if( this.messages.length <= this.messageCount ){
				byte[][] tmp = new byte[this.messageCount+10][];
				System.arraycopy(this.messages,0,tmp,0,this.messages.length);
				this.messages=tmp;
			}

	    try{
	      if( x!=null )
	        this.messages[this.messageCount] = x.getBytes( "UTF-8");
	      else
	        this.messages[this.messageCount] =null;
	    }catch(Throwable t){
	    	// A failed encoding stores null and still takes up the slot.
	    	messages[this.messageCount] =null;
	    }

			this.messageCount++;
  	}
  }

  @Override
  public final void writeStringAt(String x, int pos )
  {
  	synchronized(lock){
  		// fill up the [messages]
  		for(int n=this.messageCount; n<pos+1; n++){
  			// Pads with null strings so that slot pos exists.
  			this.writeString((String)null);
  		}
	    // On an encoding failure the slot keeps its previous content.
	    try{
	      if( x!=null )
	        messages[ pos ] = x.getBytes( "UTF-8");
	      else
	        messages[ pos ] =null;
	    }catch(Throwable t){}
  	}
  }

  @Override
  public final void writeBytes(byte[] b)
  {
  	synchronized(lock){
    	// Stores the caller's array itself, so later changes to it show up in this node.
    	binary = b;
  	}
  }

  @Override
  public final boolean isEmpty() {
    return valueCount==0 && messageCount==0 && childCount==0 && binary==null;
  }
  @Override
  public final int longCount(){ return valueCount; }
  @Override
  public final String readString(int index)
  {
    if( this.messages!=null ){
      // Checks array capacity rather than messageCount; unused slots are null and give null.
      if( index < messages.length ){
        byte[] bytes = messages[index];
          if( bytes!= null){
            try{
              return new String(bytes,"UTF-8");
            }catch(Throwable t){}
          }
      }
    }
    return null;
  }
  @Override
  public final int getStringCount(){ return messageCount; }
  @Override
  public final void removeChild(int len)
  {
  	synchronized(lock){
  		// Decodes the removed child first so that both arrays refer to the same positions; the
  		// children after it then shift left by one in children and childBytes.
  		this.getChild(len);
  		if( this.children != null ){
        if( len < 0 || len >= this.childCount )return;
        for(int n=len; n<this.childCount-1;n++){
          this.children[n]=this.children[n+1];
          if( this.childBytes != null && n+1 < this.childBytes.length )this.childBytes[n]=this.childBytes[n+1];
        }
        if( this.childBytes != null && this.childCount-1 < this.childBytes.length )this.childBytes[this.childCount-1]=null;
        this.childCount--;
      }
  	}
  }
  @Override
  public final DataBuffer getChild(int index)
  {
    // Returns a cached child. Otherwise it decodes the stored bytes once under the lock, growing
    // children to the length of childBytes.
    if( this.children != null && index < this.children.length && this.children[index] != null ){
      return this.children[index];
    }else if( this.childBytes!=null && index < this.childBytes.length ){
    	synchronized(lock){
    		if(this.children==null)
  			{
    			this.children = new TxNode[this.childBytes.length];
  			}else if( this.children.length < this.childBytes.length ){
  				TxNode[] tmp = new TxNode[this.childBytes.length];
  				System.arraycopy(this.children,0,tmp,0,this.children.length);
  				this.children=tmp;
  			}

	      if( this.childBytes[index] != null ){
	        this.children[index] = createFromBytes( this.childBytes[index],
	                                                this.format );
	        // Dropping the bytes makes the decoded node the only copy, which serialize re-encodes.
	        this.childBytes[index] = null;
	      }

	      return this.children[index];
    	}
    }else
      return null;
  }
  @Override
  public final byte[] getBinary() { return binary; }
  @Override
  public final int getChildCount(){ return childCount; }

  @Override
  public final byte[] toByteArray()
  {
    // Any format other than 55 or 551 gives null.
    if( this.format == 55 ){
      return serialize(983276848,55);
    }else if( this.format == 551 ){
      return serialize(983276849,551);
    }else{
      return null;
    }
  }

  @Override
  public final String toString(){ return this.dump(0); }
}
