/*
 * Base flow for this module. The constructor passes its arguments to UiFlow, the three view hooks
 * return null, and the event and action checks defer to UiFlow. Subclasses get two helpers: one
 * tests whether an event's count is -2, the other follows focus down to the innermost component.
 */
package com.fenvovel.module.shareandmore;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;

public class ShareAndMoreFlow
extends UiFlow
implements BeginReadyFlow
{        
    public ShareAndMoreFlow(AudioHost handler, Toolkit builder)
    {
        super(handler, builder);
    }
    
    protected static boolean isErrorState(InputEvent e)
    {
        return (e.getCount() == -2);
    }

    /* walks down the focus chain to the innermost focused component */
    protected final Component currentItem()
    {
    	// Starts at the controller of the current view and descends through getFocused while the
    	// component is a Container. The loop stops at the first component that is not a container,
    	// or yields null when a container has nothing focused.
    	Component result = createView().getController();
    	while (result != null && result instanceof Container)
    	{
    		result = ((Container)result).getFocused();
    	}
    	return result;
    }
    
	@Override
	protected Focusable findCachedView(int id) {
		return null;
	}
	@Override
	protected Model refreshView(int id, Model ui) {
		return null;
	}
	@Override
	public int checkEvent(int id, InputEvent event) {
		return super.checkEvent(id, event);
	}
	@Override
	public boolean acceptsAction(int action, int requestId) {
		return super.acceptsAction(action, requestId);
	}
	@Override
	protected Model createView(int id) {
		return null;
	}

}
