/*
 * Drives a favorite-address editing flow with three screens: a summary panel (view 6002), a
 * name-entry panel (6003) and a checklist of stored addresses (6009). createView dispatches each
 * view id to its builder, and refreshView rebuilds a screen when the flow asks for it. checkEvent
 * turns raw input events into action ids, and acceptsAction then copies widget contents into the
 * shared context before it defers to the superclass. The screens pass state to each other only
 * through context keys such as the selected names, the excluded names, the typed address text and
 * the current address, so each builder shows what the earlier actions stored.
 */
package com.fenvovel.module.address.editFav;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;
import com.fenvovel.module.addressbook.AcDefaultFlow;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.ItemContainer;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.LayoutHelper;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Vector;

/**
 * Works as a flow and also as the event filter for its own widgets, because several builders pass
 * this to setEventFilter.
 */
public class FavoriteEditPage extends AcDefaultFlow implements
		EditFavoriteListener {

	/**
	 * The initializer runs after the superclass constructor returns, so it reads whatever
	 * audioSession that constructor left. Some builders shadow it with a local of the same name.
	 */
	protected ResourceStore resources = audioSession.getResourceCacheBase();

	public FavoriteEditPage(AudioHost context, Toolkit tk) {
		super(context, tk);
	}

	/**
	 * Builds the two menu views for the negative ids, a titled menu and an options menu, from
	 * strings looked up in the context. Any other id gets null.
	 */
	@Override
	protected final Focusable findCachedView(final int viewId) {
		ResourceStore rStore = audioSession.getResourceCacheBase();
		final Focusable view;
		switch (viewId) {
		case -2147477643:
			String title = context.getString(titleKey);
			view = UiWidgetFactory.getInstance()
					.createTitledMenu(title, this).getMenuModel();
			break;
		case -2147477641:
			String option = context.getString(menuKey);
			MenuItemBox it = UiWidgetFactory.getInstance()
					.createMenuWithOptions(option, null, new String[] {}, 3,
							this);
			// The options menu opens with index 3 selected, which is the same value passed as the
			// fourth argument to createMenuWithOptions.
			it.setSelectedIndex(3);
			view = it.getMenuModel();
			break;
		default:
			view = null;
		}
		return view;
	}

	/**
	 * Builds the 6009 checklist: a list container with flag 501 that holds a header item (502) and
	 * one toggle for each stored address.
	 */
	protected Model stop() {

		Vector memory = audioSession.getAddressStore().getAllAddresses();
		UiFactory factory = (UiFactory) uiContainer;
		LnfFactory lnfFactory = (LnfFactory) factory.getLnfFactory();
		MetricsProvider metrics = lnfFactory.createColorScheme(factory);
		ResourceStore resources = audioSession.getResourceCacheBase();
		TextRenderer renderer = factory.createRenderer(8);
		ScrollableText input = factory.createCheckWidget(100, true);
		String addressText = resources.getString(1065);
		Container page = input.getContainer();
		page.setBorderStyle(factory.createLinkWidget(0, addressText));
		Container center = factory.createContainer(0);
		center.setBorderStyle(factory.createSeparator(8));
		page.setBorderStyle((Component) center);
		ItemContainer tree = factory.createItemContainer(501, null,
				resources.getString(9033) + " ", "", -1);
		tree.setRenderer(renderer);
		tree.setHeight(480);
		tree.setFontStyle(3);
		tree.setCursor(0);
		tree.setEventFilter(this);

		tree.setMetrics(metrics);
		center.setBorderStyle(tree);

		ExtendedItem select = factory.createExtendedItem(502,
				resources.getString(7169), null, null);
		Display2 unchecked = factory.createIcon(339, 0, factory.getToolkit());
		Display2 checked = factory.createIcon(339, 0, factory.getToolkit());
		select.setIcons(unchecked, checked);
		select.setBorderStyle(renderer);
		Display2 image_unchecked = factory.createIcon(3, 0, factory
				.getToolkit());
		Display2 image_checked = factory
				.createIcon(4, 0, factory.getToolkit());
		select.setImages(image_unchecked, image_checked);
		tree.setEnabledItem(select, false);

		// A null or empty store leaves the list with only the 502 header item.
		if (memory != null && memory.size() > 0) {
			for (int n = 0; n < memory.size(); n++) {
				AddressKey address = ((AddressKey) memory.elementAt(n));

				// Addresses with flag 7 or 4 get no toggle. Each toggle's id is its index n in the
				// full store, so the ids can skip numbers, for example 0, 2, 3 when entry 1 is
				// skipped.
				if (address.getFlag() == 7)
					continue;

				if (address.getFlag() == 4)
					continue;

				String label = address.getLabel();

				// isDuplicateAddress decides the flag passed for each label, measured against the
				// names selected in an earlier pass.
				ExtendedItem item = factory.createToggleWidget(n, label,
						isDuplicateAddress(label,
								context.getVector(selectedNamesKey)));
				item.setBorderStyle(renderer);
				item.setImages(image_unchecked, image_checked);
				tree.setEnabledItem(item, true);
			}
		}

		LayoutHelper sholder = ScreenHolder.getScreen();
		int barHeight = sholder.getStatusBarHeight();
		Display2 arraw = factory.createIcon(5, 0, factory.getToolkit());
		int arrawHeight = arraw.getHeight();
		// The height starts at 480 and is then replaced: it is one icon height per list entry plus
		// one, but no larger than the screen-width limit. For example, 4 entries with 40-pixel
		// icons give 200, unless the limit is lower.
		int limit = factory.getDeviceScreenWidth() - barHeight - arrawHeight;
		int limitHeight = (tree.getCount() + 1) * image_unchecked.getHeight();
		limitHeight = limitHeight < limit ? limitHeight : limit;
		tree.setHeight(limitHeight);

		NamedItem footer = factory.createHeaderWidget(0, "");
		footer.setExplicitWidth(30);
		footer.setSelectable(false);
		center.setBorderStyle(footer);
		footer = factory.createHeaderWidget(1, resources.getString(39));
		footer.setAlignment(3);
		footer.setImages(10849, 10848);
		center.setBorderStyle(footer);
		UiComponent button = factory.createButton(1,
				resources.getString(39), 4, 0);
		// The single button is placed at its own y coordinate. The same footer and button pattern
		// is repeated in the other two builders.
		page.setItems(new UiComponent[] { button }, button.getY());

		return input;
	}

	/**
	 * View 6002 is rebuilt every time it is refreshed. View 6009 is rebuilt only while the editing
	 * key is set. Every other case returns null, so no new model is produced.
	 */
	@Override
	protected final Model refreshView(int type, Model model) {
		Model view = null;
		switch (type) {
		case 6002:
			view = createView(type);
			break;
		case 6009:
			if (context.isSet(editingKey))
				view = createView(type);
			break;
		default:
			;
		}
		return view;
	}

	/**
	 * Returns true when compare equals an entry in items, unless that entry is also in the
	 * excluded list and the duplicate flag is unset. For example, with items [Home, Work] and
	 * excluded [Work], Home gives true and Work gives false. Null or empty items always give
	 * false.
	 */
	protected final boolean isDuplicateAddress(String compare, Vector items) {
		boolean dup = false;
		if (items != null && items.size() != 0) {
			Vector effectives = (Vector) context.get(excludedNamesKey);
			for (int i = 0; i < items.size(); i++) {
				String addr = (String) items.elementAt(i);
				if (addr.equals(compare)) {
					// A set duplicate flag overrides the excluded list, so any match counts.
					if (context.isSet(duplicateFlagKey))
						return true;
					if (effectives != null && effectives.contains(addr)) {
						continue;
					} else {
						return true;
					}
				}
			}
		}
		return dup;
	}

	/**
	 * Maps an input event on a view to an action id that acceptsAction then receives. It returns 3
	 * for count -7, a 5101 to 5105 or 1 code for recognized selections, and -1 otherwise.
	 */
	@Override
	public final int checkEvent(int viewId, InputEvent event) {
		switch (viewId) {
		case -2147477643:
			if (event.getType() == 3)
				return 3;
			break;
		case -2147477641:
			if (event.getType() == 3)
				return 3;
			break;
		// In the summary view, count -2 carries the selected component. Panel 507 gives 5101, name
		// field 509 gives 5105, and tree 508 gives 5102 or 5103 depending on which of its items,
		// 505 or 506, comes back from getNode.
		case 6002:
			if (event.getType() == 2) {
				if (event.getCount() == -7)
					return 3;
				if ((event.getExtra() instanceof Component)
						&& event.getCount() == -2) {
					Component selected = (Component) event.getExtra();
					if (selected != null) {
						if (selected.getFlags() == 507) {
							Container page = (Container) selected;
							selected = page.getChild(3);
							return 5101;
						} else if (selected.getFlags() == 509) {
							return 5105;
						} else if (selected.getFlags() == 508) {
							Tree result = ((Tree) selected);
							ExtendedItem item = (ExtendedItem) result
									.getNode(result.getNodeCount());
							if (item != null) {
								if (item.getFlags() == 505)
									return 5102;
								else if (item.getFlags() == 506) {
									// Clears the duplicate flag before the checklist opens, so
									// that isDuplicateAddress respects the excluded list again.
									context.putBoolean(duplicateFlagKey, false);
									return 5103;
								}
							}
						}
					}
				}
			}
			break;
		// In the name-entry view, action 1 is returned only when the container's child 3 carries
		// flag 1.
		case 6003:
			if (event.getType() == 2) {
				if (event.getCount() == -2) {
					if (event.getExtra() instanceof ScrollableText) {
						ScrollableText text = (ScrollableText) event.getExtra();
						if (text.getId() == 100
								&& text.getContainer().getChild(3).getFlags() == 1) {
							return 1;
						}
					}
				} else if (event.getCount() == -7) {
					return 3;
				}
			}
			break;
		// In the checklist, a 501 list whose returned node is the 502 header gives 5104. A 100
		// text whose nested child carries flag 1 gives action 1.
		case 6009:
			if (event.getType() == 2) {
				if (event.getCount() == -2) {
					if ((event.getExtra() instanceof Component)) {
						Component selected = (Component) event.getExtra();
						if (selected != null && selected.getFlags() == 501) {
							ItemContainer result = (ItemContainer) selected;
							ExtendedItem item = (ExtendedItem) result
									.getNode(result.getNodeCount());
							if (item != null && item.getFlags() == 502) {
								return 5104;
							}
						}
					} else if (event.getExtra() instanceof ScrollableText) {
						ScrollableText text = (ScrollableText) event.getExtra();
						if (text.getId() == 100
								&& ((Container) text.getContainer().getChild(1))
										.getChild(2).getFlags() == 1) {
							return 1;
						}
					}
				}
				else if (event.getCount() == -7) {
					return 3;
				}
			}
			else if (event.getType() == 46) {
				// Event type 46 arrives when a child of the 501 list changes, and it resizes the
				// list to fit its current number of children.
				if (event.getExtra() instanceof Component) {
					Component item = (Component) event.getExtra();
					if (item != null) {
						if (item.getParent() instanceof ItemContainer
								&& item.getParent().getFlags() == 501) {
							ItemContainer treeList = (ItemContainer) item
									.getParent();
							// according to current changes to refresh the
							// height
							Container result = ((Container) treeList
									.getInnerItem());
							// Uses the same height rule as stop(): one icon height per child plus
							// one. The list is only resized and re-laid-out when this differs from
							// the current height.
							int height = (result.countChildren() + 1)
									* ((UiFactory) uiContainer).createIcon(3, 0,
											uiContainer.getToolkit())
											.getHeight();
							if (treeList.getHeight() != height) {
								LayoutHelper sholder = ScreenHolder
										.getScreen();
								int barHeight = sholder.getStatusBarHeight();
								Display2 arraw = ((UiFactory) uiContainer).createIcon(5,
										0, uiContainer.getToolkit());
								int arrawHeight = arraw.getHeight();
								int limitWidth = BaseApplication
										.getInstance().getScreenWidth()
										- barHeight - arrawHeight;
								// Clamped to the screen width less the status bar and arrow-icon
								// heights, the same bound that stop() applies.
								limitWidth = height >= limitWidth ? limitWidth
										: height;
								treeList.setHeight(limitWidth);
								// After the height changes, child 1 of the current view is laid
								// out again so the other components move to fit.
								result = (Container) createView().getCurrent()
										.getChild(1);
								result.getLayoutManager().layoutChildren(
										result);
								int length = ((TextField) item)
										.getInputText().length();
								if (length >= 0) {
									((TextField) item).setFontSize(length);
								}
							}
						}
					}
				}
			}
			break;
		default:
			;

		}
		// Count -7 on a type-2 event returns 3 whatever the view id, including ids that were not
		// matched above.
		if (event.getType() == 2 && event.getCount() == -7)
			return 3;
		return -1;
	}

	/**
	 * Builds the 6003 panel, whose single text field (flag 503) is where acceptsAction looks for
	 * the typed name.
	 */
	protected Model buildEditPanel() {

		Container page = null;
		String newName = null;
		TextRenderer renderer = null;
		UiFactory factory = (UiFactory) uiContainer;
		String fullName = context.getString(nameKey);
		newName = fullName == null ? "" : fullName;

		ScrollableText input = factory.createCheckWidget(100, true);
		String addressText = resources.getString(1064);
		page = input.getContainer();
		page.setBorderStyle(factory.createLinkWidget(0, addressText));

		TextField custom = factory.createTextWidget(
				resources.getString(7246) + ":  ", "", 50, 0, 503, "", false);
		renderer = factory.createRenderer(8);
		custom.setBorder(renderer);

		custom.setFontStyle(0);
		custom.setColors(-16776961, -16776961);
		custom.setLookAndFeel(null);
		// Starts the field from the name key, or from an empty string when that key is unset.
		custom.setInputText(newName);
		page.setBorderStyle(custom);

		NamedItem footer = factory.createHeaderWidget(0, "");
		footer.setExplicitWidth(30);
		footer.setSelectable(false);
		page.setBorderStyle(footer);
		footer = factory.createHeaderWidget(1, resources.getString(8));
		footer.setAlignment(3);
		footer.setImages(10849, 10848);
		footer.setRenderer(factory.createRenderer(7));
		page.setBorderStyle(footer);
		UiComponent button = factory.createButton(1,
				resources.getString(39), 4, 0);
		page.setItems(new UiComponent[] { button }, button.getY());

		return input;
	}

	/**
	 * Copies widget state into the context for the given view and action, then returns whatever
	 * the superclass decides. It returns false early only when an expected widget is missing.
	 */
	@Override
	public final boolean acceptsAction(int type, int actionId) {
		switch (type) {

		case 6002:
			// For 5101, 5102 and 5103, the name field 509 is searched for inside panel 507 under
			// child 1 of the current view.
			if (actionId == 5101 || actionId == 5103 || actionId == 5102) {
				Container result = (Container) (createView().getCurrent())
						.getChild(1);
				if (result == null)
					return false;
				for (int i = 0; i < result.countChildren(); i++) {
					Component content = result.getChild(i);
					if (content != null && content.getFlags() == 507) {
						Container cc = (Container) content;
						for (int j = 0; j < cc.countChildren(); j++) {
							content = cc.getChild(j);
							if (content != null && content.getFlags() == 509) {
								String actualText = ((TextField) content)
										.getInputText();
								context.put(addressTextKey, actualText);
								// remember the entered name when it differs
								// from the current address name
								Address address = (Address) context
										.get(currentAddressKey);
								// originalNameKey is written only when the trimmed text differs
								// from the trimmed current name. Because of this, buildResultPanel
								// prefers it over addressTextKey.
								if (address != null
										&& !address.getName().trim().equals(
												actualText.trim())) {
									context.put(originalNameKey, actualText);
								}
								break;
							}
						}
						break;
					}
				}
			} else if (actionId == 5105) {
				// For 5105, panel 507 is searched for among the direct children of the current
				// view, not under child 1. After moveChild(3), its child 1 is read as the text
				// field.
				Container result = createView().getCurrent();
				if (result == null)
					return false;
				for (int i = 0; i < result.countChildren(); i++) {
					Component content = result.getChild(i);
					if (content != null && content.getFlags() == 507) {
						Container cc = (Container) content;
						cc.moveChild(3);
						String actualText = ((TextField) cc.getChild(1))
								.getInputText();
						context.put(addressTextKey, actualText);
						break;
					}
				}
			}
			break;
		case 6003:
			// Both keys are cleared for every 6003 action, so a missing field on action 1 returns
			// false with the old name already gone.
			context.removeKey(nameKey);
			context.removeKey(inputKey);
			if (actionId == 1) {
				Container result = createView().getCurrent();
				TextField txt = null;
				Component comp = null;
				for (int i = 0; i < result.countChildren(); i++) {
					comp = result.getChild(i);
					if (comp != null && comp.getFlags() == 503) {
						txt = (TextField) comp;
						break;
					}
				}
				if (txt == null)
					return false;

				context.put(nameKey, txt.getInputText().trim());
				context.put(inputKey, txt.getInputText().trim());
			}
			break;
		case 6009:
			// Action 1 replaces the selected names with the labels of every checked item and drops
			// the excluded list completely.
			if (actionId == 1) {
				Container tempCont = (Container) ((createView().getCurrent())
						.getChild(1));
				Container result = tempCont;

				Vector selections = new Vector();
				Tree tree = null;
				if (!(result instanceof Tree)) {
					for (int i = 0; i < result.countChildren(); i++) {
						Component content = result.getChild(i);
						if (content != null && content.getFlags() == 501) {
							tree = (Tree) content;
							break;
						}
					}
				}
				else {
					tree = (Tree) result;
				}
				EditableItem item = null;
				if (tree != null) {
					for (int i = 0; i < tree.getCount(); i++) {
						if (tree.getNode(i) instanceof EditableItem) {
							item = (EditableItem) tree.getNode(i);
							if (item != null && item.isChecked())
								selections.addElement(item.getLabel());
						}
					}
				}
				context.remove(excludedNamesKey);
				context.remove(selectedNamesKey);
				context.put(selectedNamesKey, selections);
			} else if (actionId == 5104) {
				// Action 5104 keeps the previous selection as a reference. Any newly checked label
				// that was not in it is appended to the excluded vector, which is then stored
				// back.
				Container tempCont = (Container) ((createView().getCurrent())
						.getChild(1));
				Container result = tempCont;

				Vector selections = new Vector();
				Vector doublechecks = context.getVector(selectedNamesKey);
				Vector effective = context.getVector(excludedNamesKey);
				Tree tree = null;
				for (int i = 0; i < result.countChildren(); i++) {
					Component content = result.getChild(i);
					if (content != null && content.getFlags() == 501) {
						tree = (Tree) content;
						break;
					}
				}
				EditableItem item = null;
				if (tree != null) {
					for (int i = 0; i < tree.getCount(); i++) {

						if (tree.getNode(i) instanceof EditableItem) {
							item = (EditableItem) tree.getNode(i);
							if (item != null && item.isChecked()) {
								selections.addElement(item.getLabel());
								// check if newly added
								if (doublechecks == null
										|| !doublechecks.contains(item
												.getLabel()))
									effective.addElement(item.getLabel());
							}
						}
					}
				}
				context.remove(selectedNamesKey);
				context.put(selectedNamesKey, selections);
				context.put(excludedNamesKey, effective);
			}
			break;
		default:
			;
		}
		// Runs for every view and action that does not return early, so the superclass always has
		// the final say.
		return super.acceptsAction(type, actionId);
	}

	/**
	 * Builds the 6002 summary: tree 508 with an address item (505) and a favorites item (506),
	 * followed by the editable name field 509, all inside panel 507.
	 */
	protected Model buildResultPanel() {
		String addressField = getAddressText();
		String addressFull = getAddressLabel();

		Vector checkList;

		checkList = context.getVector(selectedNamesKey);
		UiFactory factory = (UiFactory) uiContainer;
		LnfFactory lnfFactory = (LnfFactory) factory.getLnfFactory();
		MetricsProvider metrics = lnfFactory.createMetricsProvider(factory);
		ResourceStore resources = audioSession.getResourceCacheBase();

		ScrollableText input = factory.createCheckWidget(100, true);
		Container together = null;
		TextRenderer renderer = factory.createRenderer(7);
		TextRenderer renderer2 = factory.createRenderer(8);
		String addressText = context.isSet(newFavoriteKey) ? resources
				.getString(1062) : resources.getString(9040);
		together = input.getContainer();
		together.setBorderStyle(factory.createLinkWidget(0, addressText));
		Tree tree = null;
		tree = factory.createTree(508, false, false);
		addressText = "<bold>" + resources.getString(13027) + "</bold> \n"
				+ addressField;
		tree.setMetrics(metrics);
		ExtendedItem item;
		item = factory.createExtendedItem(505, addressText,
				null, null);
		item.setBorderStyle(renderer);
		UiComponent submit = factory.createButton(505,
				resources.getString(1), 4, 1);
		item.setItems(new UiComponent[] { submit }, submit.getY());
		item.setPosition(1, 2);

		tree.addNode(item);

		// make the effective address list
		Vector effectiveaddr = context.getVector(excludedNamesKey);

		addressText = "";
		// Lists the selected names that are not excluded, separated by commas. For example,
		// selected [Home, Work] with excluded [Work] gives Home.
		if (checkList != null && checkList.size() > 0) {
			for (int j = 0; j < checkList.size(); j++) {
				String x = (String) checkList.elementAt(j);

				// check if existed in excluded list
				if (effectiveaddr != null && effectiveaddr.contains(x))
					continue;

				// The literal name Received Addresses, compared without regard to case, is shown
				// as resource string 1059 instead.
				if (x.equalsIgnoreCase("Received Addresses")) {
					x = resources.getString(1059);
				}

				if (addressText.length() == 0)
					addressText += x;
				else
					addressText += ", " + x;
			}
		} else {
			addressText = resources.getString(1082);
		}

		// When every selected name is excluded, the text is empty here and falls back to the same
		// resource 1082 that is used when nothing is selected.
		if (addressText.length() == 0) {
			addressText = resources.getString(1082);
		}

		item = factory.createExtendedItem(506, "<bold>"
				+ resources.getString(6028) + "</bold> " + addressText, null,
				null);
		item.setBorderStyle(renderer);
		submit = factory.createButton(506, resources.getString(1), 4, 1);
		item.setItems(new UiComponent[] { submit }, submit.getY());
		item.setPosition(3, 4);
		tree.addNode(item);
		tree.setHeight(480);
		tree.setEventFilter(this);

		Container sub = null;

		sub = factory.createPanel(507);
		sub.setBorderStyle(tree);

		TextField repair;

		// The name is taken first from originalNameKey, then from addressTextKey, then from the
		// current address name. It is cut to 64 characters, the same limit passed to the text
		// field.
		if (((context.getString(addressTextKey) != null && context.getString(
				addressTextKey).length() > 0)))
			addressFull = context.getString(addressTextKey);
		if ((context.getString(originalNameKey) != null && context.getString(
				originalNameKey).length() > 0))
			addressFull = context.getString(originalNameKey);
		String newName = addressFull == null ? "" : addressFull.length() >= 64 ? addressFull.substring(
				0, 64)
				: addressFull;

		repair = factory.createTextField(resources.getString(10002) + "  ",
				newName, 64, 0, this.resources.getString(9017), 509);

		repair.setBorder(renderer2);
		repair.setFontStyle(3);
		repair.setEventFilter(this);
		repair.setHeight(480);
		sub.setBorderStyle(repair);

		// footer

		NamedItem footer = factory.createHeaderWidget(0, "");

		footer.setExplicitWidth(30);
		footer.setSelectable(false);
		sub.setBorderStyle(footer);
		footer = factory.createHeaderWidget(5101, resources.getString(8));
		footer.setAlignment(3);
		footer.setImages(10849, 10848);
		sub.setBorderStyle(footer);

		sub.setEventFilter(this);
		// The panel's children are reordered with moveChild(3) here, the same call acceptsAction
		// makes for action 5105.
		sub.moveChild(3);

		together.setBorderStyle((Component) sub);
		UiComponent ignore = factory.createButton(5101, resources
				.getString(8), 4, 0);
		sub.setItems(new UiComponent[] { ignore }, ignore.getY());
		return input;
	}

	/**
	 * Maps each view id to its builder: 6002 to the summary, 6003 to name entry, and 6009 to the
	 * checklist built by stop(). Any other id gives null.
	 */
	@Override
	protected final Model createView(int viewId) {
		Model newModel = null;
		switch (viewId) {
		case 6002:
			newModel = buildResultPanel();
			break;
		case 6003:
			newModel = buildEditPanel();
			break;
		case 6009:
			newModel = stop();
			break;
		default:
			;
		}
		return newModel;
	}

	/**
	 * The label of the address's place; this falls back to the plain label (its name) when no place
	 * is stored, and that label is "" without an address.
	 */
	protected final String getAddressText() {
		Address address = (Address) context.get(currentAddressKey);
		String place = address == null ? null : DisplayNameFormatter.formatLabel(address);
		return place == null ? getAddressLabel() : place;
	}

	/**
	 * Gives the current address name, or an empty string when no address is stored under
	 * currentAddressKey.
	 */
	protected final String getAddressLabel() {
		Address address = (Address) context.get(currentAddressKey);
		return address != null ? address.getName() : "";
	}

	/**
	 * Returns the superclass key unchanged for every state.
	 */
	@Override
	public final String getHelpKey(int state) {

		String key = super.getHelpKey(state);

		return key;
	}
}
