package com.fenvovel.module.map;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.ui.uilite.UiFactory;

public abstract class AbstractMapUiFlow extends UiFlow implements MapFlowConstants
{
    ///////////////////////////////////////////////////////////////////////////
    // members
    ///////////////////////////////////////////////////////////////////////////

    protected UiFactory uiList;

    ///////////////////////////////////////////////////////////////////////////
    // constructor
    ///////////////////////////////////////////////////////////////////////////

    public AbstractMapUiFlow(AudioHost context, Toolkit factory)
    {
        super(context, factory);
        // The factory must be a UiFactory, or construction throws ClassCastException.
        uiList = (UiFactory) factory;
    }

    ///////////////////////////////////////////////////////////////////////////
    // abstracts
    ///////////////////////////////////////////////////////////////////////////

    protected abstract Container createContainer();

    protected abstract UiComponent[] createComponents();

    ///////////////////////////////////////////////////////////////////////////
    // implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean acceptEvent(InputEvent e)
    {
        return false;
    }

    @Override
    protected final String getString(int i)
    {
        return audioSession.getResourceCacheBase().getString(i);
    }

    /**
     * Each call asks the subclass for a new container and a new component array. The container is
     * set as the border; the items, the page's menu, are placed from index 0 of the page (the menu
     * key reads the focused component and its parents up to the page), and the title goes into
     * slot 2.
     */
    public Model buildPage(int widget)
    {
        Model page = uiList.createCheckWidget(widget, true);
        page.setListener(this);
        Container container = createContainer();
        page.getCurrent().setBorderStyle((Component) container);
        page.getCurrent().setItems(createComponents(), 0);
        UiComponent title = createWidget(3, "", 2, 2);
        page.getCurrent().setItem(title, 2);
        return page;
    }

}
