package com.fenvovel.module.address.editFav;

import static org.junit.Assert.assertNotNull;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.address.Address;
import com.fenvovel.module.addressbook.PlacesUi;
import com.fenvovel.ui.uilite.inner.TextFieldView;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J26 from the main menu: "Favorites" (redirect EditFavorites, a stop to add) opens the favorite editor
 * (AndroidEditFavPage, view 6002) with the name field; the user types a name and taps Save (5101), and
 * FavoriteEditor stores the place as a favorite stop under that name.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFromMenuTest
{
    @Test
    public void savedUnderTheTypedName() throws Exception
    {
	PlacesUi ui = PlacesUi.atMainMenu();
	ui.tap("Favorites");
	TextFieldView name = ui.await(TextFieldView.class, 30000);
	assertNotNull("no name field on the editor: " + ui.texts(), name);
	name.setText("Gym");
	ui.tapComponent(5101);

	Address saved = null;
	long end = System.currentTimeMillis() + 30000;
	while (saved == null && System.currentTimeMillis() < end)
	{
	    PlacesUi.idle();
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
	assertNotNull("no favorite \"Gym\" stored; screen: " + ui.texts(), saved);
    }
}
