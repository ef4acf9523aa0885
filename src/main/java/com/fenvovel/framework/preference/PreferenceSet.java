package com.fenvovel.framework.preference;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.module.ConfigStore;

import java.util.Vector;

public class PreferenceSet {
	
	public int[] values;	
	public ConfigStore module;
	public DataFactory session;
	public BitOps store;

	public PreferenceEntry[] entries;
	public PreferenceSource registry = com.fenvovel.preference.DefaultPreferenceFactory.getInstance();	
	public ByteMap dataMap = null;
	
	/**
	 * Builds one option per record from index 1 to longCount()-1, so record 0 is skipped. Returns
	 * null when the buffer is null or holds nothing past index 0.
	 */
	public static PreferenceOption[] parseOptions(DataBuffer db) {
		if (db==null || db.longCount()<=1) return null;
		PreferenceOption[] res=new PreferenceOption[db.longCount()-1];
		for (int t=1;t<db.longCount();t++){
			res[t-1]=new PreferenceOption();
			res[t-1].setValue((int)db.readLong(t));
			String opt=db.readString(t);
			// Text before the first '|' becomes the name. A '|' at index 0 leaves the name unset.
			int indx=opt.indexOf('|');
			if (indx>0){
				res[t-1].setName(opt.substring(0,indx));
				opt=opt.substring(indx+1);
			}
			Vector tmp=new Vector();
			indx=opt.indexOf('|');
			while (indx>0){
				tmp.addElement(opt.substring(0,indx));
				opt=opt.substring(indx+1);
				if (opt==null) break;
				indx=opt.indexOf('|');
			}
			tmp.addElement(opt);
			int[] arr=new int[tmp.size()];
			for (int j=0;j<arr.length;j++){
				try{
					arr[j]=Integer.parseInt((String)tmp.elementAt(j));
				}catch(Exception e){}
			}
		}
		return res;
	}
	
	/**
	 * Returns the first entry with a matching type. Returns null if none matches or no entries
	 * could be parsed. Null slots are skipped.
	 */
	public PreferenceEntry getEntry(short type) {
		PreferenceEntry[] arr = getEntries();
		if (arr != null) {
			for (int i = 0; i < arr.length; i++)
				if (arr[i] != null && arr[i].getType() == type)
					return arr[i];
		}
		return null;
	}

	public PreferenceSet(DataFactory session,ConfigStore module,ByteMap module2,ByteMap dataMap){
		this.module=module;
		this.dataMap=dataMap;
		
		this.session=session;
		store=session.getBitOps();
		// Initial values are decoded from section 10001 with the session's BitOps. They stay null
		// when the section or its bytes are missing.
		DataBuffer buf=module.getSectionById(10001);
		if (buf!=null && buf.getBinary()!=null){
			values=store.readInts(buf.getBinary());
		}
	}
		
	/**
	 * Only fills values when none are loaded yet, so a non-empty array read from the module is
	 * kept.
	 */
	public void setValues(int[] values) {
		if (this.values==null || this.values.length==0){
			this.values=values;
		}
	}
	
	
	/**
	 * Parses once and caches the result. A null result is not cached, so parsing is tried again on
	 * the next call. While dataMap is null, entries come from section 101 of module.
	 */
	public PreferenceEntry[] getEntries(){
		if (entries==null){
			DataBuffer buffer=null;
			if (dataMap==null){
				buffer=module.getSectionById(101);
			}else{
				if (dataMap.get(new Integer(10111111))!=null) buffer=session.wrap(dataMap.get(new Integer(10111111)),0);
			}
			entries=parseEntries(buffer);
		}
		return entries;		
	}
	
	public PreferenceEntry[] parseEntries(DataBuffer buffer) {
		if (buffer==null) return null;
		DataBuffer buf2=buffer.getChild(0);
		PreferenceOption[] options=parseOptions(buf2);	
		int count=buffer.getChildCount();
		// Slice 0 holds the options. Slices 1 to getChildCount()-1 each describe one entry, stored at
		// index t-1. A null slice leaves a null slot.
		PreferenceEntry[] entries=new PreferenceEntry[count-1];
		for (int t=1;t<count;t++){
			DataBuffer buf=buffer.getChild(t);
			if (buf==null) continue;
			entries[t-1]=registry.createEntry();
			// Field 0 carries the description and type. Fields 1 to getStringCount()-1 carry value/name
			// pairs.
			int valCnt=buf.getStringCount()-1;
			int[] values=new int[valCnt];
			String[] names=new String[valCnt];
			entries[t-1].setDescription(buf.readString(0));
			entries[t-1].setType((short)buf.readLong(0));
			for (int t2=0;t2<values.length;t2++){
				values[t2]=(int)buf.readLong(t2+1);
				names[t2]=buf.readString(t2+1);
				// type 4 entries carry extra data for each value in their sub-buffers
				if (entries[t-1].getType()==4){
					// A sub-buffer holding exactly three longs (priy, confi, key) whose key equals
					// the value appends "|priy|confi" to that value's name, then "|" and the
					// sub-buffer's second string. Only the first match counts. E.g. value 7,
					// sub-buffer (2,5,7): "Fast" becomes "Fast|2|5|" plus that string.
					if (buf.getChildCount()>0){
						for (int k=0;k<buf.getChildCount();k++){
							DataBuffer opt=buf.getChild(k);							
							if (opt.longCount()==3){
								int priy=(int)opt.readLong(0);
								int confi=(int)opt.readLong(1);								
								int key=(int)opt.readLong(2);
								if (values[t2]==key){
									names[t2]+="|"+priy+"|"+confi;
									if (opt.getStringCount()>=2){
										String name=opt.readString(1);
										names[t2]+="|"+name;
									}
									break;
								}
							}
						}
					}
				}
			}
			entries[t-1].setNames(names);
			entries[t-1].setValues(values);
		}
		return entries;
	}
	
	/**
	 * Returns 0 when no values are loaded or the index is past their end.
	 */
	public int getValue(short index) {
		if (values!=null && values.length>index){
			return values[index];
		}
		return 0;
	}

	/**
	 * True once values are loaded (from section 10001 or setValues).
	 */
	public boolean isConfigured() {
		return values!=null && values.length>0;
	}

	/**
	 * True while the values are not this set's own (a proxy set reading them from the server);
	 * a plain set reads only its own values.
	 */
	public boolean isLocked() {
		return false;
	}
}
