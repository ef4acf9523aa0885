/*
 * Builds and drives the refer/share screens: a contact list (state 32002) and a number-entry
 * screen (32005) with three phone fields. The contact list offers two options and, once contacts
 * exist, a list of toggles with a submit button. checkEvent turns button presses into the event
 * codes the transition table expects, storing chosen contacts under contactListKey. A
 * SelectableContact list under selectedContactsKey lines up index for index with the toggle nodes,
 * which checkEvent and syncSelections depend on.
 */
package com.fenvovel.module.shareandmore.refershare;

import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.contact.Contact;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.ListFrame;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Vector;

public class ReferShareScreen extends UiFlow implements ReferShareKeys
{
	public ReferShareScreen(AudioHost audioHost, Toolkit toolkit)
	{
		super(audioHost, toolkit);
	}

	// CHECKSTYLE:OFF
	@Override
	final protected Focusable findCachedView(int id)
	{
		// Builds the menu views for two message states, each from a resource string: -2147451641,
		// which the table reaches after 132004 or 31102, uses string 3013 with index 3
		// preselected; -2147451640, reached on 31103 when nothing is ticked, uses string 7203.
		Focusable view = null;
		switch (id)
		{
			case -2147451641:
			{
				ResourceStore resources = audioSession.getResourceCacheBase();
				MenuItemBox willMenu = UiWidgetFactory.getInstance().createTitledItem(resources.getString(3013), 3, 7, this);
				willMenu.setSelectedIndex(3);
				view = willMenu.getMenuModel();
				break;
			}
			case -2147451640:
			{
				ResourceStore resources = audioSession.getResourceCacheBase();
				MenuItemBox willMenu = UiWidgetFactory.getInstance().createTitledItem(resources.getString(7203), 3, 7, this);
				view = willMenu.getMenuModel();
				break;
			}
			default:
				view = null;
				break;
		}
		return view;
	}

	// CHECKSTYLE:ON

	protected Model buildPhoneEntries()
	{
		// Lays out the number-entry screen from a title, three text fields, a spacer, the submit
		// button and a footer bar.
		UiFactory uiFactory = (UiFactory) uiContainer;
		ResourceStore resources = audioSession.getResourceCacheBase();

		ScrollableText scrollableText = uiFactory
			.createCheckWidget(100, true);
		String title = resources.getString(7201);
		scrollableText.getHeader().setBorderStyle(uiFactory.createLinkWidget(0, title));
		Container master = scrollableText.getCurrent();
		TextRenderer plain = uiFactory.createTextRenderer(8);
		TextField tf;
		UiComponent panel;

		for (int i = 0; i < 3; i++)
		{
			tf = uiFactory.createTextWidget(
					resources.getString(7202) + " " + (i + 1) + ":   ", "", 10,
					2, 0,
					"E.g., 5555550123",
					false);
			tf.setBorder(plain);
			master.setBorderStyle(tf);

			// Each field's panel fires 31105, which the table loops back to this screen with
			// action 3; that sets contactFlagKey, and refreshView then moves focus onward.
			panel = uiFactory.createLabelledWidget(31105, resources
					.getString(7), 4, 1);
			tf.setCommand(panel, 1);
		}

		Component comp = uiFactory.createSimpleWidget(0);
		comp.setMargin(30);
		master.setBorderStyle(comp);

		BoundedItem menuItem = uiFactory.createTitledWidget(1, resources.getString(39));
		menuItem.setLookAndFeel(((LnfFactory) uiFactory.getLnfFactory()).createSpacedLnf(
				-1, uiFactory));
		menuItem.setPosition(10849, 10848);
		Display2 area = uiFactory.createDisplayArea(menuItem.getPreferredHeight(false),
				0, uiFactory.getResources());
		menuItem.setX(area.getHeight());
		menuItem.setHeight(area.getWidth());
		menuItem.setIndex(3);
		// Routes this button's events to checkEvent, where a BoundedItem extra marks a submit.
		menuItem.setEventFilter(this);
		master.setBorderStyle(menuItem);
	

		UiComponent footerbar = uiFactory.createLabelledWidget(2,
				resources.getString(6), 2, 2);
		master.addChildAt(footerbar, footerbar.getY());

		return scrollableText;
	}

	@Override
	final protected Model refreshView(int onContactMode, Model contactModel)
	{
		Model updated = null;

		switch (onContactMode)
		{
			case 32002:
			{
				// Returns null after the no-selection menu; otherwise it rebuilds the list,
				// passing true so the submit button gets laid out.
				updated = (context.previousState == -2147451640) ? null
						: buildContactList(true);
				break;
			}
			case 32005:
			{
				Component item;
				int osIdx;
				if (context.removeBoolean(contactFlagKey))
				{
					// advance to the next text field or button
					osIdx = contactModel.getCurrent().getPadding();
					// Starts after the index getPadding gives and stops at the first TextField or
					// BoundedItem found.
					while (osIdx < contactModel.getCurrent().countChildren())
					{
						osIdx++;
						item = contactModel.getCurrent().getChild(osIdx);
						if (item instanceof TextField || item instanceof BoundedItem)
						{
							contactModel.getCurrent().moveChild(osIdx);
							break;
						}
					}
				}
				updated = null;
				break;
			}
			default:
				updated = null;
				break;
		}
		return updated;
	}

	@Override
	public final int checkEvent(int eventType, InputEvent event)
	{
		
		switch (eventType)
		{

			case -2147451641:
				if (event.getType() == 3)
					return 3;
				break;
			case 32002:
				// Only type 2 with count -2 is acted on; a BoundedItem extra is the submit button,
				// and anything else is read as a pick from the option tree.
				if (event.getType() == 2 && event.getCount() == -2)
				{
					if (event.getExtra() instanceof BoundedItem)
					{
						Vector v = new Vector();
						Container master = (Container) ((Container) (((Model) event
								.getHandler()).getCurrent().getChild(0)))
								.getChild(0);

						if (master.getChild(2) instanceof Tree)
						{
							Tree tree = (Tree) master.getChild(2);
							Vector contacts = context
									.getVector(selectedContactsKey);
							// Node i and element i of the stored list describe the same contact,
							// so each checked node selects the contact at its own index.
							for (int i = 0; i < tree.getDepth(); i++)
							{
								EditableItem node = (EditableItem) tree
										.getNode(i);
								SelectableContact cc = (SelectableContact) contacts
										.elementAt(i);
								if (node.isChecked())
									v.addElement(cc.contact);
							}
						}
						// Saving check states before leaving keeps the ticks when the list is
						// rebuilt on return.
						if (master.getChild(2) instanceof Tree)
						{
							syncSelections((Tree) master.getChild(2));
						}
						// Nothing ticked gives 31103 and the no-selection menu; otherwise the
						// ticked contacts go out under contactListKey with 31104.
						if (v.isEmpty())
						{
							return 31103;
						}
						context.put(contactListKey, v);
						return 31104;
					}
					else
					{
						Container master = (Container) ((((Model) event
								.getHandler()).getCurrent().getChild(0)));
						Container panel = (Container) master.getChild(0);

						if (master.getChild(0) instanceof Tree)
						{
							Tree tree = (Tree) master.getChild(0);
							// This is the value action 2 tests after the 31101 event.
							context
									.putInt(phoneNumberKey, tree.getNodeCount());
							if (panel.getChild(2) instanceof Tree)
							{
								syncSelections((Tree) panel.getChild(2));

							}
							return 31101;
						}
					}
				}
				break;
			case 32005:
				if (event.getType() == 2 && event.getCount() == -2)
				{
					if (event.getExtra() instanceof BoundedItem)
					{
						Vector v = new Vector();
						Vector rawPhone =  new Vector(); 
						Container master = (Container) ((((Model) event.getHandler()).getCurrent().getChild(0)));
						String input = "";
						// Starts invalid, so three blank fields also return 31102. The first
						// filled field clears it, and any filled field shorter than ten characters
						// sets it again and stops the scan: 5555550123, blank, 555 gives 31102.
						boolean invalid = true;
						for (int i = 0; i < 3; i++)
						{
							input = ((TextField) master.getChild(i))
									.getInputText();

							if (input != null && input.trim().length() != 0)
							{
								if (input.trim().length() < 10)
								{
									invalid = true;
									break;
								}
								Contact us = audioSession.getContactManager()
										.getCurrent();
								us.setLevel((byte) 0);
								us.setFlag((byte) 1);
								us.setDisplayName("");
								us.setPhone(input);
								us.setKind((byte) 3);
								
								// Each number is kept once, compared as typed: two fields of
								// 5555550123 give one contact, but a copy with a leading space
								// counts as new.
								if(!rawPhone.contains(input))
								{
									rawPhone.addElement(input);
									v.addElement(us);
								}
								invalid = false;
							}
						}
						if (invalid)
						{
							return 31102;
						}
						context.put(contactListKey, v);
						// Event 1 takes the table row that runs action 1, which schedules 132001.
						return 1;
					}
				}
				break;
			default:
				break;
		}
		return -1;
	}

	@Override
	final protected Model createView(int event)
	{
		Model newView = null;

		// State 32002 gets the contact list without the layout call and 32005 gets the
		// number-entry screen; other states get no view.
		switch (event)
		{
			case 32002:
			{
				newView = buildContactList(false);
				break;
			}
			case 32005:
			{
				newView = buildPhoneEntries();
				break;
			}
			default:
				newView = null;
				break;
		}

		return newView;
	}

	protected Model buildContactList(boolean loadStateMachineFlag)
	{
		UiFactory uiFactory = (UiFactory) uiContainer;
		ResourceStore resources = audioSession.getResourceCacheBase();

		ScrollableText scrollableText = uiFactory
				.createCheckWidget(100, true);
		// A title under the browser's titleKey wins; an empty or absent one falls back to resource
		// 7199.
		String title = context.getString(BrowserConstants.titleKey);
		if (title == null || title.length() == 0)
		{
			title = resources.getString(7199);
		}
		scrollableText
				.getHeader().setBorderStyle(
						uiFactory.createLinkWidget(0,
								title));
		Container master = scrollableText.getCurrent();

		Container panel = uiFactory.createGroupPanel(0);
		master.setBorderStyle((Component) panel);

		Tree tree = null;
		Display2 area = null;
		Display2 over = null;
		Display2 img = null;
		TextRenderer plain = uiFactory.createTextRenderer(8);
		tree = uiFactory.createTree(0, false, false);
		ListFrame root = uiFactory.createEmptyWidget(0);
		area = uiFactory.createDisplayArea(3, 0, uiFactory.getResources());
		over = uiFactory.createDisplayArea(4, 0, uiFactory.getResources());
		((Component) root).setImages(area, over);
		img = uiFactory.createDisplayArea(11336,
				0, uiFactory.getResources());
		ImageHolder holder = uiFactory.createImageHolder(0, img);
		holder.setY(5);
		holder.setAlignment(3);
		holder.setX(area.getHeight());
		holder.setHeight(img.getWidth() + 5);
		root.addRow(holder);

		NamedItem text = uiFactory.createHeaderWidget(0, resources.getString(7200));
		text.setBorderStyle(plain);
		text.setY(45);
		// Shift binds looser than minus, so this passes (area height - font height) / 2; an area
		// 40 high and font height 16 give 12.
		text.setAlignment(area.getHeight() - text.getFont().getHeight() >> 1);
		text.setX(area.getHeight());
		text.setHeight(uiFactory.getScreenHeight() - holder.getIndex());
		root.addColumn(text);
		tree.addNode(root);

		root = uiFactory.createEmptyWidget(0);
		((Component) root).setImages(area, over);
		img = uiFactory.createDisplayArea(11337,
				0, uiFactory.getResources());
		holder = uiFactory.createImageHolder(0, img);
		holder.setY(5);
		holder.setAlignment(3);
		holder.setX(area.getHeight());
		holder.setHeight(img.getWidth() + 5);
		root.addRow(holder);
		text = uiFactory.createHeaderWidget(0, resources.getString(7201));
		text.setBorderStyle(plain);
		text.setY(45);
		text.setAlignment(area.getHeight() - text.getFont().getHeight() >> 1);
		text.setX(area.getHeight());
		text.setHeight(uiFactory.getScreenHeight() - holder.getIndex());
		root.addColumn(text);
		tree.addNode(root);

		panel.setBorderStyle((Component) tree);

		// New picks from contactListKey come first, all ticked; stored entries follow unless a new
		// pick matches them on name, kind and phone. Stored [A unticked, B] with new [B] gives [B
		// ticked, A unticked].
		Vector dishSet1 = context.removeVector(contactListKey);
		Vector dishSet2 = context.getVector(selectedContactsKey);
		Vector all = new Vector();

		SelectableContact qg = null;
		for (int i = 0; i < dishSet1.size(); i++)
		{
			qg = new SelectableContact(this);
			qg.contact = (Contact) dishSet1.elementAt(i);
			qg.selected = true;
			all.addElement(qg);
		}
		if (dishSet2 != null)
		{
			int i, j;
			Contact c1;
			Contact c2;
			for (i = 0; i < dishSet2.size(); i++)
			{
				qg = (SelectableContact) dishSet2.elementAt(i);
				// keep a stored contact only if it is not among the new ones
				boolean valid = true;
				for (j = 0; j < dishSet1.size(); j++)
				{
					c1 = qg.contact;
					c2 = (Contact) dishSet1.elementAt(j);
					if (c1.getName().equals(c2.getName())
							&& c1.getKind() == c2.getKind()
							&& c1.getPhone() != null
							&& c1.getPhone().equals(c2.getPhone()))
					{
						valid = false;
						break;
					}
				}
				if (valid)
					all.addElement(qg);
			}
		}
		// The merged list replaces the stored one, and its order fixes the toggle indices that
		// checkEvent and syncSelections use.
		context.put(selectedContactsKey, all);
		
		// With no contacts the screen shows only the options and footer, and no submit button.
		if (all.size() > 0)
		{
			EditableItem menuItem;
			Tree contactTree = uiFactory.createTree(0, false, false);

			for (int i = 0; i < all.size(); i++)
			{
				SelectableContact sc = (SelectableContact) all.elementAt(i);
				menuItem = uiFactory.createToggleWidget(i, "<bold>" + sc.contact.getName() + " " + DisplayNameFormatter.formatName(sc.contact.getPhone())
						+"</bold>", sc.selected);
				
				((Component) menuItem).setBorderStyle(plain);
				contactTree.addNode(menuItem);
			}
			((Container) tree).setBorderStyle(contactTree);

			Component comp = uiFactory.createSimpleWidget(0);
			comp.setMargin(30);
			((Container) tree).setBorderStyle(comp);

			BoundedItem titledWidget = uiFactory.createTitledWidget(1, resources.getString(39));
			titledWidget
					.setLookAndFeel(((LnfFactory) uiFactory.getLnfFactory())
							.createSpacedLnf(-1, uiFactory));
			titledWidget.setPosition(10849, 10848);
			area = uiFactory.createDisplayArea(titledWidget
					.getPreferredHeight(false), 0, uiFactory.getResources());
			titledWidget.setX(area.getHeight());
			titledWidget.setHeight(area.getWidth());
			titledWidget.setIndex(3);
			titledWidget.setEventFilter(this);
			((Container) tree).setBorderStyle(titledWidget);
			// Only the rebuild from refreshView calls layout on the button.
			if (loadStateMachineFlag)
				titledWidget.layout();
		}

		UiComponent footerbar = uiFactory.createLabelledWidget(2,
				resources.getString(6), 2, 2);
		master.addChildAt(footerbar, footerbar.getY());

		return scrollableText;
	}

	private void syncSelections(Tree tree)
	{
		EditableItem node = null;
		SelectableContact qg = null;
		Vector contactSet = context.getVector(selectedContactsKey);
		for (int i = 0; i < tree.getDepth(); i++)
		{
			node = (EditableItem) tree.getNode(i);
			qg = (SelectableContact) contactSet.elementAt(i);
			qg.selected = node.isChecked();
		}
	}
}
