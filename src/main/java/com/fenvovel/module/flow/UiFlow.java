/*
 * Base for UI flows, holding the audio session and the toolkit that builds their widgets. It maps
 * raw input events to commands: consumeEvent rewrites key and custom events in place, and
 * resolveCommand turns the remaining events into message codes after the subclass's checkEvent.
 * Views come from createView, with a help page as fallback. Popups come from findCachedView, with
 * built-in popups for help, messages, audio route and one action menu. Helpers build titled items,
 * commands, a cached checkbox popup read by sendSelectionEvent, and the help page address.
 */
package com.fenvovel.module.flow;

import com.fenvovel.app.AppController;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.CommManager;
import com.fenvovel.flow.ViewCacheFlow;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.ui.CharKey;
import com.fenvovel.framework.ui.Command;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Toggle;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.feedback.FeedbackScreen;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.LabelHandler;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.UiFactory;

public abstract class UiFlow extends ViewCacheFlow implements FlowConstants {
	public UiFlow(AudioHost session, Toolkit container) {
		audioSession = session;
		uiContainer = container;
	}
	
	protected String getString(int key) {
		int id = key;
		ResourceStore res = audioSession.getResourceCacheBase();
		return res.getString(id);
	}

	/**
	 * Builds a titled item for the resource key with this flow as listener and returns only its
	 * menu model.
	 */
	protected final Focusable buildPageAt(int key, int flags, int position) {
		MenuItemBox tm = createNavigable(key, flags, position);
		return tm.getMenuModel();
	}

	protected final MenuItemBox createNavigable(int key, int flags, int position) {
		return UiWidgetFactory.getInstance().createTitledItemById(key, flags, position, this);
	}
	
	protected final Focusable createNavigable(String key, int flags, int position) {
		return UiWidgetFactory.getInstance().createTitledItem(key, flags, position, this).getMenuModel();
	}
	
	protected final Focusable createPageOfType(int type) {
		return buildPageAt(type, 2, 7);
	}
	
	protected final Model createHelpScreen() {
		// Help page: a titled header and an HTML view whose address comes from the help key of the
		// previous state, plus one command.
		UiFactory w = (UiFactory) uiContainer;
		ScrollableText page = w.createCheckWidget(1,
				true);
		page.setLayoutStyle(8);
		NamedItem link = w.createLinkWidget(0, getString(6058));

		page.getHeader().add(link);
		LabelHandler htmlBrowser = w.createHtmlView(0);
		String hlink = getHelpKey(context.previousState);
		htmlBrowser.setEnabled(true);
		// Drops the four-character "$//$" marker; the default key "$//$siteindex" becomes
		// "siteindex".
		hlink = hlink.substring("$//$".length());
		String root = ServerProxyRegistry.getInstance()
				.getRoute().getProperty("BROWSER_HELP_URL");
		// help page address: <base>/<locale>/<page>.html, none without a base
		String url = null;
		// A base of "base" with locale "en" gives "base/en/siteindex.html"; a missing trailing
		// slash is added first.
		if (root != null) {
			if (!root.endsWith("/")) {
				root += "/";
			}
			url = root + ResourceManager.getInstance()
					.locale
					+ "/" + hlink + ".html";
		}
		// The address stays null when the route has no BROWSER_HELP_URL.
		htmlBrowser.setTitle(url);

		htmlBrowser.setListener(link);

		page.getContent().add(htmlBrowser);
		Command helpFrame = w.createCommand(3, getString(6), 2,
				2);

		page.getContent().setItemAt(helpFrame, helpFrame.getY());
		return page;

	}

	/**
	 * Returns the help page key for the given state.
	 */
	public String getHelpKey(int key) {
		// The same key is returned for every state; subclasses override this for per-state help.
		String helpKey = "$//$siteindex";
		return helpKey;
	}
	
	@Override
	protected boolean consumeEvent(InputEvent event) {
		boolean consume = false;
		int key;
		// Keys -100 and -99 become command 12 when voice is ready and setting 28 matches (0 for
		// -100, 1 for -99). The event is rewritten but not consumed, so handling continues.
		if (event.getType() == 2) {
			key = event.getCount();
			switch (key) {
			case -100:
			case -99:
				int mapSearch = ServerProxyRegistry.getInstance().getTraffic().getSetting(
						(short) 28);
				if ((mapSearch == 0 && key == -100)
						|| (mapSearch == 1 && key == -99)) {
					if (UiWidgetFactory.isVoiceReady()) {
						event.setType(1);
						event.setCode(12);
					}
				}
			}
		} else if (event.getType() == 1) {
			// Custom event types are turned into command codes on the event itself. Only 987654330
			// is consumed, after resuming the application.
			if (event.getEventType() == 987654328) {
				event.setCode(9);
			} else if (event.getEventType() == 987654329) {
				event.setCode(10);
			} else if (event.getEventType() == 987654321) {
				event.setCode(6);
			} else if (event.getEventType() == 987654322) {
				event.setCode(11);
			} else if (event.getEventType() == 987654323) {
				event.setCode(5);
			} else if (event.getEventType() == 987654330) {
				AppController.getInstance().resume();
				consume = true;
			} else if (event.getEventType() == 987654331) {
				event.setCode(13);
			}
		}
		return consume;
	}
	
	protected final Command createToggleDialog(int key, int flow, boolean defBit) {
		Command button = createWidgetFor(key, flow);
		button.setVisible(defBit);
		return button;
	}
	
	protected final Command createWidgetFor(int key, int flow) {
		return createLabel(key,
				getString(flow));
	}

	protected final Command createLabel(int key, String tag) {
		return createWidget(key, tag, 4,
				0);
	}

	protected final Command createWidget(int key, String tag, int flags,
			int position) {
		return uiContainer.createCommand(key, tag, flags, position);
	}
	
	/**
	 * The popup is titled from KEY_PAGE_TITLE, labelled with string 31 and given one unchecked
	 * check item. It is stored under KEY_CACHED_POPUP so sendSelectionEvent can read it later.
	 */
	protected final Focusable createCachedPage() {
		String backName = getString(31);
		String keyName = context.getString(KEY_PAGE_TITLE);
		MenuItemBox tm = UiWidgetFactory.getInstance().createTitledItem(keyName, 1, 7,
				this);
		tm.setLabel(backName);
		tm.addChild((Component) ((UiFactory) uiContainer).createCheckItem(0, getString(5070), false));
		context.put(KEY_CACHED_POPUP, tm);
		return tm.getMenuModel();
	}

	protected abstract Focusable findCachedView(int key);
	
	protected final void sendSelectionEvent() {
		// Without a stored popup, or without a first child, nothing is sent.
		Focusable muiModel = (Focusable) context.get(KEY_CACHED_POPUP);
		if (muiModel != null) {
			int dataSourceIndex = 0;
			Container mui = (Container) muiModel
					.getChild(dataSourceIndex);
			if (mui != null) {
				// report once if any option is checked
				for (int i = 0; i < mui.getChildCount(); i++) {
					Component child = mui.getChild(i);
					if (child instanceof Toggle
							&& ((Toggle) child).isChecked()) {
						ServerProxyRegistry.getInstance().getTraffic().putSetting(5,
								2);
						ServerProxyRegistry.getInstance().getTraffic().commit();
						break;
					}
				}
			}
		}
	}
	
	protected final StringResource getResources() {
		return audioSession.getStringResource();
	}

	protected AudioHost audioSession;

	/**
	 * Container for internal visual components.
	 */
	protected Toolkit uiContainer;

	@Override
	protected final int resolveCommand(int command, InputEvent event) {
		// The subclass's checkEvent decides first; only -1 falls through to the defaults here.
		int message = checkEvent(command, event);
		if (message == -1) {
			int size = event.getCount();
			if (event.getType() == 2
					&& size == -7) {
				// Key -7 gives 14 in state -2147483620 and 2 in any other state.
				if (command == -2147483620
						&& event.getType() == 2
						&& event.getCount() == -7)
					message = 14;
				else
					message = 2;
			} else if (event.getType() == 7
					&& Character.toUpperCase(event.getCharacter()) == 'F'
					&& this instanceof FeedbackScreen == false
					&& ((Model) event.getHandler())
								.isRunning() == false) {
				// 'F' or 'f' opens feedback unless this is the feedback screen or the event's
				// handler model is running.
				message = 6;// feedback
			} else if (event.getType() == 2 && event.getCount() == -24) {
				message = 10;
			}
		}
		return message;
	}

	protected int checkEvent(int state, InputEvent event) {
		return -1;
	}

	@Override
	protected final boolean canRun(int state, int command) {
		return acceptsAction(state, command);
	}

	protected boolean acceptsAction(int state, int command) {
		return true;
	}

	@Override
	protected final Model loadView(int state) {
		// createView takes priority; the help page is built only when it returns null for the help
		// state.
		Model screen = createView(state);
		if (screen == null) {
			switch (state) {
			case -2147483632:
				screen = createHelpScreen();
				break;
			default:
				break;
			}
		}
		return screen;
	}

	@Override
	public boolean canCacheScreen(int state) {
		// The help state is not cached while its key still carries the "$//$" marker, which the
		// default key always does; other states use the base class's rule.
		return state == -2147483632 && getHelpKey(this.context.previousState).startsWith("$//$") ? false : super.canCacheScreen(state);
	}

	@Override
	protected final Focusable createScreen(int state) {
		// A cached view wins. Otherwise the built-in popups below are built; any other state gives
		// null.
		Focusable running = findCachedView(state);
		if (running == null) {
			switch (state) {
			case -2147483632:
				running = UiWidgetFactory.getInstance().createTitledItem(getHelpKey(this.context.previousState),
						2, 7, null).getMenuModel();
				break;
			case -2147483633:
			case -2147483634: {
				// removeString takes the message out of the context, so it is shown only once.
				String docTitle = this.context
						.removeString(KEY_MESSAGE);
				running = UiWidgetFactory.getInstance().createTitledItem(docTitle,
						3, 7, null).getMenuModel();
				break;
			}
			case -2147483621:
				// The route popup appears only when the route is not 1 and Bluetooth is off;
				// otherwise the result stays null.
				if (audioSession.getAudioRouter().getRoute() != 1
						&& audioSession.getAudioRouter()
								.isBluetoothOn() == false) {
					running = UiWidgetFactory.getInstance().createTitledItemById(5042,
							2, 7, null)
									.getMenuModel();
				}
				break;
			case -2147483620: {
				boolean inAudio = this.context
						.isSet(KEY_USER_INITIATED);
				// Menu 5045 is used when the request was user-initiated, 5017 otherwise, each with
				// the same two items.
				MenuItemBox actionNode = UiWidgetFactory.getInstance().createMenuItemsById(inAudio ? 5045 : 5017,
						new int[] { 14, 3 },
						new int[] { 32, 33 },
						3, this);
				running = actionNode.getMenuModel();
			}
				break;
			default:
				break;
			}
		}
		return running;
	}
	
	@Override
	protected final void afterListeners(boolean onBack) {
		// Communication is started again only when returning back.
		if (onBack == true)
			CommManager.getInstance().start();
	}

	protected final Command createTextDialog(int captionId, int hintKey, char type) {
		Command ddlgField = createWidgetFor(captionId,
				hintKey);
		new CharKey(0, type);
		return ddlgField;
	}
}
