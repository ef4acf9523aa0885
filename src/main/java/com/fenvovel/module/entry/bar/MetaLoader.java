/*
 * Builds and sends metadata list requests. loadMetaList gathers the lines of either a generic or a
 * locale-specific set of .meta resources. buildRequest writes a type code, those new lines and the
 * surviving lines of the stored list into one buffer. submitItem hands that buffer to the audio
 * proxy and flushes it. The isModuleMeta flag pairs getMetaList with submitMetaList, or
 * getDefaultMetaList with submitDefaultMetaList.
 */
package com.fenvovel.module.entry.bar;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class MetaLoader
{
    /**
     * The buffer holds the long 100 or 101, then every new entry in order, then each stored entry
     * the filter below keeps; with no stored list, only the new entries follow the code.
     */
    public static DataBuffer buildRequest(boolean isModuleMeta, Vector newMetaList) {
        DataBuffer newRequest = BaseApplication.getInstance().getDataFactory().getBuffer();
        DataBuffer oldMetaList;
        if (isModuleMeta) {
            newRequest.writeLong(100);
            oldMetaList = ServerProxyRegistry.getInstance().getAudio().getMetaList();
        }
        else {
            newRequest.writeLong(101);
            oldMetaList = ServerProxyRegistry.getInstance().getAudio().getDefaultMetaList();
        }

        for (int i = 0; i < newMetaList.size(); i++)
            newRequest.writeString((String)newMetaList.elementAt(i));
            
        // keep old entries unless a new entry replaces the same ".node"
        if (oldMetaList != null) {
			for (int n = 0; n < oldMetaList.getStringCount(); n++) {
				String m1 = oldMetaList.readString(n);
				boolean toDelete = false;

				for (int i = 0; i < newMetaList.size(); i++) {
					String m2 = (String)newMetaList.elementAt(i);
					int pos = m2.indexOf(".node");
					// Only new entries that contain ".node" replace anything. For example,
					// "a.b.node=x" gives the prefix "a.b.node", so a stored "a.b.node.color=red"
					// is dropped while "a.c.node=y" is kept.
					if (pos != -1 && m1.indexOf(m2.substring(0, pos) + ".node") == 0) {
						toDelete = true;
						break;
					}
				}

				if (! toDelete)
					newRequest.writeString(m1);
			}
        }
            
        return newRequest;
    }
	
	/**
	 * Starts as "en_US" and is overwritten by each non-generic loadMetaList call.
	 */
	private String locale = "en_US";
	/**
	 * Tries the name as given, then under "/res/"; a missing resource gives an empty list, and
	 * exceptions are swallowed.
	 */
	private static Vector readMetaList(String filename) {
		Vector metaList = new Vector();
		
		InputStream in = null;
		
		try {
			in = BaseApplication.getInstance().openResourceStream(filename);
			if (in == null)
				in = BaseApplication.getInstance().openResourceStream("/res/" + filename);
				
			if (in == null) 
				return metaList;
				
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int read;
			while ((read = in.read(chunk)) != -1) {
				bout.write(chunk, 0, read);
			}
			byte[] data = bout.toByteArray();

			Vector buffer = new Vector();
			int start = 0;
			// Splits on byte 10 and trims each line, which also drops a trailing carriage return;
			// a last line without a newline is still added.
			for (int i = 0; i < data.length; i++) {
				if (data[i] == 10) {
					buffer.addElement(new String(data, start, i - start).trim());
					start = i + 1;
				}
				else if (i == data.length - 1) {
					buffer.addElement(new String(data, start, i - start + 1).trim());
					start = i + 1;
				}
			}
			
			for (int n = 0; n < buffer.size(); n++) {
				String s = ((String)buffer.elementAt(n)).trim();
				// Lines with '#' anywhere, not only at the start, are skipped.
				if (s.length() == 0 || s.indexOf('#') != -1)
					continue;

                // Keeps the "=": for "foo.version=2" pos is 3, the tail starts at 3 + 9 - 1 = 11,
                // and the result is "foo=2".
                int pos = s.indexOf(".version=");
                if (pos != -1)
                    s = s.substring(0, pos) + s.substring(pos + ".version=".length() - 1);
				metaList.addElement(s);
			}
		}
		catch (Exception ex) 
		{
		}
		finally 
		{
		    if(in!=null)
		    {
		        try { in.close(); } catch (Exception ex3) {} 
		    }
		}
		
		return metaList;
	}
	
	private static void appendAll(Vector source, Vector target) {
		for (int i = 0; i < source.size(); i++)
			target.addElement(source.elementAt(i));
	}
	
    /**
     * Either submit is followed by flushRequests on the same audio proxy.
     */
    public static void submitItem(boolean isModuleMeta, DataBuffer newRequest) 
    {
        if (isModuleMeta)
            ServerProxyRegistry.getInstance().getAudio().submitMetaList(newRequest);
        else
            ServerProxyRegistry.getInstance().getAudio().submitDefaultMetaList(newRequest);
            
        ServerProxyRegistry.getInstance().getAudio().flushRequests();
    }
	
	public MetaLoader() {
	}
	
	/**
	 * Joins four resource lists in a fixed order; a missing file adds nothing.
	 */
	public final Vector loadMetaList(boolean isGeneric) {
		Vector metaList;
			
		if (isGeneric) {
			metaList = readMetaList("/global/all/browser/browser.page.meta");
			appendAll(readMetaList("/global/all/modules/map_color.meta"), metaList);
			appendAll(readMetaList("/global/all/modules/res_core_ri.client.meta"), metaList);
			appendAll(readMetaList("/global/all/modules/res_modules.client.meta"), metaList);
		}
		else {
			// The profile value for (0, 4) becomes the folder after "/global/" and stays in the
			// field.
			locale = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(BaseApplication.getInstance().getDataFactory()).getValue((byte)0, (byte)4);
			metaList = readMetaList("/global/" + locale + "/browser/browser.message.meta");
			appendAll(readMetaList("/global/" + locale + "/modules/preference.meta"), metaList);
			appendAll(readMetaList("/global/" + locale + "/modules/res_core_ri.client.meta"), metaList);
			appendAll(readMetaList("/global/" + locale + "/modules/res_modules.client.meta"), metaList);
		}
		
		return metaList;
	}
		
}
