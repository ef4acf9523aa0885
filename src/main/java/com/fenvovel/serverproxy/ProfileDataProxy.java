/*
 * Holds one profile DataBuffer made of child sections of strings and serves reads and writes by
 * section and field index. The buffer is loaded at most once, and only after BaseApplication
 * reports a current user. The constructor tries to load it, and each getValue and putValue tries
 * again, so a proxy created before login fills in later. ServerProxyFactory keeps one instance
 * until resetProfile.
 */
package com.fenvovel.serverproxy;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.LookupStore;

/**
 * Profile data loaded from the session store, or a default profile when none is stored.
 */
public final class ProfileDataProxy
    implements LookupStore
{
    private DataFactory dataFactory;
    private DataBuffer profileData;
    /**
     * Set after the first load; later calls keep the buffer even if the user or the stored bytes
     * change.
     */
    private boolean loaded;
    public ProfileDataProxy(DataFactory datafactory){
        dataFactory = datafactory;
        loadProfile();
    }
    private void loadProfile(){
        if(!loaded && BaseApplication.getInstance().getCurrentUser() != null){
            BaseApplication.getInstance().getCurrentUser();
            byte stored[] = null;
            if(ServerProxyRegistry.getInstance().getSession() != null){
                // The stored bytes are looked up in the session store under a fixed Integer key.
                // With no session or no entry, the default profile below is built.
                stored = ServerProxyRegistry.getInstance().getSession().store.get(new Integer(0x186a1));
            }
            if(stored != null){
                // Stored bytes are wrapped from offset 0 and used as they are.
                profileData = dataFactory.wrap(stored, 0);
            } else{
                // The default holds a "profile" string and four child sections, each led by a long
                // tag. The first two sections have eight empty strings, the third has six strings
                // of which the third is "3", and the fourth has two.
                profileData = dataFactory.getBuffer();
                profileData.writeString("profile");
                DataBuffer firstSection = dataFactory.getBuffer();
                firstSection.writeLong(86L);
                firstSection.writeString("");
                firstSection.writeString("");
                firstSection.writeString("");
                firstSection.writeString("");
                firstSection.writeString("");
                firstSection.writeString("");
                firstSection.writeString("");
                firstSection.writeString("");
                profileData.appendChild(firstSection);
                DataBuffer secondSection = dataFactory.getBuffer();
                secondSection.writeLong(82L);
                secondSection.writeString("");
                secondSection.writeString("");
                secondSection.writeString("");
                secondSection.writeString("");
                secondSection.writeString("");
                secondSection.writeString("");
                secondSection.writeString("");
                secondSection.writeString("");
                profileData.appendChild(secondSection);
                DataBuffer thirdSection = dataFactory.getBuffer();
                thirdSection.writeLong(83L);
                thirdSection.writeString("");
                thirdSection.writeString("");
                thirdSection.writeString("3");
                thirdSection.writeString("");
                thirdSection.writeString("");
                thirdSection.writeString("");
                profileData.appendChild(thirdSection);
                DataBuffer fourthSection = dataFactory.getBuffer();
                fourthSection.writeLong(90L);
                fourthSection.writeString("");
                fourthSection.writeString("");
                profileData.appendChild(fourthSection);
            }
            loaded = true;
        }
    }
    @Override
    public final String getValue(byte section, byte field){
        String value;
        loadProfile();
        // Before a user exists profileData is null, so reads give an empty string; a missing
        // section gives one too.
        if(profileData == null){
            value = "";
        } else{
            DataBuffer sectionData = profileData.getChild(section);
            if(sectionData != null){
                value = sectionData.readString(field);
            } else{
                value = "";
            }
        }
        return value;
    }
    @Override
    public final void putValue(byte section, byte field, String value){
        loadProfile();
        // The write is ignored when no profile is loaded or section is not below getChildCount().
        if(profileData != null && section < profileData.getChildCount()){
            DataBuffer sectionData = profileData.getChild(section);
            sectionData.writeStringAt(value, field);
        }
    }
    @Override
    public final DataBuffer[] getEntries(){
        // Returns a one-element array whose element is null until the profile is loaded; unlike
        // getValue, this does not call loadProfile.
        DataBuffer entries[] = new DataBuffer[1];
        entries[0] = profileData;
        return entries;
    }

    // The names below are the ones the callers use for getValue and getEntries.
    public final String getString(byte section, byte field){
        return getValue(section, field);
    }
    public final DataBuffer[] getItems(){
        return getEntries();
    }
    public final DataBuffer[] getBuffers(){
        return getEntries();
    }

}
