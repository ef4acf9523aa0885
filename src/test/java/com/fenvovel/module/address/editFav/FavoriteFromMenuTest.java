package com.fenvovel.module.address.editFav;

import static com.fenvovel.module.nav.MenuDriver.idle;
import static com.fenvovel.module.nav.MenuDriver.tap;
import static com.fenvovel.module.nav.MenuDriver.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.StateSet;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.module.addressbook.PlacesUi;
import com.fenvovel.module.nav.MenuDriver;
import com.fenvovel.ui.uilite.inner.StateDrawable;
import com.fenvovel.ui.uilite.inner.TextFieldView;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the main menu: "Favorites" (redirect EditFavorites, a stop to add) opens the favorite editor
 * (AndroidEditFavPage, view 6002) with the name field; an empty name is refused with its message; the user
 * types a name and taps Save (5101), FavoriteEditor stores the place as a favorite stop under that name, and
 * the editor, started by the page, returns to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFromMenuTest
{
    @Test
    public void savedUnderTheTypedName() throws Exception
    {
	Activity activity = MenuDriver.toMainMenu();
	tap(activity, "Favorites");
	TextFieldView name = PlacesUi.await(activity, TextFieldView.class, 30000);
	assertNotNull("no name field on the editor: " + texts(activity), name);
	name.setText("");
	PlacesUi.tapComponent(activity, 5101);
	assertNotNull("no message for an empty name: " + texts(activity), MenuDriver.await(activity, "Please enter a name"));
	while (MenuDriver.await(activity, "Please enter a name", 50) != null)
	{
	    idle(50);
	}
	name = PlacesUi.await(activity, TextFieldView.class, 30000);
	name.setText("Gym");
	PlacesUi.tapComponent(activity, 5101);

	Address saved = null;
	long end = System.currentTimeMillis() + 30000;
	while (saved == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	    Vector entries = BaseApplication.getInstance().getAddressStore().getEntries();
	    for (int i = 0; i < entries.size(); i++)
	    {
		Address a = (Address) entries.elementAt(i);
		if ("Gym".equals(a.getName()) && a.getType() == 1 && a.getStop() != null)
		{
		    saved = a;
		}
	    }
	}
	assertNotNull("no favorite \"Gym\" stored; screen: " + texts(activity), saved);
	assertNotNull("the editor did not return to the page: " + texts(activity), MenuDriver.await(activity, "Show Map"));
    }

    /**
     * The name field's background (normal, focused, pressed, each added for any state, as TextFieldView adds
     * them) keeps showing the focused one when the focused field gets another state.
     */
    @Test
    public void focusedFieldKeepsItsFocusedBackground()
    {
	StateDrawable background = new StateDrawable();
	background.addState(StateSet.WILD_CARD, new ColorDrawable(0xffffffff));
	background.addState(StateSet.WILD_CARD, new ColorDrawable(0xff0000ff));
	background.addState(StateSet.WILD_CARD, new ColorDrawable(0xff00ff00));
	background.setState(new int[] {android.R.attr.state_focused});
	background.setState(new int[] {android.R.attr.state_focused, android.R.attr.state_activated});
	assertSame("the focused field shows its normal background", background.getStateDrawable(1), background.getCurrent());
    }
}
