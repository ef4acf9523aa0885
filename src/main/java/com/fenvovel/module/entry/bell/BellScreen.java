/*
 * Supplies Bell-specific popups and key mapping on top of the Android entry view. State
 * -2147472627 shows a message box. State -2147472626 shows a two-option menu when the flow has
 * marked a missing profile. One input on -2147472627 is mapped to event 3, and everything else
 * goes to the parent.
 */
package com.fenvovel.module.entry.bell;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.entry.android.AndroidEntryView;
import com.fenvovel.ui.uilite.UiWidgetFactory;

/**
 * BellScreen.java
 */
public final class BellScreen extends AndroidEntryView
{

    public BellScreen(AudioHost audioSession, Toolkit screen)
    {
        super(audioSession, screen);
    }

    /**
     * Only the two states below get custom popups; every other id uses the parent's popup.
     */
    @Override
    public final Focusable findCachedView(int id)
    {
        Focusable focusable;
        switch (id)
        {

            // BellActionHandler schedules this state when it starts the carrier login.
            case -2147472627:

                focusable = UiWidgetFactory.getInstance()
                         .createMessageBox(-1, 27000, -1, 0, this).getFocusable();
                break;

            case -2147472626:

                // BellActionHandler sets noProfileKey when the profile reply has code 5 or an
                // empty value; without it the parent's popup for this id is used.
                if (context.isSet(noProfileKey))
                {

                    ResourceStore resGate = audioSession
                            .getResourceCacheBase();

                    String title = resGate
                            .getString(27001);
                    // These values equal the events that leave -2147472626 in BellModule: 1 goes
                    // to -2147472627 with action 19, and 10102 returns to state 5. The labels
                    // follow in the same order, resource 41 first and 3 second.
                    int options[] = new int[]
                        {
                                1,
                                10102,
                        };

                    String ok = resGate.getString(41);

                    String cancel = resGate.getString(3);

                    focusable = UiWidgetFactory.getInstance()
                             .createMenuWithOptions(title, options,
                                     new String[]{ok, cancel}, 3, this).create();

                }
                else
                {
                    focusable = super.findCachedView(id);

                }

                break;

            default:
                focusable = super.findCachedView(id);

                break;
        }
        return focusable;
    }

    /**
     * In state -2147472627, an input of type 2 with count -7 becomes result 3; any other input or
     * state uses the parent's mapping.
     */
    @Override
    public final int checkEvent(int value, InputEvent e)
    {
        int res;
        switch (value)
        {

            case -2147472627:

                if (e.getType() == 2 && e.getCount() == -7)
                {

                    res = 3;
                }
                else
                {
                    res = super.checkEvent(value, e);

                }
                break;

            default:
                res = super.checkEvent(value, e);
                break;
        }
        return res;
    }

}
