package com.fenvovel.stops;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.stops.Stop;

/**
 * This class is used to define a location or point of interest as a destination or stop within a route.
**/
public final class StopRecord implements Stop {

    /**
     * The x-coordinate of the POI position.
     */
    private int posX;

    /**
     * The y-coordinate of the POI position.
     */
    private int posY;

    /**
     * the stop's type.
    **/
    private byte typeCode = 0;

    /**
     * the stop's subtype.  This is available to allow you to store additional information specific to your
     * application.
    **/
    private byte subtype = 0;

    /**
     * indicates whether this stop should be enabled and used as a destination or stop along the route, or not.
    **/
    private boolean enabled;

    /**
     * The user defined name of this stop.
    **/
    private String name;

    /**
     * the street name before the '@' or " at " separator of the address of this stop.
    **/
    private String onStreet;

    /**
     * The user defined numeric identifier of this stop.
    **/
    private long numericId;

    /**
     * indicates whether this stop has been pinned or marked as arrived in route along the route.
    **/
    private boolean pinned = false;

    /**
     * The city name portion of the address of this stop.
    **/
    private String city;

    /**
     * The address prefix or the part of the street number portion of the address of this stop.
    **/
    private String prefix;

    /**
     * the postal code of the address of this stop
    **/
    private String postcode;

    /**
     * the state, province or region portion of the address of the stop.
    **/
    private String region;
    
    /**
     * the town name portion of the address of the stop, a sub portion of the city name
    **/
    private String town;

    /**
     * the street name after the separator, or after the prefix, of the address of the stop
    **/
    private String atStreet;
    /**
     * the address line of the stop, composed from its street parts when not set
    **/
    private String displayName;

    /**
     * equality compare, ignoring case and surrounding blanks
    **/
    private static boolean sameText(String txt1, String txt2) {
        // Trimmed lower-case text is compared, so " Main St" equals "main st", and null, "" and
        // all-blank text all count as equal to each other.
        if (txt1!=null) {
        	txt1 = txt1.toLowerCase().trim();
        }
        if (txt2!=null) {
        	txt2 = txt2.toLowerCase().trim();
        }
        return isBlank(txt1) ? isBlank(txt2) : txt1.equals(txt2);
    }

    /**
     * This function creates and fills a new stop record with the content of the given buffer object.
    **/
    protected static StopRecord fromData(DataBuffer buffer) {
		// A null buffer yields an empty record with zero coordinates and null text.
		StopRecord stop = new StopRecord();
		if (buffer != null) {
			// Long fields are read by index 1 to 7 and string fields by index 0 to 6, matching the
			// order loadFromData writes them in.
			stop.posX = (int)buffer.readLong(1);	// x coordinate
			stop.posY = (int)buffer.readLong(2);	// y coordinate
			stop.typeCode = (byte)buffer.readLong(3);	// type
			stop.subtype = (byte)buffer.readLong(4);	// subtype
			stop.enabled = (buffer.readLong(5)==1);	// enabled
			// ignored field (#6)
			stop.pinned = ((int)buffer.readLong(7)==1);	// arrived field
			stop.name = buffer.readString(0);	// name
			String addr = buffer.readString(1);	// address
			stop.city = buffer.readString(2);	// city
			stop.town = buffer.readString(3);	// town
			// The numeric id stays 0 when this text is empty or does not parse as a long.
			String numericIdText = buffer.readString(4);
			if ((numericIdText!=null) && (numericIdText.length()>0)) {
				try{
					stop.numericId = Long.parseLong(numericIdText);
				}catch (Throwable t) {}
			}
			
			stop.region = buffer.readString(5);	// region
			stop.postcode = buffer.readString(6);	// postcode
			String address = addr.trim();
		
			if ((address != null) && (address.length()>0)) {
				// A '@' is looked for first, so it wins over an earlier " at "; the " at " match
				// is case-sensitive.
				int div = address.indexOf('@');
				int s = 1;	// proposition size for seperators
				if(div == -1) {
					div = address.indexOf(" at ");
					s = 4;	// length of " at "
				}
				if(div != -1) {
					// an address holds two streets split by the 1st '@' or " at "
					stop.onStreet = address.substring(0, div).trim();
					// "Main St @ 1st Ave" gives onStreet "Main St" and atStreet "1st Ave"; s skips
					// the separator itself.
					stop.atStreet = address.substring(div+s).trim();
				} else {
					// Store the text prior to 1st space.  If no space, store a "".
					// If there is a space, we presume this STREET name may start
					//  with a number (a house #, the prefix).
					// Store all other text after that 1st space.
					div = address.indexOf(' ');
					// "123 Main St" gives prefix "123" and atStreet "Main St"; "Broadway" gives
					// prefix "" and, since div is -1, atStreet "Broadway".
					stop.prefix = (div==-1 ? "" :address.substring(0, div).trim());
					stop.atStreet = address.substring(div+1).trim();
				}
			}
		}
		return stop;
    }
    
    /**
     * returns TRUE if the given string is null or an empty string
    **/
    private static boolean isBlank(String str) {
	    return ((str == null) || (str.length() == 0));
    }

    /**
     * the stop's type
    **/
    @Override
    public final byte getKind() {
        return typeCode;
    }

    /**
     * the stop's type
    **/
    @Override
    public final void setKind(byte type) {
        typeCode = type;
    }

    /**
     * sets this stop's x coordinate
    **/
    @Override
    public final void setLatitude(int lat) {
        posX = lat;
    }

    /**
     * stores all this stop's data within the given buffer
    **/
    @Override
    public final void loadFromData(DataBuffer db) {
        // Fields follow in a fixed order: seven longs, with field 6 written as 0, then seven
        // strings; fromData depends on this order.
        db.writeLong(28);	// (size) number of fields total
        db.writeLong(posX);	// x coordinate
        db.writeLong(posY);	// y coordinate
        db.writeLong(typeCode);	// type
        db.writeLong(subtype);	// subtype
        db.writeLong(enabled ? 1 : 0);	// enabled
        db.writeLong(0);	// ignored field (#6)
        db.writeLong(pinned ? 1 : 0);	// arrived field
        // The composed address line is written, so this call also fills and caches displayName.
        String street = getCity();
        db.writeString(name);	// name
        db.writeString(street);	// address, in this case
        db.writeString(city);	// city
        db.writeString(town);	// town
        // The id is written as decimal text, so an unset id goes out as "0".
        db.writeString("" + numericId);	// numeric id
        db.writeString(region);	// region
        db.writeString(postcode);	// postcode
    }

    /**
     * sets this stop's name
    **/
    @Override
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * enables or disables this stop.
    **/
    @Override
    public final void setSelected(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * returns TRUE if the the stop is considered identical to this stop
     * based on its address fields and a position within 5 units.
    **/
    @Override
    public final boolean isSameAs(Stop stop) {
        if (stop == null) {
            return false;
        }
        // The address lines are compared first; when they differ, only the intersection forms
        // below can still match.
        if (!sameText(getCity(), stop.getCity())) {
            // an intersection may also match with its two streets in either order
            if ((atStreet != null) && (atStreet.length() > 0) && (onStreet != null) && (onStreet.length() > 0)) {
                // An intersection matches with its streets in either order and returns true
                // without checking city, town, region or position.
                if (sameText(onStreet + " at " + atStreet, stop.getCity())) {
                    return true;
                }
                if (sameText(atStreet + " at " + onStreet, stop.getCity())) {
                    return true;
                }
            }
            return false;
        }
        // Position matches within 5 units on each axis, inclusive, so posX 100 matches 95 through
        // 105.
        return (!sameText(city, stop.getAddress()) ? false
            : !sameText(town, stop.getCode()) ? false
            : !sameText(region, stop.getPhone()) ? false
            : (Math.abs(posX - stop.getLatitude()) <= 5) && (Math.abs(posY - stop.getLongitude()) <= 5));
    }

    /**
     * this stop's name.
    **/
    @Override
    public final String getName() {
        return name;
    }

    /**
     * sets this stop's y coordinate
    **/
    @Override
    public final void setLongitude(int lon) {
        posY = lon;
    }

    /**
     * sets this stop's city information
    **/
    @Override
    public final void setAddress(String city) {
        this.city = city;
    }

    /**
     * sets this stop's arrived or pinned state
    **/
    @Override
    public final void setArrived(boolean arrived) {
        pinned = arrived;
    }

    /**
     * returns this stop's city information
    **/
    @Override
    public final String getAddress() {
        return city;
    }

    /**
     * sets this stop's postcode
    **/
    @Override
    public final void setDescription(String description) {
        postcode = description;
    }

    /**
     * returns this stop's postcode
    **/
    @Override
    public final String getDescription() {
        return postcode;
    }

    /**
     * sets this stop's state, province or region information
    **/
    @Override
    public final void setCode(String region) {
        this.region = region;
    }

    /**
     * returns this stop's x coordinate.
    **/
    @Override
    public final int getLatitude() {
        return posX;
    }

    /**
     * sets this stop's town name information, which is a subcomponent of a city name
    **/
    @Override
    public final void setPhone(String town) {
        this.town = town;
    }

    /**
     * returns this stop's y coordinate.
    **/
    @Override
    public final int getLongitude() {
        return posY;
    }

    /**
     * sets this stop's address line
    **/
    @Override
    public final void setCity(String city) {
        this.displayName = city;
    }

    /**
     * returns this stop's state, province or region information
    **/
    @Override
    public final String getPhone() {
        return region;
    }

    /**
     * returns this stop's town name information
    **/
    @Override
    public final String getCode() {
        return town;
    }

    /**
     * the address line of this stop, composed once from its street parts when not set
    **/
    @Override
    public final String getCity() {
        // The line is built only once and cached; later street changes do not affect it until
        // setCity replaces it.
        if (displayName == null) {
        	if((atStreet != null) && (atStreet.length() > 0)) {
        		// Text from the first backslash on is cut off and the field itself is changed, so
        		// "Main St\x" becomes "Main St"; a backslash at index 0 is kept.
        		if(atStreet.indexOf("\\") > 0) {
        			atStreet = atStreet.substring(0, atStreet.indexOf("\\"));
        		}
        		// A house number prefix takes precedence over an intersection form.
        		if((prefix != null) && (prefix.length() > 0)) {
        			this.displayName = (prefix + " " + atStreet);
				} else if((onStreet != null) && (onStreet.length() > 0)) {
					if(onStreet.indexOf("\\") > 0) {
						onStreet = onStreet.substring(0, onStreet.indexOf("\\"));
					}
					this.displayName = (onStreet + " at " + atStreet);
				} else {
					this.displayName = atStreet;
				}  
    		} else {
    			// An empty line is cached when there is no street, so this branch is not taken
    			// again.
    			this.displayName = ""; 
    		}
    	}
    	return displayName;
    }


    @Override
    public final String getLabel() {
        return name;
    }

    @Override
    public final String getHouseNumber() {
        return prefix;
    }

    @Override
    public final String getStreet() {
        return isBlank(onStreet) ? atStreet : onStreet + " at " + atStreet;
    }

    @Override
    public final String getState() {
        return region;
    }

    @Override
    public final String getRegion() {
        return region;
    }

    @Override
    public final String getZip() {
        return postcode;
    }

    @Override
    public final void setId(long id) {
        numericId = id;
    }

    @Override
    public final long getId() {
        return numericId;
    }

    @Override
    public final String getPlaceId() {
        return numericId == 0 ? null : Long.toString(numericId);
    }
};
