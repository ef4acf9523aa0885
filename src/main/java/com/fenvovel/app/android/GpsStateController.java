package com.fenvovel.app.android;

import com.fenvovel.app.AppHolder;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.ListView2;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.ui.uilite.BaseActivity;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.UiWidgetFactory;

public final class GpsStateController extends AppHolder implements EventFilter {
    public BaseActivity display;

    protected GpsStateController() {
    }

    public static GpsStateController getController() {
        if (instance == null) {
            instance = new GpsStateController();
        }
        return (GpsStateController)instance;
    }

    @Override
    public final boolean accept(InputEvent event) {
        ListView2 item = event.getHandler();
        if (item == null)
            item = display.getScreen();
        Model model = item instanceof Model ? (Model) item : null;
        if (event.getType() == 2 && event.getCount() == -7) {
            if (model != null) {
                model.removeView(model.getView());
            }

            synchronized (this) {
                notifyAll();
            }
        } else if (event.getType() == 1) {
            if (model != null) {
                model.removeView(model.getView());
            }

            synchronized (this) {
                notifyAll();
            }
        } else if (event.getType() == 3) {
            synchronized (this) {
                notifyAll();
            }
        }
        return true;
    }

    @Override
    public final boolean isEnabled(boolean prompt) {
        byte defaultOption = getNetworkStatus();

        if (defaultOption != -1 && defaultOption != 3) {
            if (prompt) {
                boolean autoOff = defaultOption == 4;
                int caption = defaultOption == 0 ? 24027 : (defaultOption == 4 ? 24028 : (defaultOption == 2 ? 24029 : (defaultOption == 1 ? 24032 : (defaultOption == 3 ? 24030 : 24026))));

                ResourceStore resource = BaseApplication.getInstance().getResourceStore();
                MenuItemBox box = UiWidgetFactory.getInstance().createTitledItem(resource.getString(caption), 0, 7, -1, this);
                box.setSelectedIndex(3);

                Focusable view = null;
                if (this.display.getScreen() instanceof Model) {
                    Model model = (Model) this.display.getScreen();
                    view = model.getView();
                    model.addView(box.getMenuModel());
                }

                synchronized (this) {
                    try {
                        wait(5000);
                    } catch (InterruptedException e) {
                    }
                }

                if (autoOff && view != null) {
                    view.getContainer().showView(view);
                }
            }

            if (defaultOption != 4) {
                BaseApplication.getInstance().getExitController().pause(true, null);
            }
        }

        return defaultOption == -1 || defaultOption == 4;
    }

    @Override
    public final byte getNetworkStatus() {
        byte result = -1;
        if (BaseApplication.getInstance().getHandset().isAirplaneModeOn()) {
            if (!BaseApplication.getInstance().getHandset().isWifiConnected()) {
                result = 0;
            }
        } else if (!BaseApplication.getInstance().getHandset().isWifiConnected()) {
            if (BaseApplication.getInstance().getHandset().isOffline()) {
                result = 4;
            }
        }
        return result;
    }
}
