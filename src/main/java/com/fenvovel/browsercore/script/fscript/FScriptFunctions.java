/*
 * Turns each script call into an action on the browser host. call receives a function name, its
 * argument Vector and a ScriptHost. It first matches println and isNull by full name, picks a
 * group for the other names by their first letter, then matches the full name within that group,
 * and returns a result the script can use. Numbers cross the boundary as Long, booleans as the
 * Long values 1 and 0 held in TRUE_VALUE and FALSE_VALUE, and a script null as
 * ScriptHost.NULL_VALUE. Branches read and write state owned by the host: the current Page and its
 * widgets, the view that opens message pages, the engine's in-memory cache, the context DataCache
 * and the host's variable table.
 */
package com.fenvovel.browsercore.script.fscript;

import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.BrowserView;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.framework.DataCache;
import com.fenvovel.browsercore.framework.NamedData;
import com.fenvovel.browsercore.framework.PlaceholderResolver;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.browsercore.script.ScriptFunction;
import com.fenvovel.browsercore.script.ScriptHost;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Holds no instance fields; every piece of state a function touches is reached through the
 * ScriptHost passed to call. The private helpers serve the Cache and TempCache branches, and
 * showAlert and setPageProperty are protected so a subclass can override them.
 */
public class FScriptFunctions
    implements ScriptFunction
{
    /**
     * Script truth value 1 as a Long. Page.setBackable and TxRequest.setProgressTitle compare
     * against it with equals, so any Long of value 1 counts as true there.
     */
    public static final Object TRUE_VALUE = new Long(1L);

    /**
     * Script false value 0. It is also the starting result in call, so an unknown name, or a
     * recognised name whose branch never assigns a result, reports 0.
     */
    public static final Object FALSE_VALUE = new Long(0L);

    /**
     * Matched exactly and before any prefix test. It ignores its arguments and always yields 1.
     */
    private static String       PRINTLN_FUNCTION                   = "println";

    // System
    private static String       SYSTEM_PREFIX                      = "S";
    /**
     * Every System, String and ShareData name begins with an upper-case S, so call routes all of
     * them through the single SYSTEM_PREFIX branch. startsWith is case-sensitive, so the first
     * letter must match exactly even for names that are later compared with equalsIgnoreCase.
     */
    private static String       SHOW_MSG                           = "System.showMsg";
    private static String       SHOW_MSG_WITH_TIMEOUT              = "System.showMsgWithTimeout";
    private static String       SHOW_MSG_WITH_TITLE                = "System.showMsgWithTitle";
    private static String       SHOW_ERROR_MSG                     = "System.showErrorMsg";
    private static String       SHOW_ERROR_MSG_WITH_TITLE          = "System.showErrorMsgWithTitle";
    private static String       SET_KEY_EVENT_LISTENER             = "System.setKeyEventListener";
    private static String       SYSTEM_TO_STRING                   = "System.toString";
    private static String       SHOW_CONFIRM                       = "System.showConfirm";
    private static String       SHOW_CONFIRM_WITH_TITLE            = "System.showConfirmWithTitle";
    private static String       SHOW_GENERAL_MSG                   = "System.showGeneralMsg";
    private static String       SHOW_PROGRESS_BAR                  = "System.showProgressBar";
    private static String       HIDE_PROGRESS_BAR                  = "System.hideProgressBar";
    private static String       SHOW_GENERAL_MSG_EX                = "System.showGeneralMsgEx";
    private static String       GET_MSG_BOX_SELECT                 = "System.getMsgBoxSelect";
    private static String       HIDE_POPUP                         = "System.hidePopup";
    private static String       BACK                               = "System.back";
    private static String       EXIT                               = "System.exit";
    private static String       QUIT                               = "System.quit";
    private static String       THROW_EXCEPTION                    = "System.throwException";
    protected static String     DO_ACTION                          = "System.doAction";
    private static String       PARSE_I18N                         = "System.parseI18n"; 

    // String
    private static String       STRING_GET_LENGTH                  = "String.getLength";
    private static String       STRING_FIND                        = "String.find";
    private static String       STRING_START_WITH                  = "String.startWith";
    private static String       STRING_END_WITH                    = "String.endWith";
    private static String       STRING_MAKE_LOWER                  = "String.makeLower";
    private static String       STRING_MAKE_UPPER                  = "String.makeUpper";
    private static String       STRING_EQUALS_IGNORE_CASE          = "String.equalsIgnoreCase";
    private static String       STRING_AT                          = "String.At";
    private static String       STRING_TRIM                        = "String.trim";
    private static String       STRING_IS_NUMBER                   = "String.isNumberString";
    private static String       STRING_CONVERT_TO_NUMBER           = "String.convertToNumber";

    // ShareData
    private static String       SHARE_DATA_SAVE                    = "ShareData.save";
    private static String       SHARE_DATA_CLEAR                   = "ShareData.clear";
    private static String       SHARE_DATA_DELETE                  = "ShareData.delete";
    private static String       SHARE_DATA_GET                     = "ShareData.get";

    // MenuItem
    private static String       MENU_ITEM_PREFIX                   = "M";
    /**
     * MenuItem names go through the M prefix branch. Most of them look a component up by name on
     * the current Page and return 0 rather than throwing when an argument has the wrong type.
     */
    private static String       MENU_ITEM_SET_ACTION_ITEM_VALID    = "MenuItem.setActionItemValid";
    private static String       MENU_ITEM_SET_BEAN                 = "MenuItem.setBean";
    private static String       MENU_ITEM_SET_ATTRIBUTE            = "MenuItem.setAttribute";
    private static String       MENU_ITEM_SET_PROGRESS_TITLE       = "MenuItem.setProgressTitle";
    private static String       MENU_ITEM_SET_ITEM_VALID           = "MenuItem.setItemValid";
    private static String       MENU_ITEM_SET_ITEM_TEXT            = "MenuItem.setItemText";
    private static String       MENU_ITEM_COMMIT_SET_ITEM_VALID    = "MenuItem.commitSetItemValid";

    // TxNode
    private static String       TX_NODE_PREFIX                     = "T";
    /**
     * TxNode, Time, TxRequest and TempCache names all start with T and share the TX_NODE_PREFIX
     * branch. A TxNode is a DataBuffer that keeps longs, strings and child buffers, each read back
     * by index and counted separately.
     */
    private static String       TX_NODE_ADD_VALUE                  = "TxNode.addValue";
    private static String       TX_NODE_ADD_MSG                    = "TxNode.addMsg";
    private static String       TX_NODE_ADD_CHILD                  = "TxNode.addChild";
    private static String       TX_NODE_VALUE_AT                   = "TxNode.valueAt";
    private static String       TX_NODE_MSG_AT                     = "TxNode.msgAt";
    private static String       TX_NODE_CHILD_AT                   = "TxNode.childAt";
    private static String       TX_NODE_GET_VALUE_SIZE             = "TxNode.getValueSize";
    private static String       TX_NODE_GET_STRING_SIZE            = "TxNode.getStringSize";
    private static String       TX_NODE_GET_CHILD_SIZE             = "TxNode.getChildSize";

    // Time
    private static String       TIME_GET                           = "Time.get";

    // TxRequest
    private static String       TX_REQUEST_OPEN                    = "TxRequest.open";
    private static String       TX_REQUEST_ON_STATE_CHANGE         = "TxRequest.onStateChange";
    private static String       TX_REQUEST_SET_REQUEST_DATA        = "TxRequest.setRequestData";
    private static String       TX_REQUEST_SET_PROGRESS_TITLE      = "TxRequest.setProgressTitle";
    private static String       TX_REQUEST_SEND                    = "TxRequest.send";

    // TempCache
    private static String       TEMP_CACHE_SAVE_STRING             = "TempCache.saveString";
    private static String       TEMP_CACHE_GET_STRING              = "TempCache.getString";
    private static String       TEMP_CACHE_DELETE_STRING           = "TempCache.deleteString";
    private static String       TEMP_CACHE_SAVE_INT                = "TempCache.saveInt";
    private static String       TEMP_CACHE_GET_INT                 = "TempCache.getInt";
    private static String       TEMP_CACHE_DELETE_INT              = "TempCache.deleteInt";

    // ParameterSet
    private static String       PARAMETER_PREFIX                   = "P";
    /**
     * ParameterSet and Page names both start with P and share one branch in call.
     */
    private static String       PARAMETER_SET_GET_PARAM            = "ParameterSet.getParam";

    // Page
    private static String       PAGE_SET_CONTROL_PROPERTY          = "Page.setControlProperty";
    private static String       PAGE_SET_COMPONENT_ATTRIBUTE       = "Page.setComponentAttribute";
    private static String       PAGE_GET_CONTROL_PROPERTY          = "Page.getControlProperty";
    private static String       PAGE_SET_BACKABLE                  = "Page.setBackable";
    private static String       PAGE_SET_HELP_MSG                  = "Page.setHelpMsg";

    // Cache
    private static String       CACHE_PREFIX                       = "C";
    /**
     * Cookie functions use the stored entries of the context DataCache. The functions with
     * TempCache in their names use the engine cache from getCache. Cache.saveString through
     * Cache.deleteInt use the DataCache raw entries, so these three stores are separate.
     */
    private static String       CACHE_SAVE_COOKIE                  = "Cache.saveCookie";
    private static String       CACHE_GET_COOKIE                   = "Cache.getCookie";
    private static String       CACHE_GET_JSON_OBJECT_FROM_COOKIE  = "Cache.getJSONObjectFromCookie";
    private static String       CACHE_GET_JSON_ARRAY_FROM_COOKIE   = "Cache.getJSONArrayFromCookie";
    private static String       CACHE_CLEAR_COOKIE                 = "Cache.clearCookie";
    private static String       CACHE_DELETE_COOKIE                = "Cache.deleteCookie";
    private static String       CACHE_SAVE_TO_TEMP_CACHE           = "Cache.saveToTempCache";
    private static String       CACHE_SET_RESOURCES                = "Cache.setResources";
    private static String       CACHE_GET_FROM_TEMP_CACHE          = "Cache.getFromTempCache";
    private static String       CACHE_GET_JSON_OBJECT_FROM_TEMP_CACHE = "Cache.getJSONObjectFromTempCache";
    private static String       CACHE_GET_JSON_ARRAY_FROM_TEMP_CACHE = "Cache.getJSONArrayFromTempCache";
    private static String       CACHE_CLEAR_TEMP_CACHE             = "Cache.clearTempCache";
    private static String       CACHE_DELETE_FROM_TEMP_CACHE       = "Cache.deleteFromTempCache";
    private static String       CACHE_REMOVE_PAGE_BY_GROUP_ID      = "Cache.removePageByGroupId";
    private static String       CACHE_SAVE_STRING                  = "Cache.saveString";
    private static String       CACHE_GET_STRING                   = "Cache.getString";
    private static String       CACHE_DELETE_STRING                = "Cache.deleteString";
    private static String       CACHE_SAVE_INT                     = "Cache.saveInt";
    private static String       CACHE_GET_INT                      = "Cache.getInt";
    private static String       CACHE_DELETE_INT                   = "Cache.deleteInt";

    // JSON
    private static String       JSON_PREFIX                    = "J";
    /**
     * Every name in this group starts with J. The org.json.me objects travel through the script as
     * plain values, are handed back to these functions and are changed in place by the put
     * functions.
     */
    private static String       JSON_OBJECT_TO_STRING          = "JSONObject.toString";
    private static String       JSON_OBJECT_FROM_STRING        = "JSONObject.fromString";
    private static String       JSON_OBJECT_PUT                = "JSONObject.put";
    private static String       JSON_OBJECT_GET                = "JSONObject.get";
    private static String       JSON_OBJECT_GET_INT            = "JSONObject.getInt";
    private static String       JSON_OBJECT_GET_STRING         = "JSONObject.getString";
    private static String       JSON_OBJECT_HAS                = "JSONObject.has";
    private static String       JSON_ARRAY_TO_STRING           = "JSONArray.toString";
    private static String       JSON_ARRAY_FROM_STRING         = "JSONArray.fromString";
    private static String       JSON_ARRAY_PUT                 = "JSONArray.put";
    private static String       JSON_ARRAY_PUT_AT              = "JSONArray.putAt";
    private static String       JSON_ARRAY_GET                 = "JSONArray.get";
    private static String       JSON_ARRAY_GET_INT             = "JSONArray.getInt";
    private static String       JSON_ARRAY_GET_STRING          = "JSONArray.getString";
    private static String       JSON_ARRAY_LENGTH              = "JSONArray.length";
    
    // Misc
    private static String       IS_NULL                        = "isNull";

    // separates the row from the value in menu item properties
    private static String       PARAM_SEPARATOR                = "$";

    /**
     * ask if a string is a number string
     * 
     * @params args Input from script function
     * @throws ScriptException
     */
    private Object isNumberString(Vector args) throws ScriptException
    {
        // Accepts only what Long.parseLong accepts: an optional sign followed by decimal digits
        // that fit in a long. "12" and "-7" give 1, while "1.5", "", " 3" and
        // "99999999999999999999" each give 0 because parseLong throws NumberFormatException.
        String s = (String) getArgument(args, 0);
        Object ret = TRUE_VALUE;
        try
        {
            Long.parseLong(s);
        }
        catch (NumberFormatException e)
        {
            ret = FALSE_VALUE;
        }

        return ret;
    }

    /**
     * Returns the argument at the specified index. Throws an exception if the value is
     * the script null value.
     */
    protected static Object getArgument(Vector args, int index) throws ScriptException
    {
        // If the script passed fewer than index+1 arguments, Vector.elementAt throws
        // ArrayIndexOutOfBoundsException here, so a short call fails rather than getting a
        // default.
        Object arg = args.elementAt(index);
        // Only the NULL_VALUE marker is rejected. A Java null element still passes through, which
        // is why several callers test for null afterwards. Branches that must accept a script null
        // read the element with elementAt instead.
        if (arg == ScriptHost.NULL_VALUE)
        {
            throw new ScriptException("the parameter is null!");
        }
        return arg;
    }

    /**
     * Saves the passed value in the shared cache and returns 1 if successful.
     */
    private Object saveToCache(Vector args, DataCache cache) throws ScriptException
    {
        // Shared by Cache.saveString and Cache.saveInt, which behave identically. putRaw stores
        // the value whatever its type. A null or empty key such as "" returns 0 and stores
        // nothing, and the value can never be NULL_VALUE because getArgument throws first.
        Object ret = FALSE_VALUE;
        String key = (String) getArgument(args, 0);
        Object val = getArgument(args, 1);

        if (key != null && key.length() > 0 && val != null)
        {
            cache.putRaw(key, val);
            ret = TRUE_VALUE;
        }
        return ret;
    }

    /**
     * Saves the passed value in the map and returns 1 if successful.
     */
    private Object saveToMap(Vector args, BrowserCore browserCore) throws ScriptException
    {
        // Follows the saveToCache rules but writes to the engine's in-memory cache returned by
        // getCache. getFromMap, removeFromMap and the Cache functions with TempCache in their
        // names use that same store.
        Object ret = FALSE_VALUE;
        String key = (String) getArgument(args, 0);
        Object val = getArgument(args, 1);

        if (key != null && key.length() > 0 && val != null)
        {
            browserCore.getCache().put(key, val);
            ret = TRUE_VALUE;
        }
        return ret;
    }

    private Object getJsonInt(Vector args) throws ScriptException
    {
        // Returns an Integer, not a Long, so callers widen it. A JSONException from getInt, raised
        // when the key is missing or its value cannot be read as a number, becomes NULL_VALUE
        // instead of propagating.
        JSONObject json = (JSONObject) getArgument(args, 0);
        String key = (String) getArgument(args, 1);
        Object res = null;
        try
        {
            res = new Integer(json.getInt(key));
        }
        catch (JSONException e)
        {
            res = ScriptHost.NULL_VALUE;
        }
        return res;
    }

    /**
     * Retrieves the value associated with the passed key from the shared cache. Returns the
     * passed default value if nothing is stored under the key.
     */
    private Object getFromCache(Vector args, DataCache cache) throws ScriptException
    {
        // The default also goes through getArgument, so a script cannot pass null as the default
        // without a ScriptException. Example: with nothing under "k", Cache.getString("k", "none")
        // returns "none"; after "abc" is saved under "k" it returns "abc". A null cache skips the
        // lookup and gives the default.
        String key = (String) getArgument(args, 0);
        Object def = getArgument(args, 1);
        if (key instanceof String && cache != null)
        {
            Object o = cache.getRaw(key);
            if (o != null)
                def = o;
        }

        return def;
    }

    private Object getFromMap(Vector args, BrowserCore browserCore) throws ScriptException
    {
        // Same default rule as getFromCache, applied to the engine cache. A null or empty key
        // skips the lookup, so ("", 7) returns 7.
        String key = (String) getArgument(args, 0);
        Object def = getArgument(args, 1);
        if (key != null && key.length() > 0)
        {
            Object o = browserCore.getCache().get(key);
            if (o != null)
                def = o;
        }
        return def;

    }

    /**
     * Removes the value associated with the passed key from the shared cache. Always returns 1.
     */
    private Object removeFromCache(Vector args, DataCache cache) throws ScriptException
    {
        // Returns 1 even when the key is null or empty and nothing is removed, so a script cannot
        // tell from the result whether an entry existed.
        String key = (String) getArgument(args, 0);
        if (key != null && key.length() > 0)
        {
            cache.removeRaw(key);
        }

        return TRUE_VALUE;
    }

    private Object removeFromMap(Vector args, BrowserCore browserCore) throws ScriptException
    {
        // Same contract as removeFromCache, applied to the engine cache shared with the TempCache
        // functions.
        String key = (String) getArgument(args, 0);
        if (key != null && key.length() > 0)
        {
            browserCore.getCache().remove(key);
        }

        return TRUE_VALUE;
    }

    /**
     * Call the defined function.
     *
     * @param functionName The name of the function to call.
     * @param args The arguments to pass into the function.
     * @return the value returned as a result of calling the function.
     */
    @Override
    public Object call(String functionName, Vector args, ScriptHost scriptHost)
        throws ScriptException, JSONException
    {
        // ret is returned at the end unless a branch returns early. A recognised name whose branch
        // never assigns ret also yields 0.
        Object ret = FALSE_VALUE;
        Object value = null;
        if (functionName.equals(PRINTLN_FUNCTION))
        {
            args.size();
            ret = TRUE_VALUE;
        }
        // System, String and ShareData
        else if (functionName.startsWith(SYSTEM_PREFIX))
        {
            // The message branches differ only in which of openPage's seven positions they fill
            // from script arguments. Positions they leave out get null, and the int position gets
            // 0.
            if (functionName.equals(SHOW_MSG))
            {
                // The elements are read with elementAt, not getArgument, so the NULL_VALUE check
                // is skipped in this branch and the next two.
                scriptHost.getEnvironment().openPage(null, (String) args.elementAt(0),
                        null, null, 0, (String) args.elementAt(1), null);
                return TRUE_VALUE;
            }
            else if (functionName.equals(SHOW_MSG_WITH_TIMEOUT))
            {
                // The timeout must arrive as a Long and is narrowed to int with intValue. A value
                // beyond the int range wraps: 4294967297 becomes 1.
                scriptHost.getEnvironment().openPage(null, (String) args.elementAt(0),
                        null, null, ((Long) args.elementAt(1)).intValue(), null, null);
                return TRUE_VALUE;
            }
            else if (functionName.equals(SHOW_MSG_WITH_TITLE))
            {
                scriptHost.getEnvironment().openPage((String) args.elementAt(0), (String) args
                        .elementAt(1), null, null, 0, (String) args.elementAt(2), null);
                return TRUE_VALUE;
            }
            else if (functionName.equals(SHOW_ERROR_MSG))
            {
                // Handled by the protected showAlert, which a subclass may override. Only the
                // first argument is used.
                return showAlert(args, scriptHost.getEnvironment());

            }
            else if (functionName.equals(SHOW_ERROR_MSG_WITH_TITLE))
            {
                scriptHost.getEnvironment().openPage((String) getArgument(args, 0),
                        (String) getArgument(args, 1), null, null, 0, null, null);
                return TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(SET_KEY_EVENT_LISTENER))
            {
                // Registers the action for the key code under the current page's name, so the
                // mapping is tied to whichever page is showing when the script runs. Both
                // arguments have already passed getArgument, so the null test below only catches
                // Java null elements.
                BrowserCore engine = scriptHost.getEngine();
                Page page = scriptHost.getUi();
                String keyCode = (String) getArgument(args, 0);
                String action = (String) getArgument(args, 1);
                if (keyCode == null || action == null)
                {
                    return FALSE_VALUE;
                }
                else
                {
                    engine.setLookup(page.getPageName(), keyCode, action);
                    ret = TRUE_VALUE;
                }
            }
            else if (functionName.equals(SYSTEM_TO_STRING))
            {

                // Only Long arguments are converted: 42 gives "42" and -3 gives "-3". A String, a
                // JSON object or any other type gives the empty string.
                Object arg = getArgument(args, 0);
                if (arg instanceof Long)
                {
                    ret = "" + ((Long) arg).longValue();
                }
                else
                {
                    ret = "";
                }

            }
            else if (functionName.equals(SHOW_CONFIRM))
            {
                // Every argument here goes through getArgument, so none of the four may be a
                // script null, unlike the showMsg branches.
                scriptHost.getEnvironment().openPage(null, (String) getArgument(args, 0),
                        (String) getArgument(args, 1), (String) getArgument(args, 2), 0,
                        (String) getArgument(args, 3), null);
                return TRUE_VALUE;
            }
            else if (functionName.equals(SHOW_CONFIRM_WITH_TITLE))
            {
                // Takes five arguments in the order of openPage's parameters, skipping only the
                // int position, which stays 0.
                scriptHost.getEnvironment().openPage((String) getArgument(args, 0),
                        (String) getArgument(args, 1), (String) getArgument(args, 2),
                        (String) getArgument(args, 3), 0, (String) getArgument(args, 4), null);

                return TRUE_VALUE;
            }
            else if (functionName.equals(SHOW_GENERAL_MSG))
            {
                // Elements 0 to 5 must exist, since elementAt throws for a shorter Vector. Any of
                // them may be NULL_VALUE, which leaves the matching local at null or 0.
                BrowserView view = scriptHost.getEnvironment();

                String title1 = null, text1 = null, title2 = null, text2 = null;
                int title2Type = 0;
                
                Object obj1 = args.elementAt(0);    
                Object obj2 = args.elementAt(1);
                
                if(obj1 != ScriptHost.NULL_VALUE)
                {
                    title1 = (String) obj1;
                }
                if(obj2 != ScriptHost.NULL_VALUE)
                {
                    text1 = (String) obj2;
                }

                obj1 = args.elementAt(2);
                obj2 = args.elementAt(3);
                if(obj1 != ScriptHost.NULL_VALUE)
                {
                    title2 = (String) obj1;
                }
                if(obj2 != ScriptHost.NULL_VALUE)
                {
                    text2 = (String) obj2;
                }
                if(args.elementAt(4) != ScriptHost.NULL_VALUE)
                {
                     // When present, title2Type must be a Long. It is narrowed to int, so
                     // 4294967298 arrives as 2.
                     title2Type = (int) ((Long) args.elementAt(4)).longValue();                     
                }

                obj1 = args.elementAt(5);
                String url = null;
                if(obj1 != ScriptHost.NULL_VALUE)
                {
                    url = (String) obj1;
                }
                String title = null;
                // An optional seventh element supplies the final title. A NULL_VALUE there leaves
                // it null.
                if(args.size()>=7)
                {
                    obj2=args.elementAt(6);
                    if(obj2 != ScriptHost.NULL_VALUE)
                    {
                        title=(String) obj2;
                    }
                }

                boolean isInterruptable = false;
                // Only a Vector of exactly eight elements takes the flagged path. The flag is true
                // only for the exact string "true", so "TRUE", "yes" or a NULL_VALUE eighth
                // element all leave it false. With six, seven or nine or more elements the call
                // goes to openPage and no flag is passed.
                if (args.size() == 8)
                {
                    obj2 = args.elementAt(7);
                    if (obj2 != ScriptHost.NULL_VALUE)
                    {
                        if (((String) obj2).equals("true"))
                        {
                            isInterruptable = true;
                        }
                        else
                        {
                            isInterruptable = false;
                        }
                    }
                    view.openPageFlagged(title1, text1, title2, text2, title2Type, url, title,
                            isInterruptable);
                    return TRUE_VALUE;
                }
                view.openPage(title1, text1, title2, text2, title2Type, url, title);
                return TRUE_VALUE;
            }
            else if (functionName.equals(SHOW_PROGRESS_BAR))
            {

                // The second argument is a Long turned into a boolean after narrowing to int. 1 or
                // -1 pass true and 0 passes false, and 4294967296 also passes false because it
                // narrows to 0.
                scriptHost.getEnvironment().goTo((String) args.elementAt(0),
                        ((int) ((Long) args.elementAt(1)).longValue()) != 0,
                        (String) args.elementAt(2));

                return TRUE_VALUE;
            }
            else if (functionName.equals(HIDE_PROGRESS_BAR))
            {
                scriptHost.getEnvironment().getCurrentUrl();
                return TRUE_VALUE;
            }
            else if (functionName.equals(SHOW_GENERAL_MSG_EX))
            {
                // Builds a page from a title, content, two soft key arrays, a timeout, a url
                // argument and an optional title, then opens it through openPageWithHistory.
                BrowserView view = scriptHost.getEnvironment();
                String pageTitle = null;
                String pageContent = null;
                JSONArray leftSoftkey = null;
                JSONArray rightSoftkey = null;
                int timeout = 0;
                String url = null;
                String title = null;

                // Returns 0 without opening anything when fewer than six arguments arrive, instead
                // of letting elementAt throw as showGeneralMsg does.
                if (args.size() < 6)
                {
                    return FALSE_VALUE;
                }

                Object obj1 = args.elementAt(0);
                Object obj2 = args.elementAt(1);
                if (obj1 != ScriptHost.NULL_VALUE)
                {
                    pageTitle = (String) obj1;
                }
                if (obj2 != ScriptHost.NULL_VALUE)
                {
                    pageContent = (String) obj2;
                }

                obj1 = args.elementAt(2);
                obj2 = args.elementAt(3);

                if (obj1 != ScriptHost.NULL_VALUE)
                {
                    // Soft keys must be JSONArray objects, such as those built by
                    // JSONArray.fromString. Any other non-null type fails the cast with
                    // ClassCastException.
                    leftSoftkey = (JSONArray) obj1;
                }
                if (obj2 != ScriptHost.NULL_VALUE)
                {
                    rightSoftkey = (JSONArray) obj2;
                }

                if (args.elementAt(4) != ScriptHost.NULL_VALUE)
                {
                    timeout = (int) ((Long) args.elementAt(4)).longValue();
                }

                obj1 = args.elementAt(5);

                if (obj1 != ScriptHost.NULL_VALUE)
                {
                    url = (String) obj1;
                }

                // The title is read only when there are exactly seven elements. With eight or more
                // it stays null.
                if (args.size() == 7)
                {
                    obj1 = args.elementAt(6);
                    if (obj1 != ScriptHost.NULL_VALUE)
                    {
                        title = (String) obj1;
                    }
                }

                // The final flag is always false here. The branch sets ret to 1 and reaches the
                // shared return instead of returning early.
                view.openPageWithHistory(pageTitle, pageContent, leftSoftkey, rightSoftkey,
                        timeout, url, title, false);
                ret = TRUE_VALUE;
            }
            else if (functionName.equals(GET_MSG_BOX_SELECT))
            {
                // Reads the host variable "msgboxSelect", which must be a DataBuffer, and reports
                // 1 only when its first long is non-zero. A missing variable table or a missing
                // entry gives 0.
                Hashtable shareVars = scriptHost.getVariables();
                if (shareVars == null)
                    return FALSE_VALUE;
                DataBuffer output = (DataBuffer) shareVars.get("msgboxSelect");
                if (output != null && output.readLong(0) != 0)
                {
                    return TRUE_VALUE;
                }
                else
                {
                    return FALSE_VALUE;
                }

            }
            else if (functionName.equals(HIDE_POPUP))
            {
                scriptHost.getEnvironment().reload();
                ret = TRUE_VALUE;
            }
            else if (functionName.equals(BACK))
            {
                // Posts a ScriptCall with opcode 2 to the host through setVariable, together with
                // the current page name. System.exit and System.quit below do the same with
                // opcodes 0 and 4. This class only builds and posts the call; it never looks at
                // the opcode again.
                ScriptCall call = new ScriptCall(2, null);
                scriptHost.setVariable(call, scriptHost.getUi().getPageName());
                ret = TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(EXIT))
            {
                ScriptCall call = new ScriptCall(0, null);
                scriptHost.setVariable(call, scriptHost.getUi().getPageName());
                ret = TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(QUIT))
            {
                ScriptCall call = new ScriptCall(4, null);
                scriptHost.setVariable(call, scriptHost.getUi().getPageName());
                ret = TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(THROW_EXCEPTION))
            {
                // Ignores its arguments and always throws a ScriptException with a fixed message,
                // so this branch never returns a value.
                throw new ScriptException("Exception message");
            }
            else if (functionName.equalsIgnoreCase(DO_ACTION))
            {
                // Only a String action is posted, carried as the value of a ScriptCall with opcode
                // 1 and tagged with the current page name. An action of any other type is dropped
                // without a call being posted.
                Object action = getArgument(args, 0);
                if (action instanceof String)
                {
                    ScriptCall call = new ScriptCall();
                    call.setOpcode(1);
                    call.setValue(action);
                    scriptHost.setVariable(call, scriptHost.getUi().getPageName());
                }
                ret = FALSE_VALUE;
            }
            else if (functionName.equals(PARSE_I18N))
            {
                Object arg = getArgument(args, 0);
                // Expands placeholders through the shared PlaceholderResolver singleton. A null
                // result becomes NULL_VALUE so the script sees its own null value.
                value = PlaceholderResolver.getInstance().expandPlaceholders((String)arg);
                if(value == null)
                    value = ScriptHost.NULL_VALUE;
                ret = value;
            }
            // String
            else if (functionName.equalsIgnoreCase(STRING_GET_LENGTH))
            {
                String str = (String) getArgument(args, 0);
                // Counts UTF-16 chars, as String.length does, and returns the count as a Long, the
                // numeric type scripts expect.
                ret = new Long(str.length());
            }
            else if (functionName.equalsIgnoreCase(STRING_FIND))
            {
                String src = (String) getArgument(args, 0);
                // The second argument is where the search starts. ("abcabc", 2, "bc") gives 4,
                // ("abcabc", 0, "bc") gives 1, and a target that does not occur gives -1. A
                // negative start behaves like 0, and for a non-empty target a start beyond the end
                // gives -1.
                int index = (int) ((Long) getArgument(args, 1)).longValue();
                String tar = (String) getArgument(args, 2);

                int result = src.indexOf(tar, index);

                ret = new Long(result);
            }
            else if (functionName.equalsIgnoreCase(STRING_START_WITH))
            {
                String src = (String) getArgument(args, 0);
                String tar = (String) getArgument(args, 1);

                // String.startsWith returns true for an empty prefix, so ("abc", "") gives 1; the
                // same holds for endsWith in the next branch.
                if (src.startsWith(tar))
                {
                    ret = TRUE_VALUE;
                }
                else
                {
                    ret = FALSE_VALUE;
                }
            }
            else if (functionName.equalsIgnoreCase(STRING_END_WITH))
            {
                String src = (String) getArgument(args, 0);
                String tar = (String) getArgument(args, 1);

                if (src.endsWith(tar))
                {
                    ret = TRUE_VALUE;
                }
                else
                {
                    ret = FALSE_VALUE;
                }
            }
            else if (functionName.equalsIgnoreCase(STRING_MAKE_LOWER))
            {
                String src = (String) getArgument(args, 0);

                ret = src.toLowerCase();
            }
            else if (functionName.equalsIgnoreCase(STRING_MAKE_UPPER))
            {
                String src = (String) getArgument(args, 0);

                ret = src.toUpperCase();
            }
            else if (functionName.equalsIgnoreCase(STRING_EQUALS_IGNORE_CASE))
            {
                String s1 = (String) getArgument(args, 0);
                String s2 = (String) getArgument(args, 1);

                // getArgument already rejects script nulls, so the null test only matters for Java
                // null elements. Case is ignored, so "Abc" and "aBC" give 1.
                if (s1 == null || s2 == null || !s1.equalsIgnoreCase(s2))
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    ret = TRUE_VALUE;
                }
            }
            else if (functionName.equalsIgnoreCase(STRING_AT))
            {
                String src = (String) getArgument(args, 0);
                // Takes a start index and a length, not an end index. ("hello", 1, 3) becomes
                // substring(1, 4), which is "ell". A negative start, or begin+len past the
                // string's length, throws StringIndexOutOfBoundsException, which call does not
                // catch.
                int begin = (int) ((Long) getArgument(args, 1)).longValue();
                int len = (int) ((Long) getArgument(args, 2)).longValue();
                String result = src.substring(begin, begin + len);
                ret = result;
            }
            else if (functionName.equalsIgnoreCase(STRING_TRIM))
            {
                String src = (String) getArgument(args, 0);
                ret = src.trim();
            }
            else if (functionName.equalsIgnoreCase(STRING_IS_NUMBER))
            {
                ret = isNumberString(args);
            }
            else if (functionName.equalsIgnoreCase(STRING_CONVERT_TO_NUMBER))
            {
                // Unlike isNumberString, a bad string is not caught: "abc" makes parseLong throw
                // NumberFormatException out of call. A script can check with String.isNumberString
                // first.
                String src = (String) getArgument(args, 0);
                long l = Long.parseLong(src);
                ret = new Long(l);
            }
            // ShareData
            else if (functionName.equalsIgnoreCase(SHARE_DATA_SAVE))
            {
                // The ShareData functions use the transient entries of the context DataCache. Only
                // a DataBuffer can be saved; any other value type fails the cast with
                // ClassCastException before the null checks run.
                DataCache dataCache = scriptHost.getContext();
                String key = (String) getArgument(args, 0);
                DataBuffer data = (DataBuffer) getArgument(args, 1);
                if (dataCache == null || key == null || data == null)
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    dataCache.putTransient(key, data);
                    ret = TRUE_VALUE;
                }

            }
            else if (functionName.equalsIgnoreCase(SHARE_DATA_CLEAR))
            {
                scriptHost.getContext().clearTransient();
                ret = TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(SHARE_DATA_DELETE))
            {
                DataCache dataCache = scriptHost.getContext();
                String key = (String) getArgument(args, 0);
                if (dataCache == null || key == null)
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    dataCache.removeTransient(key);
                    ret = TRUE_VALUE;
                }

            }
            else if (functionName.equalsIgnoreCase(SHARE_DATA_GET))
            {
                DataCache dataCache = scriptHost.getContext();
                String key = (String) getArgument(args, 0);
                if (dataCache == null || key == null)
                {
                    value = null;
                }
                else
                {
                    // A missing context, a missing key and an empty entry all come back to the
                    // script as NULL_VALUE.
                    value = dataCache.getTransient(key);
                }
                if (value == null)
                {
                    value = ScriptHost.NULL_VALUE;
                }
                ret = value;
            }
        }
        // MenuItem
        else if (functionName.startsWith(MENU_ITEM_PREFIX))
        {
            if (functionName.equals(MENU_ITEM_SET_ACTION_ITEM_VALID))
            {
                // Finds the component in the page's namedElements table, whose values are
                // BrowserSession objects. The step at index item is set to checked only when
                // isValid is exactly 1; 0, 2 or -1 all clear it. An unknown name leaves ret at its
                // starting 0.
                Page gui = scriptHost.getUi();
                Object componentName = getArgument(args, 0);
                Object item = getArgument(args, 1);
                Object isValid = getArgument(args, 2);

                // These type tests replace bare casts, so a wrong argument type returns 0 instead
                // of throwing ClassCastException.
                if (!(componentName instanceof String && item instanceof Long && isValid instanceof Long))
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    String name = (String) componentName;
                    Long it = (Long) item;
                    Long value1 = (Long) isValid;
                    Hashtable namedElements = gui.namedElements;
                    if (namedElements != null && namedElements.containsKey(name))
                    {
                        BrowserSession browserSession = (BrowserSession) namedElements.get(name);
                        browserSession.setStepChecked((int) it.longValue(), (value1.longValue() == 1) ? true : false);
                        ret = TRUE_VALUE;
                    }
                }

            }
            else if (functionName.equals(MENU_ITEM_SET_BEAN))
            {
                Page gui = scriptHost.getUi();
                Object componentName = getArgument(args, 0);
                Object attributeName = getArgument(args, 1);
                // The attribute is read with elementAt so a script null is allowed. NULL_VALUE
                // removes the history entry named attrName. Any other value must be a DataBuffer,
                // which is wrapped in a NamedData under that name and added to the session.
                Object attribute = args.elementAt(2);

                if (!(componentName instanceof String && attributeName instanceof String))
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    String name = (String) componentName;
                    String attrName = (String) attributeName;
                    Hashtable namedElements = gui.namedElements;
                    if (namedElements == null || !namedElements.containsKey(name))
                    {
                        ret = FALSE_VALUE;
                    }
                    else
                    {
                        BrowserSession browserSession = (BrowserSession) namedElements.get(name);
                        if (attribute == ScriptHost.NULL_VALUE)
                        {
                            // remove
                            browserSession.removeHistoryEntry(attrName);
                            ret = TRUE_VALUE;
                        }
                        else
                        {
                            // add
                            DataBuffer dataBuffer = (DataBuffer) attribute;
                            NamedData namedData = new NamedData();
                            namedData.key = attrName;
                            namedData.value = dataBuffer;
                            browserSession.addHistoryEntry(namedData);
                            ret = TRUE_VALUE;
                        }
                    }
                }
            }
            else if (functionName.equalsIgnoreCase(MENU_ITEM_SET_ATTRIBUTE))
            {
                Page gui = scriptHost.getUi();
                Object componentName = getArgument(args, 0);
                Object attributeName = getArgument(args, 1);
                Object attribute = getArgument(args, 2);

                // Only the attribute "url", in any letter case, is handled. It replaces the
                // session's URL and resets its delay to 0. Any other attribute name returns 0 and
                // leaves the session unchanged.
                if (!(componentName instanceof String && attributeName instanceof String && attribute instanceof String))
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    String name = (String) componentName;
                    String attrName = (String) attributeName;
                    String attr = (String) attribute;
                    Hashtable namedElements = gui.namedElements;
                    if (namedElements == null || !namedElements.containsKey(name))
                    {
                        ret = FALSE_VALUE;
                    }
                    else
                    {
                        BrowserSession browserSession = (BrowserSession) namedElements.get(name);
                        if (attrName.equalsIgnoreCase("url"))
                        {
                            browserSession.setUrl(attr);
                            browserSession.setDelay(0);
                            ret = TRUE_VALUE;
                        }
                        else
                        {
                            ret = FALSE_VALUE;
                        }
                    }
                }
            }
            else if (functionName.equalsIgnoreCase(MENU_ITEM_SET_PROGRESS_TITLE))
            {
                Page gui = scriptHost.getUi();
                Object componentName = getArgument(args, 0);
                Object title = getArgument(args, 1);

                if (!(componentName instanceof String && title instanceof String))
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    String name = (String) componentName;
                    String titl = (String) title;
                    Hashtable namedElements = gui.namedElements;
                    if (namedElements == null || !namedElements.containsKey(name))
                    {
                        ret = FALSE_VALUE;
                    }
                    else
                    {
                        BrowserSession browserSession = (BrowserSession) namedElements.get(name);
                        // The title is written straight into the session's public detail field, so
                        // nothing else is triggered by this assignment.
                        browserSession.detail = titl;
                        ret = TRUE_VALUE;
                    }
                }
            }
            else if (functionName.equalsIgnoreCase(MENU_ITEM_SET_ITEM_VALID))
            {
                Page gui = scriptHost.getUi();
                Object componentName = getArgument(args, 0);
                Object row = getArgument(args, 1);
                Object enabled = getArgument(args, 2);

                if (!(componentName instanceof String && row instanceof Long && enabled instanceof Long))
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    String name = (String) componentName;
                    int r = (int) ((Long) row).longValue();
                    int e = (int) ((Long) enabled).longValue();
                    // Unlike the BrowserSession functions above, this branch finds the component
                    // with getComponent. It joins row and flag with PARAM_SEPARATOR into one
                    // string property, so row 3 with enabled 1 becomes "3$1".
                    Widget menuRef = gui.getComponent(name);
                    if (menuRef != null)
                    {
                        menuRef.setProperty(Widget.KEY_MENUREF_VALID, r + PARAM_SEPARATOR + e);
                        ret = TRUE_VALUE;
                    }
                    else
                    {
                        ret = FALSE_VALUE;
                    }
                }
            }
            else if (functionName.equalsIgnoreCase(MENU_ITEM_SET_ITEM_TEXT))
            {
                Page gui = scriptHost.getUi();
                Object componentName = getArgument(args, 0);
                Object row = getArgument(args, 1);
                Object content = getArgument(args, 2);

                if (!(componentName instanceof String && row instanceof Long && content instanceof String))
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    String name = (String) componentName;
                    int r = (int) ((Long) row).longValue();
                    String s = (String) content;
                    Widget menuRef = gui.getComponent(name);
                    if (menuRef != null)
                    {
                        // Uses the same row-first encoding for text: row 2 with "Save" becomes
                        // "2$Save" under KEY_MENUREF_TEXT.
                        menuRef.setProperty(Widget.KEY_MENUREF_TEXT, r + PARAM_SEPARATOR + s);
                        ret = TRUE_VALUE;
                    }
                    else
                    {
                        ret = FALSE_VALUE;
                    }
                }
            }
            else if (functionName.equals(MENU_ITEM_COMMIT_SET_ITEM_VALID))
            {
                Page gui = scriptHost.getUi();
                Object componentName = getArgument(args, 0);

                if (!(componentName instanceof String))
                {
                    ret = FALSE_VALUE;
                }
                else
                {
                    String name = (String) componentName;

                    // Runs the named widget's onActivate. An unknown component name gives 0, and
                    // no other widget state is touched here.
                    Widget widget = gui.getComponent(name);
                    if (widget != null)
                    {
                        widget.onActivate();
                        ret = TRUE_VALUE;
                    }
                    else
                    {
                        ret = FALSE_VALUE;
                    }
                }
            }
        }
        // TxNode, Time, TxRequest and TempCache
        else if (functionName.startsWith(TX_NODE_PREFIX))
        {
            if (functionName.equals(TX_NODE_ADD_VALUE))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);
                Long p2 = (Long) getArgument(args, 1);

                // writeLong adds the long to the node. TxNode.valueAt reads longs back by index,
                // and TxNode.getValueSize reports how many there are.
                p1.writeLong(p2.longValue());
                ret = TRUE_VALUE;
            }
            else if (functionName.equals(TX_NODE_ADD_MSG))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);
                String p2 = (String) getArgument(args, 1);
                p1.writeString(p2);
                ret = TRUE_VALUE;
            }
            else if (functionName.equals(TX_NODE_ADD_CHILD))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);
                DataBuffer p2 = (DataBuffer) getArgument(args, 1);

                // The child buffer is attached to the parent as given. It can later be fetched
                // with TxNode.childAt and counted with TxNode.getChildSize.
                p1.appendChild(p2);
                ret = TRUE_VALUE;
            }
            else if (functionName.equals(TX_NODE_VALUE_AT))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);
                Long p2 = (Long) getArgument(args, 1);

                // The Long index is narrowed to int before readLong, and the long read back is
                // boxed as a Long for the script.
                ret = new Long(p1.readLong((int) p2.longValue()));
            }
            else if (functionName.equals(TX_NODE_MSG_AT))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);
                Long p2 = (Long) getArgument(args, 1);

                // A null string at that index becomes NULL_VALUE, so a script can test the result
                // with isNull.
                value = p1.readString((int) p2.longValue());
                if (value == null)
                {
                    value = ScriptHost.NULL_VALUE;
                }
                ret = value;
            }
            else if (functionName.equals(TX_NODE_CHILD_AT))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);
                Long p2 = (Long) getArgument(args, 1);
                // The guard uses getChildCount, the same count getChildSize reports. An empty node
                // gives NULL_VALUE rather than calling getChild.
                if (p1 == null || p1.getChildCount() <= 0)
                {
                    ret = ScriptHost.NULL_VALUE;
                }
                else
                {
                    ret = p1.getChild((int) p2.longValue());
                }
            }
            else if (functionName.equals(TX_NODE_GET_VALUE_SIZE))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);

                // The three size functions report longCount, getStringCount and getChildCount, in
                // that order.
                ret = new Long(p1.longCount());
            }
            else if (functionName.equals(TX_NODE_GET_STRING_SIZE))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);

                ret = new Long(p1.getStringCount());
            }
            else if (functionName.equals(TX_NODE_GET_CHILD_SIZE))
            {
                DataBuffer p1 = (DataBuffer) getArgument(args, 0);
                ret = new Long(p1.getChildCount());
            }
            // Time
            else if (functionName.equalsIgnoreCase(TIME_GET))
            {
                // Wall-clock time in milliseconds since the epoch, as a Long, so it can be used in
                // script arithmetic directly.
                long timestamp = System.currentTimeMillis();
                ret = new Long(timestamp);
            }
            // TxRequest
            else if (functionName.equalsIgnoreCase(TX_REQUEST_OPEN))
            {
                // The TxRequest functions only store values on the request object passed as the
                // first argument. The request is handed on only when TxRequest.send calls send()
                // on it.
                TxRequest p1 = (TxRequest) getArgument(args, 0);
                p1.url = (String) getArgument(args, 1);
                ret = TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(TX_REQUEST_ON_STATE_CHANGE))
            {
                TxRequest p1 = (TxRequest) getArgument(args, 0);
                p1.stateChangeHandler = (String) getArgument(args, 1);
                ret = TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(TX_REQUEST_SET_REQUEST_DATA))
            {
                TxRequest p1 = (TxRequest) getArgument(args, 0);
                p1.requestData = (DataBuffer) getArgument(args, 1);
                ret = TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(TX_REQUEST_SET_PROGRESS_TITLE))
            {
                TxRequest p1 = (TxRequest) getArgument(args, 0);
                String p2 = (String) getArgument(args, 1);
                // The message and the show flag are optional. With two arguments only
                // progressTitle changes; a third sets progressMessage; a fourth sets the flag true
                // only for a Long of value 1, and false for 0, 2 or a String.
                if (args.size() > 2)
                {
                    p1.progressMessage = (String) getArgument(args, 2);
                }
                if (args.size() > 3)
                {
                    Object showProcessBox = getArgument(args, 3);
                    if (showProcessBox instanceof Long && showProcessBox.equals(TRUE_VALUE))
                    {
                        p1.setShowProgress(true);
                    }
                    else
                    {
                        p1.setShowProgress(false);
                    }
                }
                // The title is assigned after the optional parts, so if getArgument throws on the
                // third or fourth argument, the title keeps its old value.
                p1.progressTitle = p2;
                ret = TRUE_VALUE;
            }
            else if (functionName.equalsIgnoreCase(TX_REQUEST_SEND))
            {
                TxRequest p1 = (TxRequest) getArgument(args, 0);
                p1.send();
                ret = TRUE_VALUE;
            }
            // TempCache
            else if (functionName.equalsIgnoreCase(TEMP_CACHE_SAVE_STRING))
            {
                // The TempCache string and int functions share one set of helpers and one store,
                // the engine cache. A value saved by TempCache.saveInt("n", 5) is therefore
                // returned by TempCache.getString("n", "x") as the Long 5.
                ret = saveToMap(args, scriptHost.getEngine());
            }
            else if (functionName.equalsIgnoreCase(TEMP_CACHE_GET_STRING))
            {
                ret = getFromMap(args, scriptHost.getEngine());
            }
            else if (functionName.equalsIgnoreCase(TEMP_CACHE_DELETE_STRING))
            {
                ret = removeFromMap(args, scriptHost.getEngine());
            }
            else if (functionName.equalsIgnoreCase(TEMP_CACHE_SAVE_INT))
            {
                ret = saveToMap(args, scriptHost.getEngine());
            }
            else if (functionName.equalsIgnoreCase(TEMP_CACHE_GET_INT))
            {
                ret = getFromMap(args, scriptHost.getEngine());
            }
            else if (functionName.equalsIgnoreCase(TEMP_CACHE_DELETE_INT))
            {
                ret = removeFromMap(args, scriptHost.getEngine());
            }
        }
        // ParameterSet and Page
        else if (functionName.startsWith(PARAMETER_PREFIX))
        {
            if (functionName.equals(PARAMETER_SET_GET_PARAM))
            {
                // Looks up a host variable by name and returns it as a DataBuffer. A missing table
                // or entry gives NULL_VALUE, and a stored value of another type fails the cast.
                Hashtable shareVars = scriptHost.getVariables();
                if (shareVars == null)
                    return ScriptHost.NULL_VALUE;
                Object resource = getArgument(args, 0);
                DataBuffer output = (DataBuffer) shareVars.get((String)resource);
                if (output == null)
                {
                    return ScriptHost.NULL_VALUE;
                }
                return output;
            
            }
            // Page
            else if (functionName.equals(PAGE_SET_CONTROL_PROPERTY))
            {
                // Page.setControlProperty and Page.setComponentAttribute behave identically; both
                // go through setPageProperty.
                ret = setPageProperty(args, scriptHost.getUi());
            }
            else if (functionName.equals(PAGE_SET_COMPONENT_ATTRIBUTE))
            {
                ret = setPageProperty(args, scriptHost.getUi());
            }
            else if (functionName.equals(PAGE_GET_CONTROL_PROPERTY))
            {
                Page page = scriptHost.getUi();
                if (page == null)
                {
                    // A missing page or missing widget yields a Java null, not NULL_VALUE. A found
                    // widget's property is returned without any Integer-to-Long conversion.
                    ret = null;
                }
                else
                {
                    String componentName = (String) getArgument(args, 0);
                    String propertyName = (String) getArgument(args, 1);
                    Widget widget = page.getComponent(componentName);
                    if (widget == null)
                    {
                        ret = null;
                    }
                    else
                    {
                        ret = widget.getProperty(propertyName);
                    }
                }
            }
            else if (functionName.equals(PAGE_SET_BACKABLE))
            {
                Page page = scriptHost.getUi();
                Object arg = getArgument(args, 0);
                // The script flag sets the page's modal field. A Long equal to 1 gives true, and
                // anything else, including 2 or a String, gives false. This branch returns
                // NULL_VALUE rather than 1.
                if (arg instanceof Long && arg.equals(TRUE_VALUE))
                {
                    page.modal = true;
                }
                else
                {
                    page.modal = false;
                }
                ret = ScriptHost.NULL_VALUE;
            }
            else if (functionName.equals(PAGE_SET_HELP_MSG))
            {

                Page page = scriptHost.getUi();
                // Element 0 is read with elementAt so NULL_VALUE is allowed and clears
                // resourceName. A String sets resourceName, and any other type leaves it
                // unchanged. Results are ScriptHost.ONE and ScriptHost.ZERO, not TRUE_VALUE and
                // FALSE_VALUE.
                Object arg = args.elementAt(0);
                if (arg == ScriptHost.NULL_VALUE)
                {
                    page.resourceName = null;
                    ret = ScriptHost.ONE;
                }
                else if (arg instanceof String)
                {
                    page.resourceName = (String) arg;
                    ret = ScriptHost.ONE;
                }
                else
                {
                    ret = ScriptHost.ZERO;
                }
            }
        }
        else if (functionName.startsWith(CACHE_PREFIX))
        {
            if (functionName.equals(CACHE_SAVE_COOKIE))
            {
                DataCache dataCache = scriptHost.getContext();
                BrowserCore browserCore = scriptHost.getEngine();
                Object key = getArgument(args, 0);
                Object val = getArgument(args, 1);
                // Value types are tested in this order: a DataBuffer is stored as is, while a
                // JSONObject or JSONArray is turned into text with toString. That text becomes the
                // only string in a fresh buffer from the engine's data factory. ret becomes 1 only
                // when putEntry reports success.
                if (key instanceof String && val instanceof DataBuffer && dataCache != null)
                {
                    if (dataCache.putEntry((String) key, (DataBuffer) val))
                    {
                        ret = TRUE_VALUE;
                    }
                }
                else if (key instanceof String && val instanceof JSONObject && dataCache != null)
                {

                    String value1 = ((JSONObject) val).toString();
                    // The engine is used only to reach its data factory. A key that is not a
                    // String, a missing context or any other value type falls to the final branch
                    // and gives 0.
                    DataBuffer dataBuffer = browserCore.getDataFactory().getBuffer();
                    dataBuffer.writeString(value1);
                    if (dataCache.putEntry((String) key, dataBuffer))
                    {
                        ret = TRUE_VALUE;
                    }
                }
                else if (key instanceof String && val instanceof JSONArray && dataCache != null)
                {

                    String value1 = ((JSONArray) val).toString();
                    DataBuffer dataBuffer = browserCore.getDataFactory().getBuffer();
                    dataBuffer.writeString(value1);
                    if (dataCache.putEntry((String) key, dataBuffer))
                    {
                        ret = TRUE_VALUE;
                    }
                }
                else
                {
                    ret = FALSE_VALUE;
                }

            }
            else if (functionName.equals(CACHE_GET_COOKIE))
            {
                DataCache dataCache = scriptHost.getContext();
                Object key = getArgument(args, 0);
                if (key instanceof String && dataCache != null)
                {
                    // Returns the stored DataBuffer itself, so changes the script makes to it act
                    // on that buffer. A missing key or context gives NULL_VALUE.
                    value = dataCache.getStored((String) key);
                    if (value != null)
                    {
                        return value;
                    }
                }
                ret = ScriptHost.NULL_VALUE;
            }
            else if (functionName.equals(CACHE_GET_JSON_OBJECT_FROM_COOKIE))
            {
                DataCache dataCache = scriptHost.getContext();
                Object key = getArgument(args, 0);
                ret = ScriptHost.NULL_VALUE;
                if (key instanceof String && dataCache != null)
                {
                    DataBuffer dataValue = dataCache.getStored((String) key);
                    if (dataValue != null)
                    {
                        // Expects the JSON text to be the buffer's first string, the layout
                        // saveCookie writes for JSON values. A missing string gives NULL_VALUE.
                        // Text that is not a JSON object makes the JSONObject constructor throw
                        // JSONException out of call; the array branch below behaves the same way.
                        String strJson = dataValue.readString(0);
                        if (strJson != null)
                            ret = new JSONObject(strJson);
                    }
                }
            }
            else if (functionName.equals(CACHE_GET_JSON_ARRAY_FROM_COOKIE))
            {
                DataCache dataCache = scriptHost.getContext();
                Object key = getArgument(args, 0);
                ret = ScriptHost.NULL_VALUE;
                if (key instanceof String && dataCache != null)
                {
                    DataBuffer dataValue = dataCache.getStored((String) key);
                    if (dataValue != null)
                    {
                        String strJson = dataValue.readString(0);
                        if (strJson != null)
                            ret = new JSONArray(strJson);
                    }
                }
            }
            else if (functionName.equals(CACHE_CLEAR_COOKIE))
            {
                DataCache dataCache = scriptHost.getContext();
                if (dataCache != null)
                {
                    // Returns 0 only when the host has no context. Otherwise the DataCache's clear
                    // runs and the result is 1.
                    dataCache.clear();
                    ret = TRUE_VALUE;
                }
                else
                {
                    ret = FALSE_VALUE;
                }
            }
            else if (functionName.equals(CACHE_DELETE_COOKIE))
            {
                DataCache dataCache = scriptHost.getContext();
                Object key = getArgument(args, 0);
                if (key instanceof String)
                {
                    dataCache.removeEntry((String) key);
                    ret = TRUE_VALUE;
                }
                else
                {
                    ret = FALSE_VALUE;
                }
            }
            else if (functionName.equals(CACHE_SAVE_TO_TEMP_CACHE))
            {
                BrowserCore browserCore = scriptHost.getEngine();
                String key = (String) getArgument(args, 0);
                Object val = getArgument(args, 1);
                // Applies the saveToMap rules to the engine cache: a non-empty key and any value
                // other than NULL_VALUE are stored, otherwise the result is 0.
                if (key != null && key.length() > 0 && val != null)
                {
                    browserCore.getCache().put(key, val);
                    ret = TRUE_VALUE;
                }
                else
                {
                    ret = FALSE_VALUE;
                }

            }
            else if (functionName.equals(CACHE_SET_RESOURCES))
            {
                BrowserCore browserCore = scriptHost.getEngine();
                // Expects a DataBuffer with one or two child buffers. The first long of the first
                // child decides which loadCachedData parameter each child fills. A child marked
                // 1231 goes first and one marked 1999 goes second; the other parameter gets null
                // with one child, or the second child with two. Example: two children with child 0
                // marked 1999 call loadCachedData(child1, child0). Any other marker loads nothing
                // but still returns 1. Zero or more than two children return 0.
                DataBuffer res_group = (DataBuffer)getArgument(args, 0);
                if(res_group != null)
                {
                    int size = res_group.getChildCount();
                    if(size > 0 && size <= 2)
                    {
                        if(size == 1)
                        {
                            if(res_group.getChild(0).readLong(0) == 1231)
                            {
                                browserCore.loadCachedData(res_group.getChild(0), null);
                            }
                            else if(res_group.getChild(0).readLong(0) == 1999)
                            {
                                browserCore.loadCachedData((DataBuffer) null, res_group.getChild(0));
                            }
                        }
                        else if(size == 2)
                        {
                            if(res_group.getChild(0).readLong(0) == 1231)
                            {
                                browserCore.loadCachedData(res_group.getChild(0), res_group.getChild(1));
                            }
                            else if(res_group.getChild(0).readLong(0) == 1999)
                            {
                                browserCore.loadCachedData(res_group.getChild(1), res_group.getChild(0));
                            }
                        }
                        ret = TRUE_VALUE;
                    }
                    else
                    {
                        ret = FALSE_VALUE; 
                    }
                }
                else
                {
                    ret = FALSE_VALUE;
                }
            }
            else if (functionName.equals(CACHE_GET_FROM_TEMP_CACHE))
            {
                BrowserCore browserCore = scriptHost.getEngine();
                String key = (String) getArgument(args, 0);
                if (key != null && key.length() > 0)
                {
                    // Each of these getters filters by type. This one returns only a DataBuffer,
                    // and the next two return only a JSONObject or a JSONArray. A String saved by
                    // TempCache.saveString therefore comes back here as NULL_VALUE.
                    Object val = browserCore.getCache().get(key);
                    if (val != null && val instanceof DataBuffer)
                        ret = val;
                    else
                        ret = ScriptHost.NULL_VALUE;
                }
                else
                {
                    ret = ScriptHost.NULL_VALUE;
                }

            }
            else if (functionName.equals(CACHE_GET_JSON_OBJECT_FROM_TEMP_CACHE))
            {
                BrowserCore browserCore = scriptHost.getEngine();
                String key = (String) getArgument(args, 0);
                if (key != null && key.length() > 0)
                {
                    Object val = browserCore.getCache().get(key);
                    if (val != null && val instanceof JSONObject)
                        ret = val;
                    else
                        ret = ScriptHost.NULL_VALUE;
                }
                else
                {
                    ret = ScriptHost.NULL_VALUE;
                }

            }
            else if (functionName.equals(CACHE_GET_JSON_ARRAY_FROM_TEMP_CACHE))
            {
                BrowserCore browserCore = scriptHost.getEngine();
                String key = (String) getArgument(args, 0);

                if (key != null && key.length() > 0)
                {
                    Object val = browserCore.getCache().get(key);
                    if (val != null && val instanceof JSONArray)
                        ret = val;
                    else
                        ret = ScriptHost.NULL_VALUE;
                }
                else
                {
                    ret = ScriptHost.NULL_VALUE;
                }
            }
            else if (functionName.equals(CACHE_CLEAR_TEMP_CACHE))
            {
                BrowserCore browserCore = scriptHost.getEngine();
                // Empties the whole engine cache, including values saved through the TempCache
                // functions, because both use getCache.
                browserCore.getCache().clear();
                ret = TRUE_VALUE;
            }
            else if (functionName.equals(CACHE_DELETE_FROM_TEMP_CACHE))
            {
                BrowserCore browserCore = scriptHost.getEngine();
                String key = (String) getArgument(args, 0);

                if (key != null && key.length() > 0)
                {
                    browserCore.getCache().remove(key);
                    ret = TRUE_VALUE;
                }
                else
                {
                    ret = FALSE_VALUE;
                }

            }
            else if (functionName.equals(CACHE_REMOVE_PAGE_BY_GROUP_ID))
            {
                DataCache dataCache = scriptHost.getContext();
                String groupid = (String) getArgument(args, 0);
                if (groupid != null && groupid.length() > 0)
                {
                    // Hands the group id to the context DataCache's removeByGroup. A null or empty
                    // id returns 0 and nothing is removed.
                    dataCache.removeByGroup(groupid);
                    ret = TRUE_VALUE;
                }
                else
                {
                    ret = FALSE_VALUE;
                }
            }
            else if (functionName.equals(CACHE_SAVE_STRING))
            {
                // The string and int variants share saveToCache and getFromCache, and neither
                // checks the value's type, so a value saved by either name can be read back by
                // either getter.
                ret = saveToCache(args, scriptHost.getContext());
            }
            else if (functionName.equals(CACHE_GET_STRING))
            {
                ret = getFromCache(args, scriptHost.getContext());
            }
            else if (functionName.equals(CACHE_DELETE_STRING))
            {
                ret = removeFromCache(args, scriptHost.getContext());
            }
            else if (functionName.equals(CACHE_SAVE_INT))
            {
                ret = saveToCache(args, scriptHost.getContext());

            }
            else if (functionName.equals(CACHE_GET_INT))
            {
                ret = getFromCache(args, scriptHost.getContext());

            }
            else if (functionName.equals(CACHE_DELETE_INT))
            {
                ret = removeFromCache(args, scriptHost.getContext());
            }
        }
        // JSON
        else if (functionName.startsWith(JSON_PREFIX))
        {
            if (functionName.equals(JSON_OBJECT_TO_STRING))
            {
                JSONObject jsonObj = (JSONObject) getArgument(args, 0);
                ret = jsonObj.toString();
            }
            else if (functionName.equals(JSON_OBJECT_FROM_STRING))
            {
                String p1 = (String) getArgument(args, 0);
                // Parses the text into a new JSONObject. Malformed text makes the constructor
                // throw JSONException, which call declares and does not catch.
                ret = new JSONObject(p1);
            }
            else if (functionName.equals(JSON_OBJECT_PUT))
            {
                JSONObject jsonObj = (JSONObject) getArgument(args, 0);
                String key = (String) getArgument(args, 1);
                Object val = args.elementAt(2);
                // A script null is turned into Java null before put, so the NULL_VALUE marker
                // itself is never stored in the object.
                if (val == (ScriptHost.NULL_VALUE))
                {
                    val = null;
                }
                jsonObj.put(key, val);
                ret = TRUE_VALUE;
            }
            else if (functionName.equals(JSON_OBJECT_GET))
            {

                JSONObject jsonObj = (JSONObject) getArgument(args, 0);

                String key = (String) getArgument(args, 1);

                // opt returns null for a missing key, which becomes NULL_VALUE. Integer values are
                // widened to Long because scripts handle numbers as Long: for {"a":5} the key "a"
                // yields Long 5, while strings and nested objects come back unchanged.
                value = jsonObj.opt(key);
                if (value == null)
                {
                    value = ScriptHost.NULL_VALUE;
                }
                if (value instanceof Integer)
                {
                    value = new Long(((Integer) value).intValue());
                }
                ret = value;

            }
            else if (functionName.equals(JSON_OBJECT_GET_INT))
            {
                // getJsonInt already maps errors to NULL_VALUE, so a missing key gives NULL_VALUE
                // here rather than an exception. Only an Integer result is widened.
                value = getJsonInt(args);
                if (value instanceof Integer)
                {
                    value = new Long(((Integer) value).intValue());
                }
                ret = value;
            }
            else if (functionName.equals(JSON_OBJECT_GET_STRING))
            {
                JSONObject jsonObj = (JSONObject) getArgument(args, 0);
                String key = (String) getArgument(args, 1);

                // No exception is caught in this branch, so a JSONException raised by getString
                // passes out of call.
                value = jsonObj.getString(key);

                if (value == null)
                {
                    value = ScriptHost.NULL_VALUE;
                }
                ret = value;
            }
            else if (functionName.equals(JSON_OBJECT_HAS))
            {
                JSONObject jsonObj = (JSONObject) getArgument(args, 0);
                String key = (String) getArgument(args, 1);
                // has only tests for the key's presence, so the result is 1 or 0 and the stored
                // value is never read.
                boolean b = jsonObj.has(key);
                if (b)
                {
                    ret = TRUE_VALUE;
                }
                else
                {
                    ret = FALSE_VALUE;
                }
            }
            else if (functionName.equals(JSON_ARRAY_TO_STRING))
            {
                JSONArray jsonObj = (JSONArray) getArgument(args, 0);
                ret = jsonObj.toString();
            }
            else if (functionName.equals(JSON_ARRAY_FROM_STRING))
            {
                String p1 = (String) getArgument(args, 0);
                ret = new JSONArray(p1);
            }
            else if (functionName.equals(JSON_ARRAY_PUT))
            {
                JSONArray jsonObj = (JSONArray) getArgument(args, 0);
                Object val = getArgument(args, 1);

                // The element goes through getArgument, so a script null cannot be appended here,
                // while JSONObject.put accepts one.
                jsonObj.put(val);
                ret = TRUE_VALUE;
            }
            else if (functionName.equals(JSON_ARRAY_PUT_AT))
            {
                JSONArray arrayJson = (JSONArray) getArgument(args, 0);
                Long index = (Long) getArgument(args, 1);
                Object val = getArgument(args, 2);

                // The Long index is narrowed to int before put, and the value goes through
                // getArgument, so it may not be NULL_VALUE.
                arrayJson.put((int) index.longValue(), val);

                ret = TRUE_VALUE;
            }
            else if (functionName.equals(JSON_ARRAY_GET))
            {
                JSONArray arrayJson = (JSONArray) getArgument(args, 0);
                Long index = (Long) getArgument(args, 1);
                // Integer elements become Long; elements of other types come back as stored.
                value = arrayJson.get((int) index.longValue());
                if (value instanceof Integer)
                {
                    value = new Long(((Integer) value).intValue());
                }
                ret = value;

            }
            else if (functionName.equals(JSON_ARRAY_GET_INT))
            {
                JSONArray arrayJson = (JSONArray) getArgument(args, 0);
                Long index = (Long) getArgument(args, 1);
                // The int read by getInt is boxed as an Integer and then widened, so the script
                // always receives a Long.
                value = new Integer(arrayJson.getInt((int) index.longValue()));
                if (value instanceof Integer)
                {
                    value = new Long(((Integer) value).intValue());
                }
                ret = value;
            }
            else if (functionName.equals(JSON_ARRAY_GET_STRING))
            {
                JSONArray arrayJson = (JSONArray) getArgument(args, 0);
                Long index = (Long) getArgument(args, 1);
                // Uses toString on whatever element is stored, so the number 5 gives "5" and a
                // nested array gives its JSON text.
                String p2 = arrayJson.get((int) index.longValue()).toString();
                ret = p2;
            }
            else if (functionName.equals(JSON_ARRAY_LENGTH))
            {
                JSONArray arrayJson = (JSONArray) getArgument(args, 0);
                value = new Long(arrayJson.length());
                ret = value;
            }
        }
        // Misc
        else if(functionName.equals(IS_NULL))
        {
            // Reads the element directly because getArgument would throw on exactly the value
            // being tested. Any other value, including a Java null element, gives 0.
            if(args.elementAt(0) == ScriptHost.NULL_VALUE)
            {
                ret = TRUE_VALUE;
            }
            else
            {
                ret = FALSE_VALUE;
            }
        }
        // No function!
        else
        {
            // Names that start with none of the known prefixes, and are neither println nor
            // isNull, land here and report 0 without an error.
            ret = FALSE_VALUE;
        }
        return ret;
    }

    protected Object showAlert(Vector args, BrowserView environment) throws ScriptException
    {
        // Shows only the message, in openPage's text position. Every other position is null, or 0
        // for the int one. A NULL_VALUE message throws ScriptException before anything opens.
        String message = (String) getArgument(args, 0);
        environment.openPage(null, message, null, null, 0, null, null);
        return TRUE_VALUE;

    }

    // to set component attribute or control property.
    protected Object setPageProperty(Vector args, Page gui) throws ScriptException
    {
        // Returns Java null when there is no page, 1 when the named widget exists and has been
        // given the property, and 0 when no widget has that name. The value arg2 comes through
        // getArgument, so a script null cannot be set as a property.
        Object value = null;
        if (gui == null)
        {
            value = null;
        }
        else
        {
            String componentName = (String) getArgument(args, 0);
            String propertyName = (String) getArgument(args, 1);
            Object arg2 = getArgument(args, 2);
            Widget widget = gui.getComponent(componentName);
            if (widget != null)
            {
                widget.setProperty(propertyName, arg2);
                value = TRUE_VALUE;
            }
            else
            {
                value = FALSE_VALUE;
            }
        }
        return value;
    }
}
