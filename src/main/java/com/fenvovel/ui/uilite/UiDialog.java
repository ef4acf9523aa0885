/*
 * Hosts a component container inside an Android Dialog that is created on first display and
 * cleared by onDialogDismissed. showDialog records the request and posts ShowTask. Its displayNow
 * builds the dialog, attaches the component's secondary view and sizes the window before showing
 * it. dismissAndWait posts DismissTask and blocks up to one second on lock until that task sets
 * dismissed. Cancelling the dialog becomes an input event offered first to the painter, then to
 * the model.
 */
package com.fenvovel.ui.uilite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.fenvovel.ui.uilite.inner.ComponentDialog;

import java.util.Hashtable;

public class UiDialog extends com.fenvovel.framework.uilite.android.ComponentContainer implements DialogInterface.OnCancelListener, com.fenvovel.framework.uilite.Focusable
{
    protected ComponentDialog dialog;

    protected boolean                       showRequested;
    
	public Object lock = new Object();
    
	boolean dismissed = false;


	public UiDialog(int type, Context context, com.fenvovel.framework.uilite.Toolkit screen)
	{
		this(type, null, context, screen);
	}

	public UiDialog(int type, Hashtable properties, Context context, com.fenvovel.framework.uilite.Toolkit screen)
	{
		super(type, properties, context, screen);

		this.screen = screen;
		setLocation(16777215, 16777215);
		setLayoutManager(screen.createLayoutManager(2));
	}

	public void createDialog()
	{
		if (dialog == null)
		{
			dialog = new ComponentDialog(context, this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		}
	}
	
    /**
     * True from the moment a show is requested, before the posted task has run, and for as long as
     * the dialog is showing.
     */
    @Override
    public final boolean isFocusTrapped()
    {
        return showRequested || (dialog!=null && dialog.isShowing());
    }

	public void showDialog()
	{
	    if(eventHandler!=null&& this.getModel()!=null){
	        this.getModel().setListener(eventHandler);
	    }
		showRequested = true;
		com.fenvovel.framework.uilite.android.UiThreadDispatcher.getInstance().postAction(new ShowTask(this));
	}

	public final void displayNow()
	{
		createDialog();
		this.setVisible(true);
		if (dialog != null && !dialog.isShowing())
		{
			attachView();
			// If dismissAndWait cleared showRequested before this task ran, the dialog is built
			// and filled but not shown; failures from show are ignored.
			if (showRequested)
            {
                try
                {
                    dialog.show();
                }
                catch (Throwable ex)
                {
                    
                }
            }
		}
	}
	
	protected final void attachView()
	{
		View view = getViewWrapper().getSecondaryView();
		dialog.setOnCancelListener(this);
		onPrepare();
		// A View can have only one parent, so the view is detached from any earlier one before
		// becoming the dialog's content.
		ViewParent parent=view.getParent();
		if(parent instanceof ViewGroup)
		   ((ViewGroup)parent).removeView(view);
		dialog.setContentView(view);
		applyLayout();
	}
	
	protected void onPrepare()
	{
		
	}
	
	/**
	 * Integer.MAX_VALUE maps to FILL_PARENT, the value one below it to WRAP_CONTENT, and a
	 * positive value to pixels. The window width comes from getHeight and the height from
	 * getWidth. A non-positive value gives FILL_PARENT for width but WRAP_CONTENT for height.
	 */
	protected void applyLayout()
	{
		if (dialog != null)
		{
		    // Translate the component's size markers into window layout parameters
		    int width = getHeight() == 2147483646 ? ViewGroup.LayoutParams.WRAP_CONTENT
                : getHeight() == Integer.MAX_VALUE ? ViewGroup.LayoutParams.FILL_PARENT
                        : getHeight() > 0 ? getHeight() : ViewGroup.LayoutParams.FILL_PARENT;
			int height = getWidth() == 2147483646 ? ViewGroup.LayoutParams.WRAP_CONTENT 
				: getWidth() == Integer.MAX_VALUE ? ViewGroup.LayoutParams.FILL_PARENT
				: getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setLayout(width, height); 
		}
	}

	public final void dismissAndWait()
	{
		showRequested = false;
		if (this.dialog != null && this.dialog.isShowing())
		{
			com.fenvovel.framework.uilite.android.UiThreadDispatcher.getInstance().postAction(new DismissTask(this));

			// If DismissTask already ran, dismissed is true and no wait happens; otherwise the
			// wait ends on its notify or after 1000 ms, ignoring interruption. The flag is then
			// reset so the next call waits again.
			synchronized(lock)
			{
				if(!dismissed)
				{
					try
					{
						lock.wait(1000);
					}
					catch (InterruptedException e)
					{}
				}
			}
			dismissed = false;
		}
	}

	public void dismissDialog()
	{
		if (this.dialog != null)
		{
		    // Exceptions from dismiss are swallowed, and the views are still cleared afterwards.
		    try
            {
                this.dialog.dismiss();
            }
            catch (Throwable ex)
            {
                
            }
			if(this.getViewWrapper() instanceof ViewGroup)
			{
				((ViewGroup)this.getViewWrapper()).removeAllViews(); 
				System.gc();
		    }
		}
	}

	public final void onDialogDismissed(ComponentDialog dialog)
	{
		this.dialog = null;
	}
	
	@Override
	public final void setVisible(boolean visible)
	{
		super.setVisible(visible);
		this.getLayoutManager().layoutChildren(this);
	}

	public final Dialog getDialog()
	{
		return dialog;
	}
    
    public com.fenvovel.framework.uilite.Toolkit screen;

    @Override
    public void onCancel(DialogInterface dialog)
    {
        final com.fenvovel.framework.uilite.Model model = getModel();
        final com.fenvovel.framework.ui.InputEvent event = screen.createEvent(8, 0, -7, model);

        // The model receives the cancel event only when there is no painter or the painter does
        // not accept it.
        if (getPainter() != null && getPainter().accept(event))
        {
        }
        else
        {
            if (model != null)
            {
                model.addEvent(event);
            }

        }
    }
}
