package com.fenvovel.module.addressbook;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * The address book's own screen: the main screen of the address capture (AddressBookFlow states
 * -2147481644 and -2147481638, which AcFlow.onCode(1) leads to), shown over the page that asked
 * for an address. The user types an address and searches it, which hands the text back to the
 * page (200014 -> -2147481623: the title, no address), or opens the lists the address book's flows
 * offer: My Favorites (202001), Recent Places (202002) and the phone's contacts (202008), whose
 * picks go back to the page as well.
 */
public final class AddressBookScreen extends AcDefaultFlow {

    /** The address typed on the main screen. */
    private TextField input;

    public AddressBookScreen(final AudioHost audio, final Toolkit toolkit) {
        super(audio, toolkit);
    }

    @Override
    protected Focusable findCachedView(int cmd) {
        switch (cmd) {
        case -2147481644:
        case -2147481638: {
            UiFactory ui = (UiFactory) uiContainer;
            input = ui.createInputField(getString(13027) + "  ", "", 64, 0, "", 0);
            MenuItemBox box = ui.createMenuBox(0, null, this);
            box.addChild(input);
            int[] commands = {200014, 202001, 202002, 202008};
            int[] labels = {9033, 2008, 2009, 7197};
            for (int i = 0; i < commands.length; i++) {
                box.addItem(getString(labels[i]), uiContainer.createCommand(commands[i], getString(labels[i]), 7, 1));
            }
            return box.getMenuModel();
        }
        default:
            return null;
        }
    }

    @Override
    protected boolean acceptsAction(int state, int command) {
        // the search hands the typed address back as the title
        if (command == 200014 && input != null) {
            context.put(AcStates.selectedTitleKey, input.getInputText());
        }
        return true;
    }
}
