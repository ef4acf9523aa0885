/*
 * Builds the two windows shown by the refer-share screen. Each builder starts from a titled window
 * made by createCheckWidget(100, true), fills its body, and ends by placing a close button,
 * labelled with resource string 6, into that body. The contact-list builder also reads the contact
 * list from the shared context. It merges that list with contacts saved earlier and writes the
 * merged result back under selectedContactsKey, so the next build starts from it. The submit item
 * in either window registers this screen as its event filter, so submit events come back to this
 * object.
 */
package com.fenvovel.module.shareandmore.refershare.android;

import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.contact.Contact;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.shareandmore.refershare.ReferShareScreen;
import com.fenvovel.module.shareandmore.refershare.SelectableContact;
import com.fenvovel.ui.uilite.EditableItem;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ListFrame;

import java.util.Vector;

/**
 * Refer-share screen: buildPhoneEntries() builds the entry form with three numbered fields, and
 * buildContactList() builds the list of selectable contacts.
 */
final public class ReferShareContactsScreen extends ReferShareScreen {
	public ReferShareContactsScreen(AudioHost host, Toolkit toolkit) {
		super(host, toolkit);
	}

	@Override
	protected final Model buildPhoneEntries() {
		// uiContainer is inherited and must really be a UiFactory; any other toolkit type fails
		// this cast with a ClassCastException.
		UiFactory ui = (UiFactory) uiContainer;
		ResourceStore cache = audioSession.getResourceCacheBase();
		ScrollableText window = ui.createCheckWidget(100, true);
		// set window title
		String title = cache.getString(7201);
		window.getTitleWidget().addChild(ui.createLinkWidget(0, title));

		// set window body
		Container body = window.getBody();
		// The body gets border style 6 and orientation 1. The same orientation is used for both
		// submit containers.
		body.setBorderStyle(uiContainer.createBorder(6));
		body.setOrientation(1);
		// One renderer, created with style 8, is shared as the border of all three text fields.
		TextRenderer sexRenderer = ui.createRenderer(8);
		// The fields, a spacer and the submit container all go into this tree, and the tree sits
		// inside the body.
		Tree expTree = ui.createTree(10, false, false);
		body.add(expTree);
		// The variable is reused on each pass, so after the loop it holds only the third field.
		TextField exp = null;
		for (int i = 0; i < 3; i++) {
			// Labels count from 1, not from the loop index 0, so the first field reads resource
			// string 7202, then " 1: ".
			String text = cache.getString(7202) + " " + (i + 1);
			exp = ui.createTextWidget(text + ": ", "", 0x0a, 2,
							0, "", false);
			exp.setBorder(sexRenderer);
			((Container) expTree).add(exp);
			// Each field gets its own button, built with id 31105 and resource string 7, and
			// attaches it as command 1.
			UiComponent closeBtn = ui.createLabeledButton(31105, cache.getString(7),
							4, 1);
			exp.setCommand(closeBtn, 1);
		}

		// A spacer with x set to 30 separates the three fields from the submit item.
		Component spaceWidget = ui.createSimpleWidget(0);
		spaceWidget.setX(30);
		((Container) expTree).add(spaceWidget);

		// The submit item takes its width and height from the image returned by getImageId(false),
		// with spacing 3. Its events are filtered through this screen.
		BoundedItem submit = ui.createTitledWidget(1, cache.getString(39));
		submit.setLookAndFeel(((LnfFactory) ui.getLnfFactory())
				.createSpacedLnf(-1, ui));
		submit.setIcons(10890, 10889);
		Display2 focusIcon = ui.createImageWidget(submit.getImageId(false), 0, ui.getDisplay());
		submit.setItemHeight(focusIcon.getHeight());
		submit.setItemWidth(focusIcon.getWidth());
		submit.setSpacing(3);
		submit.setEventFilter(this);

		Container submitContainer = ui.createContainer(0);
		submitContainer.setOrientation(1);
		submitContainer.setBorderStyle(ui
				.createBorder(9));
		submitContainer.add(submit);

		((Container) expTree).add((Component) submitContainer);
		
		// The close button uses id 2 and resource string 6. It is placed in the body at its own Y
		// position, not added to the tree.
		UiComponent closeBtn = ui.createLabeledButton(2, cache.getString(6),
				2, 2);
		body.setItemAt(closeBtn, closeBtn.getY());
		return window;
	}

	@Override
	protected final Model buildContactList(boolean back) {
		UiFactory ui = (UiFactory) uiContainer;
		ResourceStore cache = audioSession.getResourceCacheBase();
		ScrollableText window = ui.createCheckWidget(100, true);
		// The title comes from the context under the browser contact-name key. Resource string
		// 7199 is the fallback when that value is null or empty.
		String title = context.getString(BrowserConstants.contactNameKey);
		if (title == null || title.length() == 0) {
			title = cache.getString(7199);
		}
		window.getTitleWidget().addChild(ui.createLinkWidget(
				0, title));

		// set window body
		Container body = window.getBody();
		// The base container is the only direct child this method adds to the body; all later rows
		// hang off expTree inside it.
		Container base = ui.createContainer(0);
		body.add((Component) base);
		
		TextRenderer sexRenderer = ui.createRenderer(8);
		Tree expTree = ui.createTree(0, false, false);
		
		// The add and cancel buttons share the same enabled and focus images, 3 and 4. The row
		// geometry below is derived from those images.
		ListFrame addButton = ui.createEmptyWidget(0);
		Display2 enabled = ui.createImageWidget(3, 0, ui.getDisplay());
		Display2 focus = ui.createImageWidget(4, 0, ui.getDisplay());
		addButton.setImages(enabled, focus);
		Display2 plus = ui.createImageWidget(11336, 0, ui.getDisplay());
		ImageHolder icon = ui.createImageHolder(0, plus);
		// Icon offsets come from the image sizes. With an enabled height of 40 and a plus icon of
		// 24 by 24, X is 40, Y and height are 29, and alignment is (40 - 24) / 2 = 8.
		icon.setX(enabled.getHeight());
		icon.setY(plus.getWidth() + 5);
		icon.setHeight(plus.getWidth() + 5);
		icon.setExplicitWidth(5);
		icon.setAlignment((enabled.getHeight() - plus.getHeight()) / 2);
		addButton.addRow(icon);
		
		NamedItem add = ui.createHeaderWidget(0, cache.getString(7200));
		add.setRenderer(sexRenderer);
		// The label is placed past the icon: Y is the icon height plus the icon width plus 10. X
		// centres the font height in the enabled height, for example (40 - 16) >> 1 = 12.
		add.setY(icon.getHeight() + plus.getWidth() + 10);
		add.setX((enabled.getHeight() - add.getFont().getHeight()) >> 1);
		add.setHeightHint(20);
		add.setWidth(enabled.getHeight());
		add.setHeight(ui.getContentHeight() - icon.getSpacing());
		addButton.addColumn(add);
		
		expTree.add(addButton);
		
		// The cancel button mirrors the add button. It uses minus icon 11337 and label string
		// 7201, and it reuses the icon variable.
		ListFrame cancelButton = ui.createEmptyWidget(0);
		cancelButton.setImages(enabled, focus);
		Display2 minus = ui.createImageWidget(11337, 0, ui.getDisplay());
		icon = ui.createImageHolder(0, minus);
		icon.setExplicitWidth(5);
		icon.setX(enabled.getHeight());
		icon.setY(minus.getWidth() + 5);
		icon.setHeight(minus.getWidth() + 5);
		icon.setAlignment((enabled.getHeight() - minus.getHeight()) / 2);
		cancelButton.addRow(icon);
		
		NamedItem cancel = ui.createHeaderWidget(0, cache.getString(7201));
		cancel.setRenderer(sexRenderer);
		cancel.setY(icon.getHeight() + minus.getWidth() + 10);
		cancel.setX((enabled.getHeight() - cancel.getFont().getHeight()) >> 1);
		cancel.setHeightHint(20);
		cancel.setWidth(enabled.getHeight());
		cancel.setHeight(ui.getContentHeight() - icon.getSpacing());
		cancelButton.addColumn(cancel);
		expTree.add(cancelButton);
		base.add(expTree);
		
		// The contact list must be present in the context, or contacts.size() below throws. The
		// previously selected list may be absent.
		Vector contacts = context.getVector(contactListKey);
		Vector selectedContacts = context.getVector(selectedContactsKey);
		
		Vector wholeDataList = new Vector();
		
		// Every contact from the current list is wrapped and marked selected, whatever state it
		// had before.
		for (int i = 0; i < contacts.size(); i++) {
			SelectableContact selectableContact = new SelectableContact(this);
			selectableContact.contact = (Contact) (contacts.elementAt(i));
			selectableContact.selected = true;
			wholeDataList.addElement(selectableContact);
		}
		
		// keep previously selected contacts that are not already in the list
		if (selectedContacts != null) {
			// A saved entry counts as already listed only when name, kind and phone all match a
			// current contact. A saved entry with a null phone never matches, so it is always
			// kept. Its name must be non-null for the equals call.
			for (int i = 0; i < selectedContacts.size(); i++) {
				SelectableContact selectableContact = (SelectableContact) (selectedContacts.elementAt(i));
				boolean notExist = true;
				for (int j = 0; j < contacts.size(); j++) {
					Contact contact = (Contact)(contacts.elementAt(j));
					if (selectableContact.contact.getName().equals(contact.getName())
							&& selectableContact.contact.getKind() == contact.getKind()
							&& selectableContact.contact.getPhone() != null
							&& selectableContact.contact.getPhone().equals(contact.getPhone())) {
						notExist = false;
						break;
					}
				}
				
				if (notExist) {
					wholeDataList.addElement(selectableContact);
				}
			}
		}
		
		// The merged list replaces the stored selection. On a later call, saved entries that match
		// a listed contact are dropped, and the fresh wrapper resets their selected flag to true.
		context.put(selectedContactsKey, wholeDataList);
		
		// With an empty merged list, the window holds only the add and cancel buttons and the
		// close button; no contact rows or submit item are added.
		if (wholeDataList.size() > 0) {
			Tree renderer;
			EditableItem label = null;
			renderer = ui.createTree(0, false, false);
			for (int i = 0; i < wholeDataList.size(); i++) {
				SelectableContact selectableContact = (SelectableContact)wholeDataList.elementAt(i);
				// The toggle id is the entry's position in the merged list. The label is the bold
				// name followed by the formatted phone, and the initial state follows the entry's
				// selected flag.
				label = ui.createToggleWidget(i, "<bold>" + selectableContact.contact.getName() + " "
				        + DisplayNameFormatter.format(selectableContact.contact.getPhone()) + "</bold>",
				        selectableContact.selected);
				((Component) label).setRenderer(sexRenderer);
				renderer.add(label);
			}
			// The list's height is its row count (getDepth) times the row image height, e.g. 4 rows
			// and an image height of 30 give 120.
			renderer.setPreferredHeight(renderer.getDepth() * renderer.getRootStyle().getMinWidth(false).getHeight());
			((Container) expTree).add(renderer);
			
			// The spacer matches the one in buildPhoneEntries: x is 30, between the contact rows
			// and the submit container.
			Component spaceWidget = ui.createSimpleWidget(0);
			spaceWidget.setX(30);
			((Container) expTree).add(spaceWidget);
			
			Container submitContainer = ui.createContainer(0);
			submitContainer.setBorderStyle(uiContainer.createBorder(9));
			submitContainer.setOrientation(1);
			BoundedItem submit = ui.createTitledWidget(1, cache.getString(39));
			submit.setLookAndFeel(((LnfFactory) ui.getLnfFactory()).createSpacedLnf(-1, ui));
			submit.setIcons(10890, 10889);
			Display2 focusIcon = ui.createImageWidget(submit.getImageId(false), 0, ui.getDisplay());
			submit.setItemHeight(focusIcon.getHeight());
			submit.setItemWidth(focusIcon.getWidth());
			submit.setSpacing(3);
			submit.setEventFilter(this);

			((Container) expTree).add((Component) submitContainer);
			// Here the submit item is added after its container is already in the tree, the
			// reverse of the order used in buildPhoneEntries.
			submitContainer.add(submit);
			
			// When back is true, the submit item is laid out immediately instead of waiting for a
			// later layout pass.
			if (back) {
				submit.layout();
			}
		}
		
		UiComponent button = ui.createLabeledButton(2, cache.getString(6),
				2, 2);
		body.setItemAt(button, button.getY());

		return window;
	}
}
