/*
 * Builds the feedback flow's screens and turns their input into flow actions and stored values.
 * findCachedView creates the form, dialog and voice panels by integer key, and createView builds
 * two scrollable pages. The voice panel is kept in contentPanel and reused for two other keys. The
 * form's input field and submit button are kept in fields so that later calls can use them:
 * checkEvent enables or disables submit as text changes and maps key events to action codes, and
 * acceptsAction copies the entered text into the flow context. ModuleState readiness and the
 * navigation controller's readiness choose which strings, button ids and fields appear.
 */
package com.fenvovel.module.feedback;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.LabelledEditor;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.ScreenLayout;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Vector;

public class FeedbackScreen extends UiFlow implements FeedbackListener {

	/**
	 * Set only when view 13001 is built and null before that, which is why checkEvent and
	 * acceptsAction test it before reading it.
	 */
	protected LabelledEditor inputField;
	/**
	 * Created together with inputField in view 13001; checkEvent switches it between the enabled
	 * (white/black) and disabled (grey) looks.
	 */
	protected BoundedItem submitButton;
	/**
	 * Built once by key -2147470643 and then returned for keys -2147470635 and -2147470646;
	 * nothing in this class clears it.
	 */
	private Focusable contentPanel;
	
	public FeedbackScreen(com.fenvovel.framework.audio.AudioHost audioSession_, Toolkit uiContainer_) {
		super(audioSession_, uiContainer_);
	}

	@Override
	protected final Focusable findCachedView(int viewKey) {
		Focusable retViewPage;
		switch (viewKey) {
		// these screens reuse the panel built for -2147470643 once it exists
		case -2147470635:
			if (this.contentPanel != null) {
				retViewPage = this.contentPanel;
				break;
			}
		// When contentPanel is still null, the case above falls through to here and then into
		// default, so both keys give null until -2147470643 has been built.
		case -2147470646:
			if (this.contentPanel != null) {
				retViewPage = this.contentPanel;
				break;
			}
		// The default sits in the middle of the switch, but every case below it ends in break, so
		// it only catches keys listed nowhere and the null fall-through above.
		default:
			retViewPage = null;
			break;
		// Each dialog case builds a new dialog with this object as listener, so two requests for
		// the same key give two separate instances.
		case -2147470645:
			retViewPage = UiWidgetFactory.getInstance().createDialog(9,
					2, 7, this).build();
			break;
		case -2147470644: {
			MenuItemBox builder = UiWidgetFactory.getInstance().createDialog(7328,
					12109, 7, this);
			// Adds a button whose id, 12109, matches the second createDialog argument.
			builder.setItem(this.uiContainer.createButton(12109, "", 3, 2));
			retViewPage = builder.build();
			break;
		}
		case -2147470643: {
			UiFactory fact = (UiFactory) this.uiContainer;
			// The panel is stored before its children are added, so the cached panel is the
			// complete 340x210 view once this case returns.
			this.contentPanel = fact.createFocusable(0);
			com.fenvovel.framework.uilite.Container mainContainer = fact.createContainer(-1);
			this.contentPanel.addChild((Component) mainContainer);
			this.contentPanel.setHeight(210);
			this.contentPanel.setWidth(340);
			mainContainer.setBorder(fact.createBorder(0));
			Display2[] icons = { fact.createIcon(10839, 0, fact.getImageResources()),
					fact.createIcon(10840, 0, fact.getImageResources()) };
			com.fenvovel.framework.res.ResourceStore res = audioSession.getResourceCacheBase();
			String title = res.getString(7367);
			NamedItem titleLabel = fact.createHeaderWidget(0, title);
			titleLabel.setFont(fact.createFont(8));
			titleLabel.setHeight(titleLabel.getFont().getHeight() + 5);
			mainContainer.addChild(titleLabel);
			// Subtraction binds tighter than the shift, so this is (210 - height) / 2, which
			// centres the icon vertically; an icon 50 high gives iconY 80.
			int iconY = 210 - icons[0].getHeight() >> 1;
			icons[0].getWidth();
			// Centres the title horizontally in the same way, for example a 100-wide title gives x
			// 120; titleY puts it one font height plus 10 above the icon's top.
			int titleX = 340 - titleLabel.getFont().stringWidth(title) >> 1;
			int titleY = iconY - titleLabel.getFont().getHeight() - 10;
			titleLabel.setX(titleX);
			titleLabel.setY(titleY);
			titleLabel.setEnabled(false);
			com.fenvovel.framework.uilite.Container statusContainer = fact.createContainer(0);
			statusContainer.setBorder(fact.createBorder(0));
			statusContainer.setX(0);
			// The status row starts just below the icon, at iconY plus the icon's height.
			statusContainer.setY(icons[0].getHeight() + iconY);
			mainContainer.addChild((Component) statusContainer);
			TextRenderer font = ElementFactory.getFont(fact, 137);
			Display2 arrowImage = fact.createIcon(10838, 0, fact.getImageResources());
			ImageHolder arrowIcon = fact.createImageWidget(10838, arrowImage);
			NamedItem leftLabel = fact.createHeaderWidget(0, res.getString(7360));
			leftLabel.setEnabled(false);
			leftLabel.setFont(font);
			NamedItem rightLabel = fact.createHeaderWidget(0, res.getString(7366));
			rightLabel.setEnabled(false);
			rightLabel.setFont(font);
			// Each label gets its text width plus 20 of padding; without a font both widths stay
			// 0.
			int leftWidth = 0;
			int rightWidth;
			if (font != null) {
				leftWidth = font.stringWidth(leftLabel.getLabel()) + 20;
				rightWidth = font.stringWidth(rightLabel.getLabel()) + 20;
			} else {
				rightWidth = 0;
			}
			leftLabel.setWidth(leftWidth);
			rightLabel.setWidth(rightWidth);
			arrowIcon.setWidth(arrowImage.getWidth());
			leftLabel.setX(45);
			leftLabel.setY(1);
			// Lays out one row from x 45: the left label, the arrow right after it, then the right
			// label; with leftWidth 80 and a 16-wide arrow, the arrow sits at 125 and the right
			// label at 141.
			arrowIcon.setX(leftWidth + 45);
			arrowIcon.setY(5);
			rightLabel.setX(leftWidth + 45 + arrowImage.getWidth());
			rightLabel.setY(1);
			statusContainer.addChild(leftLabel);
			statusContainer.addChild(arrowIcon);
			statusContainer.addChild(rightLabel);
			com.fenvovel.framework.uilite.ComponentGroup voiceButton = fact.createComponentGroup(0);
			voiceButton.setAlignment(3);
			// The cast requires the voice button to implement AudioCallback, otherwise it throws
			// ClassCastException.
			com.fenvovel.module.audio.dsr.DsrManager.getInstance()
					.setLevelListener((com.fenvovel.module.audio.AudioCallback) voiceButton);
			voiceButton.setHeight(122);
			voiceButton.setX(20);
			voiceButton.setY(48);
			mainContainer.addChild(voiceButton);
			retViewPage = this.contentPanel;
			break;
		}
		case -2147470642:
			retViewPage = UiWidgetFactory.getInstance().createDialog(3014,
					2, 7, this).build();
			break;
		case -2147470641:
			retViewPage = UiWidgetFactory.getInstance().createDialog(3014,
					2, 7, this).build();
			break;
		case -2147470637:
			retViewPage = UiWidgetFactory.getInstance().createDialog(7364,
					2, 7, this).build();
			break;
		case 13001: {
			// Builds the feedback entry form from top to bottom: a header bar, a counted text
			// input, a spacer, then a row with the submit and back buttons.
			UiFactory fact = (UiFactory) this.uiContainer;
			ResourceStore res = ResourceManager.getInstance()
					.getResource(1);
			retViewPage = fact.createFocusable(0);
			retViewPage.setBorder(fact.createBorder(2));
			TextRenderer font = ElementFactory.getFont(fact, 137);
			retViewPage.setHeight(ScreenLayout.CONTENT_HEIGHT);
			retViewPage.setWidth(ScreenLayout.CONTENT_WIDTH);
			com.fenvovel.framework.nav.NavigationController navController = BaseApplication.getInstance().getNavigationController();
			com.fenvovel.framework.uilite.Container imageBarPanel = fact.createContainer(1);
			imageBarPanel.setBorder(fact.createBorder(0));
			imageBarPanel.setHeight(40);
			// With navigation ready, one resource string is shown; otherwise two strings are
			// joined with spaces, and an arrow icon is later placed in that gap.
			ValueEditor emailHeaderText = fact
					.createTextArea(0, navController.isReady() ? res.getString(7368)
							: res.getString(7360) + "             " + res.getString(7361));
			emailHeaderText.setFont(font);
			emailHeaderText.setPreferredWidth(retViewPage.getWidth() - 12);
			emailHeaderText.setPadding(9, 9, 2, 2);
			// Wraps the header at the text area's inner width, display width minus both paddings,
			// and each line past the first adds 20 px to the bar and the view; three lines give a
			// bar height of 80 and CONTENT_HEIGHT + 40.
			Vector lines = TextPageLoader.wrapText(emailHeaderText.getText(),
					emailHeaderText.getDisplayWidth() - emailHeaderText.getLeftPadding() - emailHeaderText.getRightPadding(),
					emailHeaderText.getFont(), null);
			if (lines.size() > 1) {
				imageBarPanel.setHeight((lines.size() - 1) * 20 + 40);
				retViewPage.setHeight(ScreenLayout.CONTENT_HEIGHT + (lines.size() - 1) * 20);
			}
			// imageMarginY is used as an x coordinate: the left edge of the centred first line
			// plus the width of the first string, which puts the icon right after that string.
			com.fenvovel.ui.uilite.text.RichText r = (com.fenvovel.ui.uilite.text.RichText) lines.elementAt(0);
			int imageMarginY = (retViewPage.getWidth() - r.measureWidth(font, font)) / 2 + font.stringWidth(res
					.getString(7360));

			emailHeaderText.setEnabled(false);
			emailHeaderText.setTextAlignment((byte) 1);
			emailHeaderText.setX(0);
			emailHeaderText.setY(11);
			imageBarPanel.addChild(emailHeaderText);
			if (!navController.isReady()) {
				ImageHolder icon = fact.createImageWidget(
						10838, fact.createIcon(10838, 0, fact.getImageResources()));
				imageBarPanel.addChild(icon);
				// Leaves a 5 px gap between the text and the arrow icon.
				imageMarginY += 5;
				icon.setX(imageMarginY);
				icon.setY(15);
			}
			retViewPage.addChild((Component) imageBarPanel);

			com.fenvovel.framework.uilite.Container fEditFieldContainer = fact.createContainer(2);
			fEditFieldContainer.setBorder(fact.createBorder(0));
			fEditFieldContainer.setHeight(ScreenLayout.INPUT_HEIGHT);
			// Input is limited to 500 by the counted widget; its label is empty when navigation is
			// ready. checkEvent treats text equal to the label as empty, so the placeholder alone
			// never enables submit.
			inputField = fact.createCountedWidget(
					1, navController.isReady() ? "" : res.getString(7332), 500);
			inputField.setBackgroundColors(-343, -343);
			inputField.setWidth(310);
			inputField.setAlignment(17);
			inputField.setX(12);
			inputField.setY(0);
			fEditFieldContainer.addChild(inputField);
			retViewPage.addChild((Component) fEditFieldContainer);

			Component buttonSpacer1 = fact.createSpacer(-1);
			buttonSpacer1.setWidth(retViewPage.getWidth());
			buttonSpacer1.setHeight(10);
			retViewPage.addChild(buttonSpacer1);

			submitButton = fact.createButton(
					12101, res.getString(7236));
			BoundedItem backButton = fact
					.createButton(2, res.getString(2));
			com.fenvovel.framework.uilite.lnf.LookAndFeel textLNF = ((LnfFactory) fact.getLnfFactory()).createSpacedLnf(-1, fact);
			submitButton.setLookAndFeel(textLNF);
			backButton.setLookAndFeel(textLNF);
			submitButton.setImages(10849, 10848);
			backButton.setImages(10849, 10848);
			// Both buttons use the same image pair, so they take their size from submit's
			// non-focused image.
			Display2 buttonImage = fact.createIcon(submitButton.getImageId(false), 0, fact.getImageResources());
			submitButton.setHeight(buttonImage.getHeight());
			submitButton.setWidth(buttonImage.getWidth());
			backButton.setHeight(buttonImage.getHeight());
			backButton.setWidth(buttonImage.getWidth());

			com.fenvovel.framework.uilite.Container buttonsContainer = fact.createContainer(4);
			retViewPage.addChild((Component) buttonsContainer);
			buttonsContainer.setBorder(fact.createBorder(9));
			buttonsContainer.addChild(submitButton);
			// submit stays disabled until some text has been entered
			submitButton.setEnabled(false);
			// These grey colours are the same pair checkEvent sets whenever it disables submit.
			submitButton.setColors(-10066330, -10066330);

			Component vS1 = fact.createSpacer(-2);
			vS1.setWidth(6);
			vS1.setHeight(0);
			buttonsContainer.addChild(vS1);
			buttonsContainer.addChild(backButton);

			Component vS3 = fact.createSpacer(-3);
			vS3.setWidth(6);
			vS3.setHeight(0);
			buttonsContainer.addChild(vS3);

			// A BACK soft command with id 2 is added on top of the on-screen back button.
			retViewPage.setCommands(new UiComponent[] { fact
					.createButton(2, "BACK", 2, 2) }, 2);
			break;
		}
		}

		return retViewPage;
	}
	
	@Override
	protected final Model refreshView(
			int viewId_, Model view_) {
		return null;
	}
	
	@Override
	public final int checkEvent(int id_, InputEvent evt_) {
		switch (id_) {
		case -2147470644:
			// On the dialog -2147470644, a type 2 event with count -2 becomes action 2.
			if (evt_.getType() == 2 && evt_.getCount() == -2) {
				return 2;
			}
			break;
		case -2147470643:
		case -2147470635:
			// On the voice panel keys, a type 2 event with count -25 becomes 12108.
			if (evt_.getType() == 2 && evt_.getCount() == -25) {
				return 12108;
			}
			break;
		case 13001:
			// On type 2 or 7 events, the submit state is worked out again from the text: "" or the
			// label text disables it, and "hi" enables it.
			if (inputField != null && (evt_.getType() == 2 || evt_.getType() == 7)) {
				String text = inputField.getValue();
				if (text != null && text.length() != 0 && !text.equals(inputField.getLabel())) {
					submitButton.setEnabled(true);
					submitButton.setColors(-1, -16777216);
				} else {
					submitButton.setEnabled(false);
					submitButton.setColors(-10066330, -10066330);
				}
				if (submitButton != null) {
					// Forces a redraw so the new colours show at once.
					submitButton.invalidateAll();
				}
			}
			// This runs after the enable update, so one event can both refresh submit and be
			// mapped to 12101, which is submit's own id.
			if (evt_.getType() == 2 && evt_.getEventType() == 1) {
				return 12101;
			}
			// In the form, count -25 gives 12102 instead of the 12108 used on the voice panel.
			if (evt_.getType() == 2 && evt_.getCount() == -25) {
				return 12102;
			}
			break;
		default:
			break;
		}
		return super.checkEvent(id_, evt_);
	}
	
	@Override
	public final boolean acceptsAction(int viewKey, int action_) {
		boolean processed;
		switch (viewKey) {
		case -2147470638: {
			com.fenvovel.framework.uilite.Container keyValues = createView().getContainer();
			int len = keyValues.getChildCount();
			// Null children are skipped; field 100 is copied to textKey whatever the ModuleState
			// readiness.
			for (int i = 0; i < len; i++) {
				Component w = keyValues.getChild(i);
				// Fields 101 and 102 are only read while ModuleState is not ready, which is also
				// the only state in which createView adds them. Children with these ids must be
				// ProgressBarView, or the cast fails.
				if (w != null && w.getId() == 100) {
					String str = ((ProgressBarView) w).getInputText();
					context.put(textKey, str);
				} else if (w != null && w.getId() == 101 && !com.fenvovel.module.ModuleState.getInstance().ready) {
					String str = ((ProgressBarView) w).getInputText();
					context.put(nameKey, str);
				} else if (w != null && w.getId() == 102 && !com.fenvovel.module.ModuleState.getInstance().ready) {
					String str = ((ProgressBarView) w).getInputText();
					context.put(phoneKey, str);
				}
			}
			// This case reports the action as handled even when no matching field exists.
			processed = true;
			break;
		}
		case 13001:
			// Saves the form text under inputKey; when inputField is null, nothing is stored.
			if (inputField != null) {
				String text = inputField.getValue();
				context.put(inputKey, text);
			}
			// Action 2 puts focus back on the view's current index.
			if (action_ == 2) {
				createView().setFocus(createView().getIndex());
			}
			processed = true;
			break;
		default:
			if (action_ == 2) {
				createView().setFocus(createView().getIndex());
			}
			// Only this branch lets the superclass decide whether the action was handled.
			processed = super.acceptsAction(viewKey, action_);
			break;
		}
		return processed;
	}
	
	@Override
	public Model createView(int viewId_) {
		ScrollableText view = null;
		switch (viewId_) {
		case -2147470639: {
			UiFactory fact = (UiFactory) uiContainer;
			TextRenderer renderer = fact.createFont(7);
			TextRenderer normalRenderer = fact.createFont(8);
			view = fact.createScrollableText(0, true);
			ResourceStore res = ResourceManager.getInstance().getResource(1);
			NamedItem item = fact.createHeaderWidget(0, res
					.getString(3011));
			view.getInner().addChild(item);
			com.fenvovel.framework.uilite.Container staticsPageContainer2 = view.getContainer();

			// The notice text depends on ModuleState readiness, just as the button ids below do.
			ValueEditor noticeLabel = fact
					.createTextArea(0,
							!com.fenvovel.module.ModuleState.getInstance().ready ? res.getString(7365) : res.getString(7362));
			noticeLabel.setWidth(view.getWidth() - 8);
			noticeLabel.setAlignment(1);
			noticeLabel.setTextAlignment((byte) 1);
			noticeLabel.setEnabled(false);
			noticeLabel.setFont(renderer);
			staticsPageContainer2.addChild(noticeLabel);

			Component topSpacer = fact.createSpacer(0);
			topSpacer.setPreferredWidth(1);
			topSpacer.setPreferredHeight(60);
			topSpacer.setAlignment(33);
			staticsPageContainer2.addChild(topSpacer);

			BoundedItem primaryButton = fact.createButton(1, res.getString(32));
			primaryButton.setAlignment(33);
			primaryButton.setFont(renderer);
			staticsPageContainer2.addChild(primaryButton);

			Component firstGap = fact.createSpacer(0);
			firstGap.setPreferredWidth(1);
			firstGap.setPreferredHeight(15);
			firstGap.setAlignment(33);
			staticsPageContainer2.addChild(firstGap);

			// The primary button is always id 1; the other two are 12106/12107 when not ready and
			// 12104/12105 when ready.
			int secondaryButtonId;
			int tertiaryButtonId;
			if (!com.fenvovel.module.ModuleState.getInstance().ready) {
				secondaryButtonId = 12106;
				tertiaryButtonId = 12107;
			} else {
				tertiaryButtonId = 12105;
				secondaryButtonId = 12104;
			}

			BoundedItem secondaryButton = fact.createButton(secondaryButtonId, res.getString(33));
			secondaryButton.setAlignment(33);
			secondaryButton.setFont(renderer);
			staticsPageContainer2.addChild(secondaryButton);

			Component secondGap = fact.createSpacer(0);
			secondGap.setPreferredWidth(1);
			secondGap.setPreferredHeight(15);
			secondGap.setAlignment(33);
			staticsPageContainer2.addChild(secondGap);

			String tertiaryText = res.getString(5070);
			BoundedItem tertiaryButton = fact.createButton(tertiaryButtonId, tertiaryText);
			tertiaryButton.setAlignment(33);
			tertiaryButton.setFont(renderer);
			staticsPageContainer2.addChild(tertiaryButton);

			// The width is measured with font 8 although the buttons draw with font 7. All three
			// buttons share one width: 200 at least, or the text width plus 20 when wider, so 230
			// gives 250 and 150 gives 200.
			int labelSize = normalRenderer.stringWidth(tertiaryText);
			com.fenvovel.framework.uilite.lnf.LookAndFeel buttonLnf;
			if (labelSize > 200) {
				LnfFactory lnfFactory = (LnfFactory) fact.getLnfFactory();
				labelSize += 20;
				buttonLnf = lnfFactory.createSpacedLnf(labelSize, fact);
			} else {
				buttonLnf = ((LnfFactory) fact.getLnfFactory()).createSpacedLnf(200, fact);
			}
			primaryButton.setLookAndFeel(buttonLnf);
			secondaryButton.setLookAndFeel(buttonLnf);
			tertiaryButton.setLookAndFeel(buttonLnf);

			// Soft commands repeat the three buttons with the same ids and texts, so either input
			// path gives the same action.
			UiComponent primaryCommand = fact.createButton(1, res.getString(32), 8, 0);
			UiComponent secondaryCommand = fact.createButton(secondaryButtonId, res.getString(33), 8, 0);
			UiComponent tertiaryCommand = fact.createButton(tertiaryButtonId, res.getString(5070), 8, 0);
			staticsPageContainer2.addCommand(primaryCommand, primaryCommand.getType());
			staticsPageContainer2.addCommand(secondaryCommand, secondaryCommand.getType());
			staticsPageContainer2.addCommand(tertiaryCommand, tertiaryCommand.getType());
			break;
		}
		case -2147470638:
			// This page exists only while ModuleState is not ready; when it is ready, the view
			// stays null.
			if (!com.fenvovel.module.ModuleState.getInstance().ready) {
				UiFactory fact = (UiFactory) uiContainer;
				TextRenderer renderer = fact.createFont(8);
				view = fact.createScrollableText(0, true);
				ResourceStore res = ResourceManager.getInstance().getResource(1);
				NamedItem item = fact.createHeaderWidget(0, res
						.getString(3011));
				view.getInner().addChild(item);
				com.fenvovel.framework.uilite.Container staticsPageContainer = view.getContainer();

				// Items 25, 26 and 24 prefill fields 101, 102 and 100; acceptsAction later reads
				// these same field ids back.
				String secondaryValue = ServerProxyRegistry.getInstance().getTraffic().getItemText(25);
				String tertiaryValue = ServerProxyRegistry.getInstance().getTraffic().getItemText(26);
				String primaryValue = ServerProxyRegistry.getInstance().getTraffic().getItemText(24);

				ProgressBarView secondaryField = (ProgressBarView) fact.createTextField(res.getString(7258) + ":",
						"", 80, 0, res.getString(7344), 101);
				secondaryField.setFont(renderer);
				staticsPageContainer.addChild(secondaryField);
				secondaryField.setInputText(secondaryValue);
				secondaryField.setMax(100);
				secondaryField.setProgress(view.getWidth() - 120);

				ProgressBarView tertiaryField = (ProgressBarView) fact.createTextField(res.getString(7259) + ":",
						"", 80, 0, res.getString(7344), 102);
				tertiaryField.setFont(renderer);
				staticsPageContainer.addChild(tertiaryField);
				tertiaryField.setInputText(tertiaryValue);
				tertiaryField.setMax(100);
				tertiaryField.setProgress(view.getWidth() - 120);

				ProgressBarView primaryField = (ProgressBarView) fact.createTextField(res.getString(715),
						"", 80, 0, res.getString(7363), 100);
				primaryField.setFont(renderer);
				primaryField.setInputText(primaryValue);
				primaryField.setMax(100);
				primaryField.setProgress(view.getWidth() - 120);
				staticsPageContainer.addChild(primaryField);

				Component buttonSpacer11 = fact.createSpacer(0);
				buttonSpacer11.setAlignment(1);
				buttonSpacer11.setPreferredWidth(1);
				buttonSpacer11.setPreferredHeight(80);
				staticsPageContainer.addChild(buttonSpacer11);

				// The login button and the command below share id 1 and the same text.
				BoundedItem loginButtonText = fact.createButton(1, res.getString(19));
				loginButtonText.setAlignment(1);
				loginButtonText.setLookAndFeel(((LnfFactory) fact.getLnfFactory()).createSpacedLnf(180, fact));
				loginButtonText.setFont(renderer);
				staticsPageContainer.addChild(loginButtonText);

				UiComponent m1 = fact.createButton(1, res.getString(19), 8, 0);
				staticsPageContainer.addCommand(m1, m1.getType());
			}
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public final boolean acceptEvent(InputEvent evt_) {
		if (evt_.getType() == 2 && evt_.getCount() == -25) {
			// the back key is consumed outside the feedback entry screens
			if (context.currentState != 13001 && context.currentState != -2147470643
					&& context.currentState != -2147470635) {
				return true;
			}
			if (BaseApplication.getInstance().getNavigationController().isReady()) {
				return true;
			}
		}
		return super.acceptEvent(evt_);
	}

	@Override
	public boolean isFlagged(int id_) {
		return -2147470639 != id_ && -2147470638 != id_ ? super.isFlagged(id_) : false;
	}

	@Override
	public final String getHelpKey(int id_) {
		return id_ != 13001 && id_ != -2147470643 && id_ != -2147470635 && id_ != -2147470646 ? super.getHelpKey(id_)
				: "$//$feedbacksurvey";
	}
}
