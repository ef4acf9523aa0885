/*
 * Turns the address carried by an incoming Android intent into a plugin launch. resolveIntent
 * first reads an address from the intent's content URI, using the "data" column before SDK 5 and a
 * contact postal row from SDK 5 on. If that gives nothing, it parses the URI with the
 * InvocationParser and recognises maps, navigation and fenvovel-scheme requests, each of which
 * launches a plugin directly. Every launch ends the process through System.exit, so the
 * radio-button chooser is built only when no branch launched. After the user clicks,
 * launchSelectedOption maps the checked button id to an intent action. Both paths pass addressList
 * and searchItem to the plugin.
 */
package com.fenvovel.module.entry.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.android.ActivityStrings;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.AppConfigLoader;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.module.entry.plugin.android.PluginDataManager;
import com.fenvovel.sdk.maitai.InvocationParser;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public final class IntentRouter {

	private Activity activity = null;
	private ActivityStrings settings = null;

	private Vector addressList = null;
	private String searchItem = null;
	private String address = null;

	
	private TextView messageView = null;
	/**
	 * Default labels that resolveIntent overwrites from the settings; because they are static, all
	 * instances share the overwritten values.
	 */
	private static String driveToLabel = "Drive To";
	private static String viewMapLabel = "View Map";
	private static String searchLabel = "Seach POI";
	private static String shareLabel = "Share Address";
	private RadioGroup optionGroup = null;
	
	public IntentRouter(Activity activity, ActivityStrings settings) {
		this.activity = activity;
		this.settings = settings;
	}
	
	/**
	 * Returns the input unchanged unless a split on commas, or failing that on spaces, gives
	 * exactly two parts. Two integers become "a , b", so "12,34" gives "12 , 34". Otherwise each
	 * part goes through Location.convert, which gives degrees, and is scaled by 100000 and
	 * truncated: "37.5,-122.25" gives "3750000,-12225000". If a part cannot be parsed, the
	 * original text is kept.
	 */
	private static String normalizeLocation(String content) {
		String strValue = content;
		String[] splitWithComma = strValue.split(",");
		if (splitWithComma.length != 2)
			splitWithComma = strValue.split(" ");
		if (splitWithComma.length != 2) {
			return strValue;
		}
		try {
			strValue = "" + Integer.parseInt(splitWithComma[0].trim()) + " , "  + Integer.parseInt(splitWithComma[1].trim());
		} catch (NumberFormatException e) {
			try {
				strValue = ((int)(Location.convert(splitWithComma[0].trim())*100000)) 
					+ "," + ((int)(Location.convert(splitWithComma[1].trim())*100000));
			}catch (IllegalArgumentException e2) {
				// keep the original content
			}
		}
		return strValue;
	}

	private static Vector queryAddressRows(Context context, Uri data) {
		
		Vector ret = new Vector();
		// The column order fixes the indexes of each row: 0 type, 1 street, 2 city, 3 region, 4
		// postcode, 5 country, which resolveIntent relies on.
		String columns[] = new String[] {
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.STREET,
				ContactsContract.CommonDataKinds.StructuredPostal.CITY,
				ContactsContract.CommonDataKinds.StructuredPostal.REGION,
				ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
				ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
		};
		android.content.ContentResolver resolver = context
				.getContentResolver();
		Cursor cursor = resolver.query(data, columns, null, null, null);
		// A null cursor gives an empty vector rather than an error.
		while (cursor != null && cursor.moveToNext()) {
			ret.addElement(new String[] { 
					cursor.getString(0), 
					cursor.getString(1),
					cursor.getString(2), 
					cursor.getString(3), 
					cursor.getString(4), 
					cursor.getString(5) });
		}
		if (cursor != null)
			cursor.close();
		return ret;
	}
	
	/**
	 * Sends the addresses as a HashMap extra, always under "one_box_address" and under
	 * "search_item" only when a search term is non-empty. It then terminates the process, so no
	 * code after any call to this method ever runs.
	 */
	private void launchPlugin(String selectedMenuItem, String action)
	{
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory("com.fenvovel.intent.category.PLUGIN_LAUNCH");
		// A new task is required because the activity is started after this process is about to
		// exit; CLEAR_TOP drops any activities above an existing instance of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		HashMap extra = new HashMap();
		extra.put("one_box_address", addressList);
		if(searchItem!=null && searchItem.length()>0)
			extra.put("search_item", searchItem);
		extra.put("selected_menu_item", selectedMenuItem);
		intent.putExtra("com.fenvovel.plugin.data", extra);
		activity.startActivity(intent);
		System.exit(0);
	}

    /**
     * Parses the SDK string and falls back to 1 when it is not a number.
     */
    private static int getSdkVersion() {
        String sdk = Build.VERSION.SDK;
        int sdkVersion = 1;
        try {
            sdkVersion = Integer.parseInt(sdk);
        } catch (Exception e) {
            sdkVersion = 1;
        } catch (Throwable throwable) {}
        return sdkVersion;
    }
	
	/**
	 * Picks up labels and singletons first, because the parser and plugin data used below come
	 * from the instances installed here.
	 */
	public final void resolveIntent() {
		
		driveToLabel = settings.getDriveToLabel();
		viewMapLabel = settings.getViewMapLabel();
		searchLabel = settings.getSearchLabel();
		shareLabel = settings.getShareLabel();
		AppContext.setInstance(ServiceProvider.getInstance());
		StopPlugin.setInstance(PluginDataManager.getInstance());
		AndroidDataManager dataManager = AndroidDataManager.getInstance();
		dataManager.context = activity;
		
		// App config load
		AppConfigLoader.loadAppConfig();
		
		addressList = new Vector();
		String[] projection = new String[] { "data" };
		String whereClause = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		// Before SDK 5 the address is the "data" column of the first row; a missing cursor or an
		// empty result leaves it as "".
		if (getSdkVersion() < 5) {
			Cursor cursor = activity.getContentResolver().query(
					activity.getIntent().getData(), 
					projection,
					whereClause, 
					selectionArgs, 
					sortOrder);
			address ="";
			if (cursor!=null)
			{
				if (cursor.moveToFirst()) {
					int addrIndex = cursor.getColumnIndex("data");
					address = cursor.getString(addrIndex);
				}
				cursor.close();
			}
		} else { /* SDK5/6 */
			Vector addrList = queryAddressRows(activity, activity.getIntent().getData());
			if (addrList.size() > 0) {
				String[] row = (String[])addrList.elementAt(0);
				// Joins the first postal row, skipping null or empty parts: street "1 Main St",
				// city "Springfield", region null, postcode "12345" and country "" give "1 Main
				// St, Springfield 12345".
				address = (row[1] == null||(row[1] != null && (row[1].length()== 0))) ? "" : row[1]; 
				address += (row[2] == null||(row[2] != null && (row[2].length()== 0))) ? "" : ", " + row[2];
				address += (row[3] == null||(row[3] != null && (row[3].length()== 0))) ? "" : ", " + row[3];
				address += (row[4] == null||(row[4] != null && (row[4].length()== 0))) ? "" : " " + row[4];
				address += (row[5] == null||(row[5] != null && (row[5].length()== 0))) ? "" : " " + row[5];
			} else
				address = ""; 
		}
		// The URI is parsed only when the content lookup found no address; otherwise the code goes
		// straight to the chooser.
		if (address == null || address.length() == 0) {
			String itStr = activity.getIntent().getData().toString();
			InvocationParser parser = AppContext.getInstance().getMaitaiClient().getParser();
			Vector params = parser.parse(itStr);
			String cateStr = parser.getParam(params, "action");
			String frameStr = parser.getParam(params, "f");
			// A maps request with no "f" or with f=d is sent to DriveTo, using "daddr" or, when
			// that is empty, "q".
			if("maps.google.com/maps".equals(parser.getParam(params, "action"))
					&& (frameStr == null || "d".equals(frameStr))) {
				parser.getParam(params, "saddr");
				String toaddr = parser.getParam(params, "daddr");
				
				if (toaddr == null || (toaddr != null && toaddr.length() == 0))
					toaddr =  parser.getParam(params, "q");

				// "daddr" goes into the one box; without it, "q" is used.
				address = toaddr;
				addressList.add(address);
				launchPlugin("DriveTo","com.fenvovel.intent.action.DRIVE_TO");
				return;
			} else if("maps.google.com/maps".equals(parser.getParam(params, "action")) && frameStr != null && "browserDirections".equals(frameStr) && parser.getParam(params, "daddr") != null){
				String toaddr = normalizeLocation(parser.getParam(params, "daddr"));
				
				addressList.add(normalizeLocation(toaddr));
				launchPlugin("getDirections","com.fenvovel.intent.action.DRIVE_TO");
				return;
			} else if ("google.navigation".equals(parser.getParam(params, "scheme"))) {
				String res = parser.getParam(params, "q");

				if (res == null || res.length() == 0) {
					res = parser.getParam(params, "destAddr");
				}
				String coord = parser.getParam(params, "ll");
				if (res != null && res.length() != 0) {
					if (coord != null && coord.length() != 0)
						res = res + " @ " + coord;
				} else res = coord;
				
				if (res != null) {
					address = normalizeLocation(res);
					addressList.add(address);
					launchPlugin("DriveTo","com.fenvovel.intent.action.DRIVE_TO");
				}
				return;
			}else if ("fenvovel".equals(parser.getParam(params, "scheme" ))){
				if(cateStr.equals("navTo") ){ 
					String toaddr = parser.getParam(params, "addr");
					
					if(toaddr != null )
					{
						address = toaddr;
						addressList.add(address);
						launchPlugin("DriveTo","com.fenvovel.intent.action.DRIVE_TO");
						return;
					}
				}else if(cateStr.equals("map") )
				{
					String toaddr = parser.getParam(params, "addr");
					
					if(toaddr != null )
					{
						address = toaddr;
						addressList.add(address);
						launchPlugin("MAP","com.fenvovel.intent.action.VIEW_MAP");
						return;
					}
				}else if(cateStr.equals("directions") && parser.getParam(params, "addr2") != null)
				{
					String fromaddr = parser.getParam(params, "addr1");
					String toaddr = null;
					// Without "addr1" this is a plain DriveTo; with it, the start and end go into
					// the list in that order for getDirections.
					if(fromaddr==null)
					{
						toaddr = parser.getParam(params, "addr2");
						address = toaddr;
						addressList.add(address);
						launchPlugin("DriveTo","com.fenvovel.intent.action.DRIVE_TO");
						return;
					}else
					{
						toaddr = parser.getParam(params, "addr2");
						addressList.add(fromaddr);
						addressList.add(toaddr);
						launchPlugin("getDirections","com.fenvovel.intent.action.DRIVE_TO");
						return;
					}
				}else if(cateStr.equals("search") )
				{
					String toaddr = parser.getParam(params, "addr");
					if(toaddr != null )
					{
						address = toaddr;
						addressList.add(address);
						searchItem = parser.getParam(params, "term");

						launchPlugin("BIZ","com.fenvovel.intent.action.BIZ_FIND");
						return;
					}
				}
			}
			// A "q" parameter that is found here skips the raw query scan and is shown in the
			// chooser.
			address = parser.getParam(params, "q");
		}
		if (TextUtils.isEmpty(address)) {
			// get address from the query string directly
			String param = null;
            try {
                // The whole query is decoded before it is split, so encoded '&' or '=' characters
                // inside values also act as separators. A URI with no query makes decode throw,
                // and param stays null.
                param = URLDecoder.decode(activity.getIntent().getData().getQuery(), "UTF-8");
            } catch (Exception e) {
            }
			if (param != null) {
				StringTokenizer tokens = new StringTokenizer(param,"&");
				String token;
				while (tokens.hasMoreTokens()) {
					token = tokens.nextToken();
					String[] splited = token.split("=");
					// Only a token of the form key=value with the key "q", in any case, is taken:
					// "q=Main%20St&z=5" yields "Main St".
					if (splited.length == 2 && "q".equalsIgnoreCase(splited[0])) {
						address = splited[1];
						break;
					}
				}
			}
			if (address != null && address.length() > 0) {
				addressList.add(address);
				launchPlugin("MAP","com.fenvovel.intent.action.VIEW_MAP");
			}
		}
		
		if(address == null)
		{
			address = "";
		}

		// The chooser path adds the address as well, so addressList can already hold entries from
		// the earlier steps.
		addressList.add(address);
	
		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		
		messageView = new TextView(activity);
		String msg = settings.getPromptLabel() + " " + "\"" + address + "\"";
		messageView.setText(msg);

    	RadioGroup.LayoutParams layParam = new RadioGroup.LayoutParams(
    			RadioGroup.LayoutParams.WRAP_CONTENT,
    			RadioGroup.LayoutParams.WRAP_CONTENT);
    	l.addView(messageView, layParam);
		
		optionGroup = new RadioGroup(activity);
		
		String[] options;
		int[] ids;
		// These three carrier names get no share option; the ids must match the cases in
		// launchSelectedOption.
		if ("Rogers".equalsIgnoreCase(settings.getCarrierName())
				|| "Fido".equalsIgnoreCase(settings.getCarrierName())
				|| "BellMob".equalsIgnoreCase(settings.getCarrierName())) {
			options = new String[]{
					driveToLabel, 
					viewMapLabel, 
					searchLabel
			};
			
			ids = new int[] {
					1, 
					2, 
					3
			};
		} else {
			options = new String[]{
					driveToLabel, 
					viewMapLabel, 
					searchLabel, 
					shareLabel
			};
			
			ids = new int[] {
					1, 
					2, 
					3, 
					4
			};
		}
		
		for(int i = 0; i < options.length; i++) {
			RadioButton btn = new RadioButton(activity);
			btn.setText(options[i]);
			btn.setId(ids[i]);
	    	layParam = new RadioGroup.LayoutParams(
	    			RadioGroup.LayoutParams.WRAP_CONTENT,
	    			RadioGroup.LayoutParams.WRAP_CONTENT);
			optionGroup.addView(btn, layParam);
		}
		
		// Drive-to is checked in advance, so clicking the button without a choice launches
		// DriveTo.
		optionGroup.check(1);
    	layParam = new RadioGroup.LayoutParams(
    			RadioGroup.LayoutParams.WRAP_CONTENT,
    			RadioGroup.LayoutParams.WRAP_CONTENT);
		l.addView(optionGroup, layParam);
		
		
		
		Button btn = new Button(activity);
		btn.setText(settings.getButtonLabel());
		btn.setWidth(100);
		btn.setHeight(40);
    	btn.setGravity(Gravity.CENTER);
		// The activity is cast to a click listener, so it must implement View.OnClickListener or
		// this throws.
		btn.setOnClickListener((View.OnClickListener) activity);
		l.addView(btn, new RadioGroup.LayoutParams(
    			RadioGroup.LayoutParams.WRAP_CONTENT,
    			RadioGroup.LayoutParams.WRAP_CONTENT));
		
		
		activity.setContentView(l);
	}
	
	/**
	 * Needs optionGroup, which only resolveIntent's chooser path creates; with no button checked
	 * (id -1) nothing is launched.
	 */
	public final void launchSelectedOption() {

		String selectedItem = null;
		String selectedMenuItem = null;
		switch (optionGroup.getCheckedRadioButtonId()) {
		case 1:
			selectedItem = "com.fenvovel.intent.action.DRIVE_TO";
			selectedMenuItem = "DriveTo";
			break;
		case 2:
			selectedItem = "com.fenvovel.intent.action.VIEW_MAP";
			selectedMenuItem = "MAP";
			break;
		case 3:
			selectedItem = "com.fenvovel.intent.action.BIZ_FIND";
			selectedMenuItem = "BIZ";
			break;
		case 4:
			selectedItem = "com.fenvovel.intent.action.SHARE_ADDRESS";
			selectedMenuItem = "SHA";
			break;
		case -1:
		default:
			selectedItem = "";
			selectedMenuItem = "";
			break;
		}
		if (selectedItem.length() > 0)
			launchPlugin(selectedMenuItem, selectedItem);
	}
}
