/*
 * Android feedback screen that adds a typed-feedback page (state 13001) and a voice-recording page
 * (state -2147470643) to the base feedback screen. The recording page is also returned for states
 * -2147470635 and -2147470646, so those three states share one view. canCacheScreen and isFlagged
 * keep these states away from the base class's caching and popup handling. consumeEvent watches
 * the text field's change events and switches the submit button between its enabled and disabled
 * look. Every other state and event goes to FeedbackScreen.
 */
package com.fenvovel.module.feedback.android;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.ComponentRegistry;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.ComponentGroup;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.module.audio.AudioCallback;
import com.fenvovel.module.audio.dsr.DsrManager;
import com.fenvovel.module.feedback.FeedbackScreen;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.android.AndroidTextField;

public final class FeedbackAndroidScreen extends FeedbackScreen {

	// screen built for -2147470643, reused by -2147470635 and -2147470646
	private Model cachedScreen = null;
	
	public FeedbackAndroidScreen(AudioHost session, Toolkit container) {
		super(session, container);
	}

	@Override
	public final boolean canCacheScreen(int i) {
		// The typed page and the three voice states are never cached by the base class; any other
		// id gets the base class's answer.
		return 13001 != i && -2147470643 != i && -2147470635 != i && -2147470646 != i ? super.canCacheScreen(i) : false;
	}

	@Override
	public final boolean isFlagged(int i) {
		// The voice states are shown as the page that createView builds (and cachedScreen holds),
		// not as the base class's popup.
		return -2147470643 != i && -2147470635 != i && -2147470646 != i ? super.isFlagged(i) : false;
	}

	@Override
	public final Model createView(int fid) {
		// The typed-feedback page has a header title, a text field, a narrow filler and a
		// right-anchored submit button, plus a voice command in the page menu.
		if (fid == 13001) {
			UiFactory w = (UiFactory)uiContainer;
			ScrollableText page = w.createCheckWidget(0x64, true);
			page.setLayoutStyle(4);
			ResourceStore res = audioSession.getResourceCacheBase();
			String title = res.getString(24041);
			page.getHeader().add(w.createLinkWidget(0, title));
			BaseApplication.getInstance().getUpdatePreference();
			Container readyStatePage = page.getContent();
			// inputField and submitButton are inherited fields, reassigned each time this page is
			// built; consumeEvent relies on submitButton being set here first.
			inputField = w.createCountedWidget(0, res.getString(7332), -1);
			inputField.setBackgroundColors(0xfffffea9, 0xfffffea9);
			// Integer.MAX_VALUE is given as the field's height.
			inputField.setHeight(0x7fffffff);
			readyStatePage.add(inputField);
			Component spacer = w.createFiller(-1);
			spacer.setHeight(0);
			spacer.setWidth(10);
			readyStatePage.add(spacer);
			submitButton = w.createButton(12101, res.getString(0x13));
			LookAndFeel lookNFeel = ((LnfFactory) w.getLnfFactory()).createSpacedLnf(-1, w);
			submitButton.setLookAndFeel(lookNFeel);
			submitButton.setIcons(10849, 10848);
			// The button is sized to its label: the label's width in the default font and one
			// default-font line high.
			submitButton.setWidth(w.getDefaultFont().stringWidth(submitButton.getText()));
			submitButton.setHeight(w.getDefaultFont().getHeight());
			Container readyState = w.createContainer(4);
			readyState.setAnchor(1);
			readyStatePage.add((Component)readyState);
			readyState.add(w.createSpacer(9));
			readyState.add(submitButton);
			// disabled until some text is entered
			submitButton.setEnabled(false);
			submitButton.setColors(0xff666666, 0xff666666);
			// the page's menu offers the voice feedback (FeedbackFlow: 13001 on 12102 starts the recording)
			UiComponent voice = w.createButton(12102, res.getString(24033), 8, 0);
			readyStatePage.addCommand(voice, voice.getType());
			return page;
		} else if (fid == -2147470643) {
			UiFactory w = (UiFactory)uiContainer;
			ScrollableText page = w.createCheckWidget(0x64, true);
			page.setLayoutStyle(4);
			Container readyStatePage = page.getContent();
			readyStatePage.add(w.createSpacer(6));
			readyStatePage.setAnchor(1);
			
			Component spacer = w.createFiller(-1);
			spacer.setHeight(0);
			spacer.setWidth(25);
			readyStatePage.add(spacer);
			
			Display2 sprite = w.createDisplay(147, 0, w.getResources());
			NamedItem listField = w.createHeaderWidget(0, audioSession.getResourceCacheBase().getString(24033));
			listField.setPadding(0, 0, 0, 0);
			listField.setImages(sprite, sprite);
			listField.setHeight(listField.getFont().heightFor(listField.getLineCount()));
			listField.setAnchor(17);
			listField.setColors(0xff000000, 0xff000000);
			readyStatePage.add(listField);
			
			Container uiComponent = w.createContainer(0);
			uiComponent.setWidth(0x7fffffff);
			uiComponent.setAnchor(3);
			ComponentGroup audioView = w.createComponentGroup(0);
			// The recorder's level updates go to this component group from now on; the cast
			// requires the group returned by createComponentGroup to implement AudioCallback.
			DsrManager.getInstance().setLevelListener((AudioCallback)audioView);
			audioView.setWidth(ComponentRegistry.getInstance().getImage(10840).getWidth());
			audioView.setHeight(ComponentRegistry.getInstance().getImage(10683).getHeight());
			uiComponent.add(audioView);
			readyStatePage.add((Component)uiComponent);
			
			BoundedItem imageCheck = w.createButton(12108, audioSession.getResourceCacheBase().getString(24053));
			imageCheck.setAnchor(20);
			LookAndFeel img_check_box_sel = ((LnfFactory) w.getLnfFactory()).createSpacedLnf(-1, w);
			imageCheck.setLookAndFeel(img_check_box_sel);
			imageCheck.setIcons(10890, 10889);
			imageCheck.setWidth(w.getDefaultFont().stringWidth(imageCheck.getText()));
			imageCheck.setHeight(w.getDefaultFont().getHeight());
			imageCheck.setAnchor(1);
			
			Container uiState = w.createContainer(1);
			uiState.setAnchor(1);
			readyStatePage.add((Component)uiState);
			uiState.add(w.createSpacer(9));
			uiState.setPadding(0, 0, 0, 10);
			uiState.add(imageCheck);
			// Kept so the two follow-up voice states reuse this same page, including the level
			// view registered above, instead of building a second one.
			cachedScreen = page;
			return page;
		} else if (fid == -2147470635 && cachedScreen != null) {
			return cachedScreen;
		}else if (fid == -2147470646 && cachedScreen != null) {
			return cachedScreen;
		}
		return super.createView(fid);
	}

	@Override
	public final boolean consumeEvent(InputEvent evt) {
		boolean handled;
		// A type-20 event coming from the Android text field is treated as a text change; the
		// button turns enabled with light-on-dark colours when there is text, and disabled and
		// grey otherwise.
		if (evt.getType() == 20 && evt.getSource() != null && evt.getSource() instanceof AndroidTextField) {
			AndroidTextField ch = (AndroidTextField)evt.getSource();
			if (ch.getText() != null && ch.getText().length() != 0) {
				submitButton.setEnabled(true);
				submitButton.setColors(0xffffffff, 0xff000000);
			} else if (ch.getText() == null || ch.getText().length() == 0) {
				submitButton.setEnabled(false);
				submitButton.setColors(0xff666666, 0xff666666);
			}
			// Refreshed so the new enabled state and colours are drawn at once.
			submitButton.refresh();
			// Reported as handled, so the base class never sees these text events.
			handled = true;
		} else {
			handled = super.consumeEvent(evt);
		}
		return handled;
	}
}
