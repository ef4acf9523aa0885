/*
 * Drives a page-based browser on top of a request controller, a view with a history stack of pages
 * and a script engine. Navigation calls (navigate, openUrl, loadCurrentPage, processNavigation)
 * either rebuild a page from the data cache or build a request buffer and hand it to the
 * controller. Responses come back through the listener callbacks, are mostly deferred as Callback
 * tasks on the UI context, and end up in handleResult. handleResult stores the records, builds
 * pages, pushes them with pushPage and runs their script hooks. The view's settings (current page,
 * session, namedData, pendingData), the history stack and the busy flag are shared by all these
 * paths. initialize must run before setBrowserController and before navigate, and the view and
 * controller must be set before any navigation, since most methods dereference them without
 * checks.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.app.CompressedPayloadReader;
import com.fenvovel.browsercore.api.ActionHandler;
import com.fenvovel.browsercore.api.BrowserController;
import com.fenvovel.browsercore.api.BrowserListener;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.BrowserView;
import com.fenvovel.browsercore.api.CountProvider;
import com.fenvovel.browsercore.api.DataCallback;
import com.fenvovel.browsercore.api.EventHandler;
import com.fenvovel.browsercore.api.StateCallback;
import com.fenvovel.browsercore.api.SyncLock;
import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.api.ui.UiContext;
import com.fenvovel.browsercore.api.ui.Widget;
import com.fenvovel.browsercore.exception.BrowserException;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.browsercore.script.ScriptData;
import com.fenvovel.browsercore.script.ScriptFunction;
import com.fenvovel.browsercore.script.ScriptHost;
import com.fenvovel.browsercore.script.fscript.FScriptEngine;
import com.fenvovel.browsercore.script.fscript.FScriptEvaluator;
import com.fenvovel.browsercore.script.fscript.FScriptFunctions;
import com.fenvovel.browsercore.util.BrowserStrings;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * A process-wide controller, reached through getInstance, that listens to the request controller,
 * the view and UI events. onData and onLoaded only queue tasks on the UI context, while
 * onProgress, onTitle and onEvent act at once, apart from the tasks they queue.
 */
public class BrowserCore implements DataCallback, BrowserListener, EventHandler
{
	public static int CODE_CANCEL = 10002;
	public static int CODE_ACTIVATE = 10003;
	public static int CODE_DEACTIVATE = 10004;
	public static int MENU_ITEM_BASE = 11000;
	public static int EVENT_CODE_E = 10005;
	public static int CODE_HELP = 10006;
	public static int CODE_IGNORE = 19999;

	public static boolean enabled = true;

	/**
	 * Set by setInstance or created lazily by getInstance, and cleared by shutdown so that the
	 * next getInstance builds a fresh, uninitialized core.
	 */
	private static BrowserCore instance;

	private boolean initialized = false;
	/**
	 * Set when an onBack or onShow script leaves the page paused. showPrevious passes it to the
	 * view's setBusy and onCallback cause 4 passes it to setLoading, and both clear it after use.
	 */
	boolean backPending = false;
	/**
	 * Set when session.start returns 3. The next loadCurrentPage or openUrl first cancels the
	 * action handler with onCancel(0), and onCallback clears it for every cause.
	 */
	private boolean reloadPending = false;
	/**
	 * True while handleResult or the page reuse in processNavigation runs scripts and pushes
	 * pages. While it is set, onEvent acts on no event and only reports effects 1 and 4 as
	 * consumed.
	 */
	protected boolean busy = false;

	private BrowserController requestManager;
	private CountProvider coverageChecker;
	private String errorMessage;
	/**
	 * The last type-700 record of a response. addRequestHeaders appends it unchanged to every
	 * later request until shutdown.
	 */
	private DataBuffer stickyData = null;
	private String pendingTitle;
	/**
	 * Page records are kept under their URL without fragment, resource records under their
	 * resolved key, and transient data under caller keys.
	 */
	DataCache storage;
	private StateCallback callback;
	DataFactory dataFactory;
	private PlaceholderResolver resourceStore;
	protected UiContext uiManager;

	protected static String ONLOAD = "onLoad";

	/**
	 * Records whether the request in flight came from handlePageEvent. onProgress then jumps to
	 * pendingTarget instead of showing progress, and onTitle queues a ReloadTask instead of
	 * showing the message.
	 */
	private boolean pendingReload = false;
	/**
	 * Fallback target, flag and title saved by handlePageEvent and used by onProgress when it
	 * calls goTo.
	 */
	private String pendingTarget;
	private boolean pendingFlag;

	/**
	 * Set together by setLookup and read by onEvent effect 8 to route a key press to a script
	 * function on one named page.
	 */
	private String lookupPrefix = null;
	private String lookupTarget = null;
	private String lookupFunction = null;

	/**
	 * flushCommands cuts each unresolved token at the first "|" when that separator is not at
	 * position 0.
	 */
	private static String SEPARATOR = "|";
	/**
	 * Once setDirty has run, every request carries a 651 "true" header record.
	 */
	private boolean hasExtra = false;

	/**
	 * Serializes flushCommands, so unresolved keys from two threads are not collected into one
	 * buffer twice.
	 */
	private Object syncLock = new Object();

	protected static String PRELOAD = "preLoad";
	static String ONBACK = "onBack";
	protected static String ONSHOW = "onShow";
	protected static String ONRESUME = "onResume";

	/**
	 * URL, fragment included, of the page being loaded. processResponse renames a built page to it
	 * when the names match without the fragment.
	 */
	String currentUrl = null;
	/**
	 * Stays true until the first onLoaded. While it is true, an onTitle received when the view is
	 * loading clears the history.
	 */
	private boolean firstLoad = true;
	/**
	 * Pages keyed by fragment-free URL that processNavigation can show without a request. An entry
	 * is removed when taken, and the table is emptied by reset, clearPendingPages and
	 * updateStoredData.
	 */
	Hashtable pendingPages = new Hashtable();

	ViewFactory viewFactory;
	ScriptHost scriptEngine;
	BrowserView stateManager;
	private ActionHandler sessionHandler;
	private boolean flagUnused = false;

	private static String NAME_KEY = "name";
	/**
	 * Replaces the shared instance, so getInstance returns this object instead of creating one.
	 */
	public static void setInstance(BrowserCore protocol)
	{
		instance = protocol;
	}

	/**
	 * Copies each NamedData of params into data by key, skipping null entries and null values. A
	 * later entry with the same key overwrites an earlier one, so callers that copy namedData,
	 * then results, then history let history win. A null key makes Hashtable.put throw
	 * NullPointerException.
	 */
	static void copyParams(Hashtable data, Vector params)
	{
		if (params != null)
		{
			for (int i = 0; i < params.size(); i++)
			{
				NamedData nvp = (NamedData) params.elementAt(i);
				if (nvp != null && nvp.value != null)
				{
					data.put(nvp.key, nvp.value);
				}
			}
		}
	}

	/**
	 * Walks the child records of wrapper, taking the first long of each as its kind: 0 page, 700
	 * sticky header, 1999 resource list, 2000 message, 1231 page list, 2009 async data. history
	 * true means the data came from the cache, so pages are not stored again and the page swap
	 * runs at once. busy is cleared in finally, so an exception or an early return still frees
	 * onEvent.
	 */
	void handleResult(boolean history, DataBuffer wrapper)
	{

		// Before initialize there is no view factory, so nothing is processed.
		if (wrapper == null || viewFactory == null)
		{
			return;
		}
		if (wrapper == null)
		{
			stateManager.setTitle(getMessage(BrowserStrings.badPageText));
		}
		else
		{
			try
			{
				busy = true;
				int count = wrapper.getChildCount();
				for (int i = 0; i < count; i++)
				{
					DataBuffer item = wrapper.getChild(i);
					// A child without longs has no kind and is skipped.
					if (item.longCount() <= 0)
					{
						continue;
					}
					long kind = item.readLong(0);

					switch ((int) kind)
					{
						case 0:
							processResponse(item, history, true);
							break;
						case 700:
							stickyData = item;
							break;
						// Each container with binary data and a first string that the UI context
						// maps to a non-empty original key is stored under that key. The current
						// page then reloads its data and is redrawn, so new resources show at
						// once.
						case 1999:
						{
							int listCount = item.getChildCount();
							for (int k = 0; k < listCount; k++)
							{
								DataBuffer container = item.getChild(k);
								if (container != null)
								{
									String token = container.readString(0);
									if (container.getBinary() != null && token != null)
									{
										String key = uiManager.getOriginalKey(token);
										if (key != null && key.length() > 0)
										{
											if (storage != null)
											{
												storage.putItem(key, container);
											}
										}
									}
								}
							}
							updatePage();
							showPrevious(true);
						}
							break;
						case 2000:
						{
							// Shows the message as the title. Depth 1 also empties the whole
							// history. The return drops any records that follow in the same
							// wrapper.
							int depth = (int) item.readLong(1);
							String message = item.readString(0);
							stateManager.setTitle(message);
							if (depth == 1)
							{
								stateManager.getHistoryStack().removeAllElements();
							}
							return;
						}
						case 1231:
						{
							// A list of pages in which key names the one to show. Every child goes
							// through processResponse with history false, so all of them are
							// cached, but only the child whose first string equals key is built
							// and pushed. For example, with key "a" and children "a" and "b", "a"
							// is shown while "b" is only stored and marks a stacked "b" as ready.
							String key = item.readString(0);
							if (key == null || key.equals(""))
							{
								errorMessage = BrowserStrings.showUrlMissing;
								stateManager.setTitle(getMessage(errorMessage));
							}
							else
							{
								for (int z = 0; z < item.getChildCount(); z++)
								{
									DataBuffer cell = item.getChild(z);
									processResponse(cell, false, cell.readString(0).equals(key));
								}
							}
						}
							break;
						case 2009:
						{
							// Async records are applied later on the UI context by
							// AdAwareLoadTask, which may end in loadAds.
							uiManager.addCallback(new AdAwareLoadTask(this, item));
							break;

						}
						default:
							break;
					}
				}
			}
			finally
			{
				busy = false;
			}
		}
	}

	/**
	 * Wraps params into a request: a buffer whose first long is 100 for a normal request or 110
	 * for a page event, followed by params and the header records, nested inside outer. Only outer
	 * goes to the controller's store with the URL. Callers ignore the returned value.
	 */
	private boolean sendRequest(DataBuffer params, String url, boolean skipJava)
	{
		// Must be set before the request goes out, because onProgress and onTitle read it to
		// decide how to treat the replies.
		pendingReload = skipJava;
		DataBuffer temp = dataFactory.getBuffer();
		if (!skipJava)
		{
			temp.writeLong(100L);
		}
		else
		{
			temp.writeLong(110L);
		}
		temp.appendChild(params);
		addRequestHeaders(temp);
		DataBuffer outer = dataFactory.getBuffer();
		DataBuffer dummy = dataFactory.getBuffer();
		dummy.appendChild(outer);
		outer.appendChild(temp);

		return requestManager.store(outer, url);
	}

	/**
	 * The item's first string is the page URL and its long 5 holds flags: bit 0x80 marks async
	 * data and the low six bits hold a cache priority. Unless history is set, the item is stored
	 * first. With addToStack it is also built into a view, pushed and swapped in. It returns false
	 * only when the view cannot be built or the push fails.
	 */
	private boolean processResponse(DataBuffer item, boolean history, boolean addToStack)
	{
		String url = null;
		if (!history)
		{
			int TYPE_MASK = 0x80;
			int TYPE_NOT_ASYNC = 0x00;
			int TYPE_ASYNC = 0x80;
			// Async pages are cached with priority 5, other pages with their own priority, and
			// pages with priority 1 or 2 are not cached. For example, flags 0x83 give priority 5,
			// 0x03 give priority 3 and 0x02 are not stored.
			if ((((int) item.readLong(5) & TYPE_MASK) == TYPE_ASYNC))
			{
				storage.putWithPriority(item.readString(0), 5, item);
			}
			else if ((((int) item.readLong(5) & 0x3f) != 2 && (((int) item.readLong(5) & 0x3f) != 1))
					&& (((int) item.readLong(5) & TYPE_MASK) == TYPE_NOT_ASYNC))
			{
				storage.putWithPriority(item.readString(0), ((int) item.readLong(5) & 0x3f), item);
			}
			// A page that is only cached marks the first stacked page of that name (stacked name
			// without fragment) as ready. Back navigation then rebuilds that page from the new
			// cache entry instead of reusing the old view.
			if (!addToStack)
			{
				Stack stack = stateManager.getHistoryStack();
				url = item.readString(0);
				for (int k = 0; k < stack.size(); k++)
				{
					Page entry = (Page) stack.elementAt(k);
					String page = entry.getPageName();
					if (matchesPage(page, url))
					{
						entry.markReady(true);
						break;
					}
				}
			}
		}
		if (addToStack)
		{
			for (int i = 0; i < item.getChildCount(); i++)
			{
				DataBuffer cell = item.getChild(i);
				// Kind-101 children hold script text. They are evaluated against the script engine
				// and replace the child at the same index before the view factory reads the item.
				if (cell.readLong(0) == 101L)
				{
					// Evaluate all functions
					FScriptEvaluator evaluator = new FScriptEvaluator(dataFactory);
					ScriptData texts = new ScriptData();
					texts.addAll(cell);
					DataBuffer processed = evaluator.evaluate(texts, scriptEngine);
					item.setChild(processed, i);
				}
			}
			Page created = viewFactory.createView(item);
			// For example, with currentUrl "p#x" and a built page named "p", the page is renamed
			// "p#x", so later history lookups by the full URL find it.
			if (created != null && matchesPage(currentUrl, created.getPageName()))
			{
				created.setPageName(currentUrl);
			}
			if (created == null)
			{
				errorMessage = BrowserStrings.badPageText;
				stateManager.setTitle(getMessage(errorMessage));
				return false;
			}

			// For a loaded page, a "callFunction" buffer in the merged parameters names a function
			// in the new page's script. It runs before the push, but only when the session URL
			// equals the page name ignoring case.
			if (created.loaded)
			{
				Hashtable data = new Hashtable();
				copyParams(data, stateManager.getSettings().namedData);
				if (stateManager.getSettings().session != null)
				{
					copyParams(data, stateManager.getSettings().session.getResults());
					copyParams(data, stateManager.getSettings().session.getHistory());
				}
				if (data.containsKey("callFunction"))
				{
					DataBuffer callback = (DataBuffer) data.get("callFunction");
					// call the link method at the same time
					if (callback != null && stateManager.getSettings().session.getUrl() != null
							&& stateManager.getSettings().session.getUrl().equalsIgnoreCase(created.getPageName()))
					{
						String method = callback.readString(0);
						if (method != null && method.length() != 0)
						{
							scriptEngine.runScript(created.script, method, data, created, stateManager, storage, null);
						}
					}
				}
			}

			// pushPage returns 0 when the page was pushed, 1 when an existing entry was brought to
			// the top and -1 on failure. A live response queues the swap on the UI context, while
			// a history load runs it on the caller's thread.
			int pushResult = pushPage(created);
			if (pushResult >= 0)
			{
				Callback updateTask = new PageSwapTask(this, created, pushResult);
				if (!history)
				{
					uiManager.addCallback(updateTask);
				}
				else
				{
					updateTask.execute();
				}
				return true;
			}
			else
			{
				stateManager.setTitle(getMessage(BrowserStrings.pageStackError));
				return false;
			}

		}
		return true;
	}

	/**
	 * Strips the fragment from left only and compares the rest exactly with right. ("a#b", "a") is
	 * true, ("a", "a#b") is false, and a null on either side is false.
	 */
	private static boolean matchesPage(String left, String right)
	{
		if (left == null || right == null)
		{
			return false;
		}
		int position = left.indexOf("#");
		String page = "";
		if (position != -1)
		{
			page = left.substring(0, position);
			return page.equals(right);
		}
		else
		{
			return left.equals(right);
		}
	}

	/**
	 * Creates the instance lazily under the class lock. The field is read after the lock is
	 * released.
	 */
	public static BrowserCore getInstance()
	{
		synchronized (BrowserCore.class)
		{
			if (instance == null)
			{
				instance = new BrowserCore();
			}
		}
		return instance;
	}

	/**
	 * Scans the stack from the bottom for the first page with the same name. Stack.search gives
	 * its 1-based distance from the top. The same object is brought to the top by popping depth-1
	 * entries and returns 1. Another object of that name is removed with everything above it, and
	 * the new page is pushed, returning 0. It also makes the item the settings' current page, and
	 * any exception gives -1.
	 */
	private int pushPage(Page item)
	{
		int result = 0;
		Stack stack = stateManager.getHistoryStack();
		try
		{
			int depth = -1;
			for (int i = 0; i < stack.size(); i++)
			{
				Page current = (Page) stack.elementAt(i);
				String key = current.getPageName();
				if (key.equals(item.getPageName()))
				{
					// For example, with stack [A, B, C] (C on top) and a new B', search finds B at
					// 2, both C and B are popped, and B' is pushed, giving [A, B']. Passing B
					// itself pops only C and returns 1.
					int where = stack.search(current);
					if (current == item && where >= 0)
					{
						depth = where;
						result = 0;
						for (int k = 0; k < depth - 1; k++)
						{
							stack.pop();
						}
						result = 1;
						break;

					}
					else if (where != -1)
					{
						depth = where;
						result = 0;
						for (int k = 0; k < depth; k++)
						{
							stack.pop();
						}
						break;
					}
				}
			}
			if (result == 0)
			{
				stack.push(item);
				result = 0;
			}
			else
			{
				result = 1;
			}
			stateManager.getSettings().page = item;
			return result;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Returns to the previous page in the history. Unless skipOnBack is set, the onBack script of the current page runs first.
	 */
	final void navigateBack(boolean skipOnBack)
	{
		// Cancels any step the session has pending before the history changes.
		if (stateManager.getSettings().session != null)
		{
			stateManager.getSettings().session.cancelStep();
		}
		if (stateManager.getHistoryStack().size() == 0)
		{
			exitToHome();
			return;
		}
		// onBack runs on the top page, and only when that page was loaded.
		stateManager.getSettings().page = (Page) stateManager.getHistoryStack().peek();
		if (!skipOnBack && stateManager.getSettings().page.loaded)
		{
			Object result = scriptEngine.runScript(stateManager.getSettings().page.script, ONBACK, new Hashtable(), stateManager.getSettings().page, stateManager, storage, null);
			// The onBack script can claim the back key by returning FAIL. The page then
			// stays and is only redrawn.
			if (result != null && result == ScriptHost.FAIL)
			{
				// A paused page sets backPending, so the redraw by showPrevious passes true to
				// setBusy.
				if (stateManager.getSettings().page.isPaused())
				{
					backPending = true;
					stateManager.getSettings().page.setPaused(false);
				}
				showPrevious(true);
				return;
			}
		}
		// The only page, or a page over guidance (navigation's search along or Send ETA), whatever
		// pages lie below it: the browser is left (BrowserFlow.onState(0)).
		if (stateManager.getHistoryStack().size() == 1 || callback instanceof com.fenvovel.flow.AttributeMap
				&& ((com.fenvovel.flow.AttributeMap) callback).isSet(com.fenvovel.module.browser.BrowserConstants.suspendedKey))
		{
			exitToHome();
			return;
		}
		// Pops and resets the top page, then keeps popping until the page on top is modal. Running
		// out of pages leaves the browser through the EmptyStackException.
		do
		{
			try
			{
				((Page) stateManager.getHistoryStack().pop()).reset();
				stateManager.getSettings().page = (Page) stateManager.getHistoryStack().peek();
			}
			catch (EmptyStackException e)
			{
				exitToHome();
				return;
			}
		}
		while (!stateManager.getSettings().page.modal);
		// A page that is not ready is shown again as the same object: pushPage finds it on top and
		// returns 1. Its onShow then gets the refreshed form data.
		if (!stateManager.getSettings().page.isReady())
		{
			int result = pushPage(stateManager.getSettings().page);
			if (result >= 0)
			{
				stateManager.getSettings().page.selectState(stateManager.getWidth(), stateManager.getHeight());
				stateManager.showDialog(stateManager.getSettings().page, result == 0);
				if (stateManager.getSettings().page.loaded)
				{
					refreshPageData();

					Hashtable dom = new Hashtable();
					copyParams(dom, stateManager.getSettings().namedData);

					scriptEngine.invoke(stateManager.getSettings().page.script, ONSHOW, dom, stateManager.getSettings().page, stateManager, storage, null);
					if (stateManager.getSettings().page.isPaused())
					{
						backPending = true;
						stateManager.getSettings().page.setPaused(false);
					}
					showPrevious(true);
				}
				flushCommands();
			}
			else
			{
				flushCommands();
				stateManager.setTitle(getMessage(BrowserStrings.pageStackError));
			}
		}
		else
		{
			// A ready page is popped and rebuilt from its cached record through handleResult,
			// which pushes a fresh view.
			stateManager.getHistoryStack().pop();
			currentUrl = stateManager.getSettings().page.getPageName();
			DataBuffer saved = storage.getData(stripFragment(currentUrl));
			if (saved != null)
			{
				DataBuffer wrapper = dataFactory.getBuffer();
				wrapper.appendChild(saved);
				refreshPageData();
				handleResult(true, wrapper);
			}
		}
	}

	/**
	 * Appends, in this order, a 500 record with the view width and height, a 600 record with
	 * version "1.2", a 651 record once setDirty has run, and the sticky 700 record, if any.
	 */
	private void addRequestHeaders(DataBuffer buffer)
	{
		// width/height
		DataBuffer temp = dataFactory.getBuffer();
		temp.writeLong(500L);
		int x = stateManager.getWidth();
		int y = stateManager.getHeight();
		temp.writeLong(x);
		temp.writeLong(y);
		buffer.appendChild(temp);

		// version
		temp = dataFactory.getBuffer();
		temp.writeLong(600L);
		temp.writeString("1.2");
		buffer.appendChild(temp);

		// extra data
		if (hasExtra)
		{
			temp = dataFactory.getBuffer();
			temp.writeLong(651L);
			temp.writeString("true");
			buffer.appendChild(temp);
		}

		// sticky data
		if (stickyData != null)
		{
			buffer.appendChild(stickyData);
		}
	}

	/**
	 * Redraws the current view instead of navigating. It passes backPending and size to setBusy
	 * and clears backPending, and with an empty stack it leaves the browser. It always returns
	 * true.
	 */
	boolean showPrevious(boolean size)
	{
		if (stateManager.getHistoryStack().isEmpty())
		{
			exitToHome();
		}
		else
		{
			stateManager.setBusy(backPending, size);
			backPending = false;
		}
		return true;
	}

	/**
	 * The URL tag of a request: a buffer holding the connection URL that the controller looked up.
	 */
	private DataBuffer urlTag(String url)
	{
		DataBuffer tag = dataFactory.getBuffer();
		tag.writeString(url);
		return tag;
	}

	/**
	 * Resolves a message key through the shared PlaceholderResolver.
	 */
	public static String getMessage(String key)
	{
		return PlaceholderResolver.getInstance().resolveKey(key);
	}

	private static boolean isEmpty(String value)
	{
		return (value == null || value.length() == 0);
	}

	/**
	 * Cuts at the first "#", so "p#x" becomes "p" and "p" stays "p". A null argument throws
	 * NullPointerException.
	 */
	static String stripFragment(String noFragment)
	{
		int fragment = noFragment.indexOf("#");
		if (fragment != -1)
		{
			noFragment = noFragment.substring(0, fragment);
		}
		return noFragment;
	}

	/**
	 * Rebuilds namedData from the top page. Each component whose loadData fills a buffer and that
	 * has a "name" property adds one entry, and the page's observers are appended after them.
	 * Callers depend on it so that requests and scripts see the current form values. An empty
	 * stack throws EmptyStackException from peek.
	 */
	final void refreshPageData()
	{
		stateManager.getSettings().namedData.removeAllElements();
		stateManager.getSettings().page = (Page) stateManager.getHistoryStack().peek();
		for (int i = 0; i < stateManager.getSettings().page.getComponentCount(); i++)
		{
			Widget item = stateManager.getSettings().page.getComponent(i);
			DataBuffer buffer = dataFactory.getBuffer();
			if (!item.loadData(buffer))
			{
				continue;
			}
			NamedData entry = new NamedData();

			entry.key = (String) item.getProperty(NAME_KEY);
			entry.value = buffer;
			if (entry.key != null)
			{
				stateManager.getSettings().namedData.addElement(entry);
			}
		}

		if (stateManager.getSettings().page.observers != null)
		{
			int observerCount = stateManager.getSettings().page.observers.size();

			for (int i = 0; i < observerCount; i++)
			{
				stateManager.getSettings().namedData.addElement(stateManager.getSettings().page.observers.elementAt(i));
			}

		}

	}

	/**
	 * Clears pendingData, cancels a step left pending by result 3, refreshes the form data and
	 * starts the session with it. Result 0 continues in processNavigation, 3 marks a pending step,
	 * 4 redraws, 5 does nothing, and any other value shows the action-failed message. An exception
	 * reports state 1 to the callback and returns false.
	 */
	final boolean loadCurrentPage()
	{
		try
		{

			if (stateManager.getSettings().pendingData != null)
			{
				stateManager.getSettings().pendingData.removeAllElements();
			}
			if (reloadPending)
			{
				sessionHandler.onCancel(0);
			}
			reloadPending = false;
			if (stateManager.getSettings().session == null)
			{
				return false;
			}

			requestManager.isReady();
			refreshPageData();
			if (stateManager.getSettings().session == null)
			{
				return false;
			}
			int result = stateManager.getSettings().session.start(this, stateManager.getSettings().namedData, sessionHandler);
			if (result == 0)
			{
				return processNavigation();
			}
			else if (3 == result)
			{
				reloadPending = true;
				return false;
			}
			else if (5 == result)
			{
				return false;
			}
			else if (4 == result)
			{
				showPrevious(true);
				return false;
			}
			else
			{
				errorMessage = BrowserStrings.actionFailedText;
				stateManager.setTitle(getMessage(errorMessage));
				return false;
			}
		}
		catch (Exception error)
		{
			if (callback != null)
			{
				callback.onState(1);
			}
			return false;
		}
	}

	/**
	 * Decides how a session step loads its page, in this order: the label script, a delayed step,
	 * a loaded page already in the history, a pending page, an async cached page, the coverage
	 * check, and finally a network request. It returns true when a page was shown or a request was
	 * sent.
	 */
	final boolean processNavigation()
	{
		if (stateManager.getSettings().session == null)
		{
			return false;

		}
		// The label script runs on the top page with namedData, results and history merged, with
		// later sources winning on equal keys.
		if (stateManager.getSettings().session.hasLabel())
		{
			Hashtable data = new Hashtable();
			copyParams(data, stateManager.getSettings().namedData);
			copyParams(data, stateManager.getSettings().session.getResults());
			copyParams(data, stateManager.getSettings().session.getHistory());

			if (stateManager.getHistoryStack().isEmpty())
			{
				stateManager.setTitle(getMessage(BrowserStrings.pageStackEmpty));
				return false;
			}
			stateManager.getSettings().page = (Page) stateManager.getHistoryStack().peek();
			Object result = scriptEngine.runScript(stateManager.getSettings().page.script, stateManager.getSettings().session.getLabel(), data,
					stateManager.getSettings().page, stateManager, storage, null);

			// FAIL from the label script redraws and stops. FAIL_WITHOUT_REFRESH stops without
			// redrawing.
			if (result != null && result.equals(ScriptHost.FAIL))
			{
				showPrevious(true);
				return false;
			}
			else if (result != null && result.equals(ScriptHost.FAIL_WITHOUT_REFRESH))
			{
				return false;
			}
		}
		// A step with a non-zero delay loads nothing now. Commands are flushed and the view
		// redrawn, with the size flag false only for the session titled "checkBlueTooth".
		if (stateManager.getSettings().session.getDelay() != 0)
		{
			flushCommands();
			showPrevious(!"checkBlueTooth".equals(stateManager.getSettings().session.title));
			return true;
		}
		else if (stateManager.getSettings().session.getDelay() == 0)
		{
			Page potential;

			// check history list
			Stack stack = stateManager.getHistoryStack();
			String key = stateManager.getSettings().session.getUrl();
			potential = null;
			// Looks for a loaded stacked page whose name equals the session URL exactly. The else
			// branch clears potential, so after the loop it is null unless a match broke out of
			// it.
			for (int i = 0; i < stack.size(); i++)
			{
				potential = (Page) stack.elementAt(i);
				String page = potential.getPageName();

				if (page.equals(key) && potential.loaded)
				{
					// page alreay exists, do not reload it
					break;
				}
				else
				{
					potential = null;
				}
			}
			if (potential != null)
			{
				pendingPages.remove(key);
			}
			else if (pendingPages.get(stripFragment(key)) != null)
			{
				potential = (Page) pendingPages.remove(stripFragment(key));
				String page = potential.getPageName();
				if (matchesPage(key, page))
				{
					potential.setPageName(key);
				}
			}

			if (potential != null)
			{
				try
				{
					// busy stays set while the reused page runs its scripts, so onEvent cannot act
					// on it in between.
					busy = true;
					Hashtable data = new Hashtable();
					copyParams(data, stateManager.getSettings().namedData);
					copyParams(data, stateManager.getSettings().session.getResults());
					copyParams(data, stateManager.getSettings().session.getHistory());
					if (data.containsKey("callFunction"))
					{
						DataBuffer callback = (DataBuffer) data.get("callFunction");
						// call the link method at the same time
						if (callback != null)
						{
							String method = callback.readString(0);
							if (method != null && method.length() != 0)
							{
								scriptEngine.runScript(potential.script, method, data, potential, stateManager, storage, null);
							}
						}
					}

					// The sequence is push, preLoad with the observers, showDialog (true only for
					// a newly pushed page), onLoad with fresh form data, a second refresh so
					// values that onLoad set are included, and onShow with namedData plus
					// pendingData.
					int result = pushPage(potential);
					if (result >= 0)
					{
						stateManager.getSettings().page.selectState(stateManager.getWidth(), stateManager.getHeight());
						if (stateManager.getSettings().page.loaded)
						{
							Hashtable base = new Hashtable();
							if (stateManager.getSettings().page.observers != null)
							{
								copyParams(base, stateManager.getSettings().page.observers);
							}
							scriptEngine.runScript(stateManager.getSettings().page.script, PRELOAD, base, stateManager.getSettings().page, stateManager, storage, null);
						}
						stateManager.showDialog(stateManager.getSettings().page, result == 0);
						if (stateManager.getSettings().page.loaded)
						{
							refreshPageData();

							Hashtable extras = new Hashtable();
							copyParams(extras, stateManager.getSettings().namedData);

							scriptEngine.runScript(stateManager.getSettings().page.script, ONLOAD, extras, stateManager.getSettings().page, stateManager, storage, null);
							refreshPageData();

							Hashtable dom = new Hashtable();
							copyParams(dom, stateManager.getSettings().namedData);
							copyParams(dom, stateManager.getSettings().pendingData);

							scriptEngine.runScript(stateManager.getSettings().page.script, ONSHOW, dom, stateManager.getSettings().page, stateManager, storage, null);

							showPrevious(true);

						}
						flushCommands();
						return true;
					}
					else
					{
						flushCommands();
						stateManager.setTitle(getMessage(BrowserStrings.pageStackError));
						return false;
					}
				}
				finally
				{
					busy = false;
				}
			}
			// Without a reusable page, a cached record is used only when its async flag is set.
			// For example, cached flags 0x85 show the page from the cache, while 0x05 still send a
			// request.
			busy = false;
			currentUrl = stateManager.getSettings().session.getUrl();
			String base = currentUrl;
			base = stripFragment(currentUrl);

			if (storage != null)
			{
				DataBuffer saved = storage.getData(base);
				if (saved != null && (((int) saved.readLong(5) & 0x80) != 0))
				{
					DataBuffer result = dataFactory.getBuffer();
					result.appendChild(saved);
					handleResult(true, result);
					return true;
				}

			}
			// With a count of zero, a no-coverage message is shown and no request is sent.
			if (coverageChecker != null && coverageChecker.getCount() == 0)
			{
				// display no cell coverage
				String message = noCellMessage();
				stateManager.openPage(null, message, "OK", null, 0, null, null);
				return false;
			}
			// non-history mode, form data request
			DataBuffer params = dataFactory.getBuffer();

			// A 400 request: the URL tag, then one child per form entry (key string plus value),
			// then the session results, each appended even without a value, then history entries,
			// but only those with a non-empty key and a value.
			params.writeLong(400L);
			DataBuffer url = urlTag(requestManager.lookup(base));
			params.appendChild(url);

			for (int i = 0; i < stateManager.getSettings().namedData.size(); i++)
			{
				DataBuffer entry = dataFactory.getBuffer();
				entry.writeString(((NamedData) stateManager.getSettings().namedData.elementAt(i)).key);
				stateManager.getSettings().namedData.elementAt(i);
				entry.appendChild(((NamedData) stateManager.getSettings().namedData.elementAt(i)).value);
				params.appendChild(entry);
			}

			Vector scriptVariables = stateManager.getSettings().session.getResults();
			if (scriptVariables != null)
			{
				for (int i = 0; i < scriptVariables.size(); i++)
				{
					DataBuffer mark = dataFactory.getBuffer();
					mark.writeString(((NamedData) scriptVariables.elementAt(i)).key);

					if (((NamedData) scriptVariables.elementAt(i)).value != null)
					{
						mark.appendChild(((NamedData) scriptVariables.elementAt(i)).value);
					}
					params.appendChild(mark);
				}
			}

			Vector historyVariables = stateManager.getSettings().session.getHistory();

			if (historyVariables != null)
			{
				for (int i = 0; i < historyVariables.size(); i++)
				{
					DataBuffer mark = dataFactory.getBuffer();
					NamedData nvp = (NamedData) historyVariables.elementAt(i);
					if (nvp.key != null && nvp.key.length() != 0)
					{
						mark.writeString(nvp.key);

						if (((NamedData) historyVariables.elementAt(i)).value != null)
						{
							mark.appendChild(((NamedData) historyVariables.elementAt(i)).value);
							params.appendChild(mark);
						}
					}
				}
			}
			sendRequest(params, base, false);
			return true;
		}
		return false;
	}

	/**
	 * Clears the view cache, cancels the action handler, empties the data cache and drops pending
	 * pages. The history stack is left as it is, and it always returns true.
	 */
	public final boolean reset()
	{
		if (requestManager != null)
		{
			requestManager.isReady();
		}
		if (stateManager != null)
		{
			stateManager.getCurrentUrl();
			stateManager.getCache().clear();
		}
		if (sessionHandler != null)
		{
			sessionHandler.onCancel(0);
		}

		if (storage != null)
		{
			storage.clearAll();
		}
		pendingPages = new Hashtable();
		return true;
	}

	/**
	 * Reloads the current page's data through the UI context when a page is set, and always
	 * returns true.
	 */
	private boolean updatePage()
	{
		if (stateManager != null && stateManager.getSettings() != null && stateManager.getSettings().page != null)
		{
			stateManager.getSettings().page.loadData(uiManager);
		}
		return true;
	}

	/**
	 * construct a no cell coverage message that will be displayed to the end user
	 */
	private String noCellMessage()
	{
		String message = "There is no cell coverage in this area";

		if (resourceStore != null)
		{
			// When expansion yields the bare placeholder name, the key is taken as unknown and the
			// default text is kept.
			message = this.resourceStore.expandPlaceholders("$(common.nocell.error)");
			if (message.equals("common.nocell.error"))
			{
				message = "There is no cell coverage in this area";
			}
		}
		return message;
	}

	/**
	 * Loads the cache's default data into the resolver and turns on substitution. Nothing changes
	 * when the cache has no default data.
	 */
	private void refreshStoredData()
	{
		DataBuffer buffer = storage.getDefaultData();

		if (buffer != null)
		{
			resourceStore.loadResources(buffer);
			resourceStore.substitutionEnabled = true;
		}
	}

	/**
	 * Answers only the SyncLock.lock key, with the current page's resource name. Any other key
	 * gives null, and a null key throws.
	 */
	public final Object getLockValue(Object key)
	{
		if (key.equals(SyncLock.lock))
		{
			return stateManager.getSettings().page.resourceName;
		}
		else
		{
			return null;
		}
	}

	@Override
	public final void onProgress(int id, int percent)
	{
		// Progress with id 5 is ignored.
		if (id == 5)
		{
			return;
		}
		// During a page-event request the view jumps to the saved fallback target on every
		// progress call. Otherwise the percentage is shown with the session's detail text or the
		// localized loading text.
		if (pendingReload)
		{
			if (!isEmpty(pendingTarget))
			{
				stateManager.goTo(pendingTarget, pendingFlag, pendingTitle);
			}
		}
		else
		{
			if (stateManager.getSettings().session != null && !isEmpty(stateManager.getSettings().session.detail))
			{
				stateManager.handleKey(percent, stateManager.getSettings().session.detail);
			}
			else
			{
				String loading = getMessage(BrowserStrings.loadingText);
				stateManager.handleKey(percent, loading);
			}
		}
	}

	/**
	 * Always sets the cache group sizes to 0, 15 and 0, whatever the arguments. The cast relies on
	 * initialize having created the cache as a DataCacheImpl.
	 */
	public final void configureGroups(int glue, int map, int sun, int phone)
	{
		((DataCacheImpl) storage).setGroupSizes(0, 15, 0);
	}

	@Override
	public final void onData(int id, DataBuffer data)
	{
		// Resource data is handled later on the UI context by ResourceLoadTask.
		this.uiManager.addCallback(new ResourceLoadTask(this, id, data));
	}

	public final void setStateCallback(StateCallback callback)
	{
		this.callback = callback;
	}

	public final void setActionHandler(ActionHandler handler)
	{
		this.sessionHandler = handler;
	}

	/**
	 * Registers this object as the controller's listener and the controller as the UI context's
	 * listener. The second call needs uiManager from initialize.
	 */
	public final void setBrowserController(BrowserController requestHandler)
	{
		this.requestManager = requestHandler;
		requestHandler.setListener(this);
		uiManager.setListener(requestHandler);
	}

	public final void setBrowserView(BrowserView view)
	{
		this.stateManager = view;
		stateManager.setListener(this);
	}

	public final void setCountProvider(CountProvider coverageChecker)
	{
		this.coverageChecker = coverageChecker;
	}

	/**
	 * Brings the page to the view size before it loads its data, so the layout state matches the
	 * screen.
	 */
	protected void attachPage(Page page)
	{
		syncPageSize(page);
		page.loadData(uiManager);
	}

	public final void setScriptFunction(ScriptFunction function)
	{
		this.scriptEngine.setCallback(function);
	}

	@Override
	public final void onLoaded(DataBuffer wrapper)
	{
		// Cleared before the task is queued, so an onTitle that follows no longer clears the
		// history.
		firstLoad = false;
		uiManager.addCallback(new NavigateTask(this, wrapper));
	}

	/**
	 * Stores the page entries (type 1231) and resource entries (type 1999) of the given buffers, unpacking them first when
	 * they are marked as compressed.
	 */
	public final void loadCachedData(DataBuffer pages, DataBuffer resources)
	{
		try
		{
			if (storage != null)
			{
				if (pages != null)
				{
					// Each buffer starts with its type, then a compressed flag, where 1 means each
					// child's binary holds a packed record. A child that fails to unpack or
					// unpacks to null is skipped. Pages with an empty key are skipped, async pages
					// are stored with priority 4, and pages with priority 1 or 2 are not stored.
					long type = pages.readLong(0);
					long compressed = pages.readLong(1);
					if (type == 1231L)
					{
						int count = pages.getChildCount();
						for (int i = 0; i < count; i++)
						{
							DataBuffer item = pages.getChild(i);
							if (compressed == 1L)
							{
								byte[] bytes;
								try
								{
									byte[] packed = item.getBinary();
									bytes = CompressedPayloadReader.decompress(dataFactory, packed);
									if (bytes == null)
									{
										continue;
									}
								}
								catch (Exception e)
								{
									continue;
								}
								item = dataFactory.wrap(bytes, 0);
							}
							String key = item.readString(0);
							if (key != null && key.trim().length() != 0)
							{
								if (((int) item.readLong(5) & 0x80) != 0)
								{
									storage.putWithPriority(key, 4, item);
								}
								else
								{
									int priority = (int) item.readLong(5) & 0x3f;
									if (priority != 2 && priority != 1)
									{
										storage.putWithPriority(key, priority, item);
									}
								}
							}
						}
					}
				}
				if (resources != null)
				{
					long type = resources.readLong(0);
					long compressed = resources.readLong(1);
					if (type == 1999L)
					{
						int count = resources.getChildCount();
						for (int i = 0; i < count; i++)
						{
							DataBuffer item = resources.getChild(i);
							if (compressed == 1L)
							{
								byte[] bytes;
								try
								{
									byte[] packed = item.getBinary();
									bytes = CompressedPayloadReader.decompress(dataFactory, packed);
									if (bytes == null)
									{
										continue;
									}
								}
								catch (Exception e)
								{
									continue;
								}
								item = dataFactory.wrap(bytes, 0);
							}
							String key = item.readString(0);
							// A resource is stored only with a non-blank key and binary data.
							if (key != null && key.trim().length() != 0 && item.getBinary() != null)
							{
								storage.putItem(key, item);
							}
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
		}
	}

	public final void initialize(ByteMap glue, ByteMap mainIndex, ByteMap subIndex, ByteMap style, DataFactory dataSet, UiContext uiManager)
	{
		// Runs once under this object's lock, and later calls are ignored even with other
		// arguments. The cache and resolver must exist before refreshStoredData. A null uiManager
		// leaves the field unset, so the page builder receives null.
		synchronized (this)
		{
			if (!initialized)
			{
				this.dataFactory = dataSet;
				storage = DataCacheImpl.getInstance(glue, mainIndex, subIndex, style, dataSet, uiManager);
				resourceStore = PlaceholderResolver.getInstance();
				refreshStoredData();
				if (uiManager != null)
				{
					this.uiManager = uiManager;
					this.uiManager.resourceStore = storage;
					this.uiManager.dataSet = dataSet;
				}
				viewFactory = new PageBuilder(this.uiManager, dataSet);
				scriptEngine = new FScriptEngine(new FScriptFunctions(), dataSet, this);
				initialized = true;
			}
		}

	}

	@Override
	public final void onTitle(String message)
	{
		// Before the first onLoaded, a title arriving while the view is loading clears the
		// history.
		if (isActive() && firstLoad)
		{
			stateManager.clearHistory();
		}
		stateManager.getCurrentUrl();
		if (pendingReload)
		{
			// A page-event reply queues a ReloadTask. Any other reply redraws the page and opens a
			// mode-10 message page over it.
			uiManager.addCallback(new ReloadTask(this));
		}
		else
		{
			// The page first, so that the message shows on it when another screen is on top
			showPrevious(true);
			stateManager.openPage(null, message, null, null, 10, null, null);
		}
	}

	/**
	 * Sends a 400 request holding the mode, the URL tag and params. sendRequest marks it with kind
	 * 110 and sets pendingReload. The fallback, title and flag are kept for onProgress. Without
	 * coverage, only the message is shown.
	 */
	public final void handlePageEvent(String url, int mode, DataBuffer params, String fallback, String title, boolean history)
	{

		if (coverageChecker != null && coverageChecker.getCount() == 0)
		{
			// display no cell coverage
			String message = noCellMessage();
			stateManager.openPage(null, message, "OK", null, 0, null, null);
			return;
		}
		pendingTarget = fallback;
		pendingTitle = title;
		pendingFlag = history;

		DataBuffer request = dataFactory.getBuffer();
		request.writeLong(400L);
		request.writeLong(mode);
		DataBuffer tag = urlTag(requestManager.lookup(url));
		request.appendChild(tag);
		request.appendChild(params);
		requestManager.setListener(this);
		sendRequest(request, url, true);
	}

	public final void putTransientData(String key, DataBuffer data)
	{
		storage.putTransient(key, data);

	}

	public final void setLookup(String page, String urlPrefix, String codeFunction)
	{
		lookupPrefix = page;
		lookupTarget = urlPrefix;
		lookupFunction = codeFunction;
	}

	/**
	 * The top page and a copy of the current form data are captured now. UpdateTask uses them
	 * later even if the page changes meanwhile.
	 */
	public final void scheduleUpdate(String url, String label, Vector namedData)
	{
		Hashtable namedDataHt = new Hashtable();
		Page page = (Page) stateManager.getHistoryStack().peek();
		refreshPageData();
		copyParams(namedDataHt, stateManager.getSettings().namedData);
		uiManager.addCallback(new UpdateTask(this, label, page, url, namedDataHt, namedData));
	}

	/**
	 * Replaces the form data with the NamedData entries of params (other objects are ignored),
	 * copying them to both namedData and pendingData. It then starts a new session with delay 0,
	 * so processNavigation takes the immediate-load branch.
	 */
	public final void openUrl(String url, Vector params)
	{
		stateManager.getSettings().pendingData.removeAllElements();
		stateManager.getSettings().namedData.removeAllElements();
		if (reloadPending)
		{
			sessionHandler.onCancel(0);
		}
		reloadPending = false;
		requestManager.isReady();
		if (params != null)
		{
			for (int i = 0; i < params.size(); i++)
			{
				Object item = params.elementAt(i);
				if (item instanceof NamedData)
				{
					stateManager.getSettings().namedData.addElement(item);
					stateManager.getSettings().pendingData.addElement(item);
				}
			}
		}
		stateManager.getSettings().session = new BrowserSession(dataFactory);
		stateManager.getSettings().session.setUrl(url);
		stateManager.getSettings().session.setDelay(0);
		// immediately process
		processNavigation();

	}

	/**
	 * Throws before initialize. Without reload, a cached page is shown directly, and its NamedData
	 * are added to namedData, without clearing it, and to pendingData. Otherwise they go to
	 * pendingData and into the 400 request as key and value children.
	 */
	public final synchronized void navigate(String link, Vector names, boolean reload) throws BrowserException
	{
		stateManager.getSettings().pendingData.removeAllElements();
		if (!initialized)
		{
			throw new BrowserException("BrowserCore is not initialized.");
		}
		currentUrl = link;
		String base = link;
		base = stripFragment(base);

		// Unlike processNavigation, any cached record is used here, whether or not its async flag
		// is set.
		if (!reload && storage != null)
		{
			DataBuffer saved = storage.getData(base);
			if (saved != null)
			{
				DataBuffer wrapper = dataFactory.getBuffer();
				wrapper.appendChild(saved);
				if (names != null)
				{
					for (int i = 0; i < names.size(); i++)
					{
						Object item = names.elementAt(i);
						if (item instanceof NamedData)
						{
							stateManager.getSettings().namedData.addElement(item);
							stateManager.getSettings().pendingData.addElement(item);
						}
					}
				}
				handleResult(true, wrapper);
				return;
			}
		}
		if (names != null)
		{
			for (int i = 0; i < names.size(); i++)
			{
				Object item = names.elementAt(i);
				if (item instanceof NamedData)
				{
					stateManager.getSettings().pendingData.addElement(item);
				}
			}
		}
		DataBuffer request = dataFactory.getBuffer();

		request.writeLong(400L);

		DataBuffer url = urlTag(requestManager.lookup(base));
		request.appendChild(url);
		if (names != null)
		{
			for (int i = 0; i < names.size(); i++)
			{
				Object item = names.elementAt(i);
				if (item instanceof NamedData)
				{
					DataBuffer connection = dataFactory.getBuffer();
					connection.writeString(((NamedData) item).key);
					connection.appendChild(((NamedData) item).value);

					request.appendChild(connection);
				}
			}
		}
		sendRequest(request, base, false);

	}

	/**
	 * Runs after an async (2009) record was applied to the page script: when it served an ad, the
	 * page changed and is shown again.
	 */
	final void loadAds(boolean noAd)
	{
		if (!noAd)
		{
			resumeCurrent();
		}
	}

	/**
	 * Whatever the flag, it sets hasExtra permanently and enables the controller.
	 */
	public final void setDirty(boolean flag)
	{
		this.hasExtra = true;
		requestManager.setEnabled(true);
	}

	@Override
	public final boolean isActive()
	{
		return stateManager.isLoading();
	}

	@Override
	public final boolean onEvent(int effect, int id, Object payload)
	{
		// The return value tells the caller whether the event was consumed.
		boolean consume = true;
		if (busy)
		{
			consume = effect == 4 || effect == 1;
			return consume;
		}
		switch (effect)
		{
			case 1:
			{
				// The payload names a script function. When the upper 16 bits of id are set, the
				// arguments are id & 0xFFFF and id >>> 17. For example, id 0x00050003 gives 3 and
				// 2, while id 7 gives just 7. A ScheduleTask follows the call.
				String key = (String) payload;
				if (key != null)
				{
					refreshPageData();
					Hashtable data = new Hashtable();
					copyParams(data, stateManager.getSettings().namedData);

					if (stateManager.getSettings().session != null)
					{
						copyParams(data, stateManager.getSettings().session.getHistory());
					}
					Vector unnamedData = new Vector();
					if ((id >>> 16) > 0)
					{
						unnamedData.addElement(new Long(id & 0xFFFF));
						unnamedData.addElement(new Long(id >>> 17));
					}
					else
					{
						unnamedData.addElement(new Long(id));
					}
					Page page = (Page) stateManager.getHistoryStack().peek();
					scriptEngine.invoke(page.script, key, data, page, stateManager, storage, unnamedData);
					this.uiManager.addCallback(new ScheduleTask(this));
				}
				else
				{
					// With a null payload on the only page, a page that validates closes the
					// browser.
					if (this.stateManager.getHistoryStack().size() == 1)
					{
						if (stateManager.getSettings().page.validate())
						{
							// close browser
							exitToHome();
							break;
						}
					}
				}

				break;
			}
			case 2:
			{
				// Reloads the current URL through a queued task, cancelling the session step first
				// when one is pending.
				String current = stateManager.getCurrentUrl();
				requestManager.isReady();
				if (reloadPending && stateManager.getSettings().session != null)
				{
					stateManager.getSettings().session.cancelStep();
				}
				uiManager.addCallback(new UrlNavigateTask(this, current));
				break;
			}
			case 3:
			{
				if (this.stateManager.getHistoryStack().size() == 0)
				{
					return false;
				}
				// id selects a sub-session of the top page. A validating page is popped when more
				// than one page is stacked. The sub-session is taken only when the page now on top
				// does not validate, and only then is the event consumed.
				if (stateManager.getSettings().page.validate())
				{
					// destroy current page
					if (stateManager.getHistoryStack().size() > 1)
					{
						stateManager.getHistoryStack().pop();
					}
				}
				stateManager.getSettings().page = (Page) stateManager.getHistoryStack().peek();
				BrowserSession session = (BrowserSession) stateManager.getSettings().page.subPages.get(new Integer(id));
				if (session != null)
				{
					if (!stateManager.getSettings().page.validate())
					{
						stateManager.getSettings().session = session;
						uiManager.addCallback(new ClearCurrentPageTask(this, session));
						break;
					}
				}
				consume = false;
				break;
			}
			case 4:
			{
				// Hides the top page by name through a queued task, and reports not consumed on an
				// empty stack.
				if (stateManager.getHistoryStack().isEmpty())
					return false;
				Page item = (Page) stateManager.getHistoryStack().peek();
				String pageName = item.getPageName();
				uiManager.addCallback(new HideTask(this, pageName));
				break;
			}
			case 6:
			{
				sessionHandler.handleAction(null, 10009, null, null, null);
				break;
			}
			case 7:
			{
				String helpPage = stateManager.getSettings().page != null ? stateManager.getSettings().page.resourceName : null;
				// The help label goes as a page step passes it, the value's child; a page that names
				// no help has none, and Back on its message only closes the message.
				if (helpPage == null)
					break;
				// Sends action 10011 with one child buffer holding the help page name.
				DataBuffer data = dataFactory.getBuffer();
				DataBuffer label = dataFactory.getBuffer();
				label.writeString(helpPage);
				data.appendChild(label);
				sessionHandler.handleAction(null, 10011, data, null, null);
				break;

			}
			case 8:
			{
				Page page = (Page) stateManager.getHistoryStack().peek();
				// Only on the page named lookupPrefix (ignoring case), and only when the pressed
				// key occurs in lookupTarget, does the lookup function run with the key. The event
				// is consumed only when the function returns ScriptHost.ONE.
				if (page != null && lookupPrefix != null && page.getPageName().equalsIgnoreCase(lookupPrefix))
				{

					if (lookupTarget != null && lookupFunction != null)
					{
						String lastKey = (String) payload;
						if ((lookupTarget).indexOf(lastKey) >= 0)
						{
							Vector functionParams = new Vector();
							functionParams.addElement(lastKey);
							Object result = scriptEngine.invoke(page.script, lookupFunction, new Hashtable(), page, stateManager, storage, functionParams);
							flushCommands();
							showPrevious(true);
							return result == ScriptHost.ONE;
						}

					}
				}
				return false;

			}
			case 9:
			{
				ScriptCall command = (ScriptCall) payload;
				// The command's flag decides whether the event is consumed.
				consume = this.handleScriptCommand(command, stateManager.getSettings().page.getPageName());
				flushCommands();
				break;
			}
			case 10:
			{
				int progress;
				int mode;
				// The payload is a Vector of two Integers, progress and then mode. A failure while
				// attaching the page is swallowed and skips setLoading, but the event still counts
				// as consumed.
				Vector names = (Vector) payload;
				progress = (Integer) names.elementAt(0);
				mode = (Integer) names.elementAt(1);

				stateManager.setProgress(progress);
				stateManager.setMode(mode);
				try
				{
					Page page = (Page) stateManager.getHistoryStack().peek();
					attachPage(page);
					flushCommands();
					stateManager.setLoading(true);
				}
				catch (Exception e)
				{
				}
				return true;
			}
			default:
			{
				consume = false;
				break;
			}
		}
		return consume;
	}

	/**
	 * Dispatches on the opcode. Opcodes 0, 1, 2 and 4 queue tasks, while 3, 5, 7 and 8 call a page
	 * script function at once. It returns the command's flag whatever was done.
	 */
	public final boolean handleScriptCommand(ScriptCall command, String url)
	{
		int code = command.getOpcode();

		switch (code)
		{
			case 0:
				uiManager.addCallback(new SuspendTask(this));
				break;
			case 1:
				uiManager.addCallback(new TextPageLoader(this, url, command));
				break;
			case 2:
				uiManager.addCallback(new ShowTask(this, url));
				break;
			case 3:
			case 5:
			{
				// The value names the function, and the command name is its only argument. The
				// form data is refreshed first, and the merged table includes session results and
				// history.
				String name = command.getName();
				String link = (String) command.getValue();
				Vector params = new Vector();
				params.addElement(name);

				refreshPageData();
				Hashtable data = new Hashtable();
				copyParams(data, stateManager.getSettings().namedData);
				copyParams(data, stateManager.getSettings().session.getResults());
				copyParams(data, stateManager.getSettings().session.getHistory());
				if (link != null && link.length() != 0)
				{
					scriptEngine.invoke(stateManager.getSettings().page.script, link, data, stateManager.getSettings().page, stateManager, storage, params);
				}
			}
				break;
			case 4:
				uiManager.addCallback(new ResumeTask(this));
				break;
			case 7:
			{
				String name = command.getName();
				// The value is a Vector of function and condition. The arguments are the name, the
				// condition and an empty JSONObject, with no data table.
				String link = (String) ((Vector) command.getValue()).elementAt(0);
				String condition = (String) ((Vector) command.getValue()).elementAt(1);

				Vector params = new Vector();
				params.addElement(name);
				params.addElement(condition);
				params.addElement(new org.json.me.JSONObject());
				if (link != null && link.length() != 0)
				{
					scriptEngine.invoke(stateManager.getSettings().page.script, link, null, stateManager.getSettings().page, stateManager, storage, params);
				}
			}
				break;
			case 8:
			{
				String name = command.getName();
				// The name must be a decimal integer, since Integer.valueOf throws
				// NumberFormatException otherwise. The function comes from a String value or from
				// the first element of a Vector value.
				Long id = new Long(Integer.valueOf(name).longValue());
				String link = command.getValue() instanceof Vector ? (String) ((Vector) command.getValue()).elementAt(0) : "";
				if (command.getValue() instanceof String)
					link = (String) command.getValue();
				Vector params = new Vector();
				params.addElement(id);
				if (link != null && link.length() != 0)
				{
					scriptEngine.invoke(stateManager.getSettings().page.script, link, null, stateManager.getSettings().page, stateManager, storage, params);
				}
			}
				break;
			default:
				break;
		}
		return command.isFlag();
	}

	public final boolean submitConnection(ConnectionInfo item)
	{
		return requestManager.submit(item);
	}

	public final DataBuffer getData(String key)
	{
		return storage.getStored(key);
	}

	public final void onCallback(int cause, DataBuffer data)
	{
		// Cleared for every cause, so a step left pending is not cancelled again later.
		reloadPending = false;
		switch (cause)
		{
			case 0:
				uiManager.addCallback(new ResetTask(this));
				break;
			case 2:
			{

				// Drops the session and opens an OK message with the reply's first string, or the
				// action-failed text when the reply has none.
				stateManager.getSettings().session = null;
				errorMessage = getMessage(BrowserStrings.actionFailedText);
				if (data != null && data.getStringCount() > 0)
				{
					String key = data.readString(0);
					if (!isEmpty(key))
					{
						errorMessage = key;
					}
				}
				if (stateManager != null)
				{
					stateManager.openPage(null, errorMessage, "OK", null, 0, null, null);
				}
				break;

			}
			case 4:
				// Drops the session, applies the view bounds (progress, then mode), resizes and
				// reloads the top page and flushes commands. Errors there are swallowed.
				// setLoading then gets backPending, which is cleared.
				stateManager.getSettings().session = null;

				if (stateManager != null)
				{
					stateManager.getCurrentUrl();
					int[] vals = stateManager.getBounds();
					int value = vals[0], max = vals[1];
					stateManager.setProgress(value);
					stateManager.setMode(max);
					try
					{
						Page item = (Page) stateManager.getHistoryStack().peek();
						syncPageSize(item);
						item.loadData(uiManager);
						flushCommands();
					}
					catch (Exception e)
					{
					}
					stateManager.setLoading(backPending);
					backPending = false;
				}
				break;
			default:
				break;

		}
	}

	/**
	 * The page's width and height properties must hold Integers. It updates them and calls
	 * selectState only when they differ from the view, so a 240x320 page on a 320x240 view is
	 * switched while a matching page is left alone.
	 */
	public final void syncPageSize(Page page)
	{
		if (page == null)
			return;
		int widthValue = ((Integer) page.getProperty(Widget.KEY_WIDTH)).intValue();
		int heightValue = ((Integer) page.getProperty(Widget.KEY_HEIGHT)).intValue();
		int width = stateManager.getWidth();
		int height = stateManager.getHeight();
		if (widthValue != width || heightValue != height)
		{
			page.setProperty(Widget.KEY_WIDTH, new Integer(width));
			page.setProperty(Widget.KEY_HEIGHT, new Integer(height));
			page.selectState(width, height);
		}
	}

	/**
	 * Replaces the child of the default data whose first string equals the item's key, or appends
	 * the item when none does. It then stores the default data and reloads the resolver. For
	 * example, keys [a, b] and an item "b" replace index 1. Pending pages are dropped first.
	 */
	public final void updateStoredData(DataBuffer item)
	{
		clearPendingPages();
		if (item != null)
		{
			DataBuffer base = storage.getDefaultData();
			if (base == null)
			{
				base = dataFactory.getBuffer();
			}
			String key = item.readString(0);
			int pos = -1;
			for (int i = 0; i < base.getChildCount(); i++)
			{
				String lastKey = base.getChild(i).readString(0);
				if (key.equals(lastKey))
				{
					pos = i;
					break;
				}
			}
			if (pos != -1)
			{
				base.setChild(item, pos);
			}
			else
			{
				base.appendChild(item);
			}
			storage.putData(base);
			refreshStoredData();
		}
	}

	public final void setBackPending(boolean pending)
	{
		backPending = pending;
	}

	public final void storeData(int type, DataBuffer item)
	{

		if (item == null)
		{
			return;
		}
		String key = item.readString(0);
		if (key == null || key.trim().length() == 0)
		{
			return;
		}
		// Type 1 is a page. An async page goes in with priority 5. Any other page first removes
		// its old entry and is stored again only when its priority is not 1 or 2. Type 2 is a
		// resource, and other types are ignored.
		if (type == 1)
		{
			int TYPE_MASK = 0x80;
			int TYPE_ASYNC = 0x80;
			if ((((int) item.readLong(5) & TYPE_MASK) == TYPE_ASYNC))
			{
				storage.putWithPriority(key, 5, item);
			}
			else
			{
				storage.removeKey(key);
				if ((((int) item.readLong(5) & 0x3f) != 2 && (((int) item.readLong(5) & 0x3f) != 1)))
				{
					storage.putWithPriority(key, ((int) item.readLong(5) & 0x3f), item);
				}
			}
		}
		else if (type == 2)
		{
			storage.putItem(key, item);
		}
	}

	/**
	 * Removes only transient data stored under key.
	 */
	public final void remove(String key)
	{
		storage.removeTransient(key);
	}

	public final boolean isInitialized()
	{
		return this.initialized;
	}

	public final void clearPendingPages()
	{
		if (pendingPages != null)
		{
			pendingPages.clear();
		}
	}

	public final void deleteStoredData(String groupKey)
	{
		if (storage == null || groupKey == null)
		{
			return;
		}
		this.storage.removeByGroup(groupKey);
	}

	public final BrowserView getWindow()
	{
		return stateManager;
	}

	public final void showMessage(String key)
	{
		uiManager.addCallback(new PageCreateTask(this, key));
	}

	public final StateCallback getUiConnector()
	{
		return this.callback;
	}

	public final UiContext getUiManager()
	{
		return this.uiManager;
	}

	public final ScriptHost getScriptEngine()
	{
		return this.scriptEngine;
	}

	/**
	 * Resets the state and reports state 0 to the callback. exitToError reports 2, and
	 * loadCurrentPage reports 1 on failure.
	 */
	public final void exitToHome()
	{
		reset();
		if (callback != null)
		{
			callback.onState(0);
		}
	}

	public final void exitToError()
	{
		reset();
		if (callback != null)
			callback.onState(2);
	}

	public final boolean resumeCurrent()
	{
		return showPrevious(true);
	}

	/**
	 * Reloads the page data, then turns every non-empty unresolved token into a localized key in
	 * one buffer and empties the list. When at least one key was written and a page is set, a
	 * kind-200 request with headers is sent through restore under the page name.
	 */
	public final void flushCommands()
	{
		synchronized (syncLock)
		{
			updatePage();
			if (uiManager.getUnresolvedKeys() == null)
				return;
			int numUnresolvedKeys = 0;
			if (uiManager.getUnresolvedKeys() != null)
			{
				numUnresolvedKeys = uiManager.getUnresolvedKeys().size();
			}
			if (numUnresolvedKeys > 0)
			{
				DataBuffer base = dataFactory.getBuffer();
				for (int i = 0; i < numUnresolvedKeys; i++)
				{
					String token = (String) uiManager.getUnresolvedKeys().elementAt(i);
					if (token == null)

					{
						continue;
					}
					if (token == null || (token.length() == 0))
					{
						// forget this token
						continue;
					}
					// For example, "icon|2" is sent as "icon", while "|x" stays whole because its
					// separator sits at position 0.
					int position = token.indexOf(SEPARATOR);
					if (position > 0)
					{
						token = token.substring(0, position);
					}
					base.writeString(uiManager.localizeKey(token));
				}
				uiManager.getUnresolvedKeys().removeAllElements();
				if (base.getStringCount() > 0)
				{
					if (stateManager.getSettings().page != null)
					{
						DataBuffer outer = dataFactory.getBuffer();
						outer.appendChild(base);

						DataBuffer middle = dataFactory.getBuffer();
						middle.writeLong(200L);
						middle.appendChild(outer);

						addRequestHeaders(middle);
						DataBuffer packet = dataFactory.getBuffer();
						packet.appendChild(middle);
						requestManager.restore(packet, stateManager.getSettings().page.getPageName());
					}
				}
			}
		}
	}

	public final Hashtable getCache()
	{
		return this.stateManager.getCache();
	}

	/**
	 * onPause resets the cache, while onStop and reset clear it fully.
	 */
	public final void onPause()
	{
		if (storage != null)
		{
			storage.reset();
		}
	}

	/**
	 * Resets, pops and resets every page, clears the view cache, releases the data cache and the
	 * resolver singleton, and drops all references. With initialized false and the instance
	 * cleared, the next getInstance yields a core that needs initialize again.
	 */
	public final void shutdown()
	{
		reset();
		if (stateManager != null)
		{
			Stack stack = stateManager.getHistoryStack();
			while (!stack.isEmpty())
			{
				Page page = (Page) stack.pop();
				page.reset();
			}

			stateManager.getCache().clear();
		}
		if (storage != null)
		{
			storage.release();
		}
		PlaceholderResolver.getInstance().strings = null;
		PlaceholderResolver.instance = null;
		uiManager = null;
		callback = null;
		sessionHandler = null;
		stateManager = null;
		storage = null;
		viewFactory = null;
		requestManager = null;
		errorMessage = null;
		stickyData = null;
		dataFactory = null;
		scriptEngine = null;
		initialized = false;
		instance = null;
	}

	public final DataFactory getDataFactory()
	{
		return this.dataFactory;
	}

	public final void onStop()
	{
		if (storage != null)
		{
			storage.clearAll();
		}
	}

	/**
	 * Like navigateBack without the onBack script or the single-page exit. A modal page on top is
	 * kept, and only non-modal pages above the first modal one are popped and reset. For example,
	 * [A modal, B not modal] leaves A on top.
	 */
	public final void goBack()
	{
		if (stateManager.getSettings().session != null)
		{
			stateManager.getSettings().session.cancelStep();
		}
		if (stateManager.getHistoryStack().size() == 0)
		{
			exitToHome();
			return;
		}
		while (true)
		{
			try
			{
				stateManager.getSettings().page = (Page) stateManager.getHistoryStack().peek();
			}
			catch (EmptyStackException e)
			{
				exitToHome();
				return;
			}
			if (stateManager.getSettings().page.modal)
			{
				break;
			}
			else
			{
				stateManager.getHistoryStack().pop();
				stateManager.getSettings().page.reset();
			}
		}
		// A page that is not ready is shown again as the same object. A ready page is popped and
		// rebuilt from its cached record.
		if (!stateManager.getSettings().page.isReady())
		{
			// reload the page
			int result = pushPage(stateManager.getSettings().page);
			if (result >= 0)
			{
				stateManager.getSettings().page.selectState(stateManager.getWidth(), stateManager.getHeight());
				stateManager.showDialog(stateManager.getSettings().page, result == 0);
				if (stateManager.getSettings().page.loaded)
				{
					refreshPageData();

					Hashtable dom = new Hashtable();
					copyParams(dom, stateManager.getSettings().namedData);

					scriptEngine.invoke(stateManager.getSettings().page.script, ONSHOW, dom, stateManager.getSettings().page, stateManager, storage, null);
					showPrevious(true);
				}
				flushCommands();
				return;
			}
			else
			{
				flushCommands();
				stateManager.setTitle(getMessage(BrowserStrings.pageStackError));
				return;
			}
		}
		else
		{

			stateManager.getHistoryStack().pop();
		}

		currentUrl = stateManager.getSettings().page.getPageName();
		String base = currentUrl;
		base = stripFragment(base);
		DataBuffer saved = storage.getData(base);
		if (saved != null)
		{
			DataBuffer wrapper = dataFactory.getBuffer();
			wrapper.appendChild(saved);

			refreshPageData();
			handleResult(true, wrapper);
		}

	}

}
