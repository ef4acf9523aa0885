package com.fenvovel.module.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.android.inner.InnerEditBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a search page the user types into the search box (a page's input element of the search kind:
 * SearchBox) and the places that the servers suggest for the words typed (AutoSuggestList) drop down
 * under it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest
{
    @Test
    public void typingShowsTheServersSuggestions() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	assertNotNull("search page not shown: " + MenuDriver.texts(activity), MenuDriver.tapUntil(activity, "Search", "Search places"));
	View box = box(activity.getWindow().getDecorView());
	assertNotNull("no search box: " + MenuDriver.texts(activity), box);
	// as a touch does: the box takes the focus (the activity's focus is the window's)
	assertTrue(box.requestFocus());
	shadowOf(activity).setCurrentFocus(box);
	((TextView) box).append("Harbor");
	List<String> shown = new ArrayList<String>();
	for (long end = System.currentTimeMillis() + 20000; !shown.contains("HARBOR PLAZA") && System.currentTimeMillis() < end; )
	{
	    MenuDriver.idle(100);
	    PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
	    shown.clear();
	    if (popup != null && popup.isShowing())
	    {
		collect(popup.getContentView(), shown);
	    }
	}
	assertTrue("suggestions shown: " + shown, shown.contains("HARBOR PLAZA") && shown.contains("HARBOR STATION"));
	// the box (in its SearchPopupView) is laid out as wide as the screen that the page request names
	assertEquals(activity.getWindow().getDecorView().getWidth(), ((View) box.getParent()).getWidth());

	// a pick takes the row's text and closes the list, which its text change does not open again
	MenuDriver.idle(1500);
	PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
	row(popup.getContentView(), "HARBOR PLAZA").performClick();
	MenuDriver.idle(3000);
	assertEquals("HARBOR PLAZA", ((TextView) box).getText().toString());
	assertFalse("the list stays open", shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** A menu or list row whose marked-up text has the less-than and greater-than entities shows those characters (TextPageLoader.wrapText). */
    @Test
    public void markedUpTextShowsEntitiesAsCharacters()
    {
	java.util.Vector rows = com.fenvovel.browsercore.framework.TextPageLoader.wrapText("A &lt; <bold>B</bold> &gt; C", -1,
		new com.fenvovel.ui.uilite.TypefaceMetrics(null), null);
	StringBuilder shown = new StringBuilder();
	for (Object token : ((com.fenvovel.ui.uilite.text.RichText) rows.elementAt(0)).tokens)
	{
	    shown.append(((com.fenvovel.ui.uilite.text.TextToken) token).text);
	}
	assertEquals("A < B > C", shown.toString());
    }

    private static View row(View v, String text)
    {
	if (text.equals(String.valueOf(MenuDriver.textOf(v))))
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = row(((ViewGroup) v).getChildAt(i), text);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    private static View box(View v)
    {
	if (v instanceof InnerEditBox)
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = box(((ViewGroup) v).getChildAt(i));
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    private static void collect(View v, List<String> texts)
    {
	CharSequence t = MenuDriver.textOf(v);
	if (t != null && t.length() > 0)
	{
	    texts.add(t.toString());
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    collect(((ViewGroup) v).getChildAt(i), texts);
	}
    }
}
