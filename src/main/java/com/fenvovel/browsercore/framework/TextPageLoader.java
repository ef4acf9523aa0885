/*
 * Holds text helpers for trimming, ellipsizing and wrapping marked-up text into rows of RichText
 * tokens, plus a callback that switches the top page to a session chosen by a script value.
 * wrapTextLimited walks the text one char at a time. It decodes a few entities, turns known tags
 * into typed tokens, measures each char with the active renderer and breaks rows when the width is
 * reached.
 */
package com.fenvovel.browsercore.framework;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.ui.uilite.text.RichText;
import com.fenvovel.ui.uilite.text.TextToken;

public class TextPageLoader implements Callback {

	private BrowserCore browser;
	private String pageName;
	private ScriptCall scriptContext;

	/**
	 * Leaves every field null; execute dereferences browser and scriptContext, so it needs the
	 * three-argument constructor.
	 */
	public TextPageLoader() {
	}

	TextPageLoader(BrowserCore browser, String pageName,
			ScriptCall scriptContext) {
		this.browser = browser;
		this.pageName = pageName;
		this.scriptContext = scriptContext;
	}

	/**
	 * trim the ending white space.
	 * 
	 * @param s
	 *            string to be trimmed.
	 * @return the string without the ending white spaces.
	 */

	public static String trimTrailing(String s) {
		if (s == null)
			return null;
		int len = s.length();
		char[] a = s.toCharArray();
		// Drops every trailing char whose code is at or below a space, so control chars go too; an
		// all-blank string gives an empty string.
		while ((len > 0) && (a[len - 1] <= ' ')) {
			len--;
		}
		return s.substring(0, len);
	}

	/**
	 * ellipsize the text
	 * */
	public static String ellipsize(String text, int width, TextRenderer f,
			boolean displayEnd) {

		// Adds up the width of "..." and then each char until the sum reaches width, and cuts
		// before that char. Example: with width 50, "..." at 9 and chars 10 wide, the sums 19, 29,
		// 39, 49, 59 stop at index 4, giving four chars plus "...". Text that already fits is
		// returned as is.
		if (f.stringWidth(text) > width) {
			int totalWidth = f.stringWidth("...");
			int startChar = 0;
			int endChar = text.length();

			for (int i = startChar; i < text.length(); i++) {
				totalWidth = totalWidth + f.charWidth(text.charAt(i));

				if (totalWidth >= width) {
					endChar = i;
					break;
				}

			}
			return text.substring(startChar, endChar) + "...";
		}

		return text;

	}

	/**
	 * bold can be null
	 */
	public static java.util.Vector wrapText(String text, int width,
			TextRenderer font, TextRenderer bold) {
		// A maxLines of -1 turns off the line limit.
		return wrapTextLimited(text, width, font, bold, -1);
	}

	/**
	 * Returns null for null or empty text. Rows are emitted on newlines, on width breaks and at
	 * the end; a width of 0 or less turns off width breaks. With a positive maxLines the loop
	 * stops once count exceeds it, and count grows by the active renderer's descent for each row
	 * rather than by one.
	 */
	public static java.util.Vector wrapTextLimited(String text, int width,
			TextRenderer font, TextRenderer bold, int maxLines) {

		long start = System.currentTimeMillis();

		if (text == null) {
			return null;
		}

		int length = text.length();
		if (length == 0) {
			return null;
		}

		if (bold == null) {
			// default to regular
			bold = font;
		}

		java.util.Vector rows = new java.util.Vector();

		boolean isBold = false;
		boolean isItalic = false;
		TextRenderer currentFont = null;
		TextRenderer italic = null;

		RichText currentRow = new RichText();
		TextToken currentToken = null;
		int currentWidth = 0;
		char ch = 0;
		int i = 0;

		int count = 0;
		boolean close = false;

		while (i < length && (maxLines <= 0 || count <= maxLines)) {
			ch = text.charAt(i);

			if (ch == '\n') {
				// line break
				rows.addElement(currentRow);

				count += isBold ? bold.getDescent() : font.getDescent();

				// The visible tokens of the finished row each become an empty token of the same
				// type at the start of the new row, carrying their types across the break.
				java.util.Vector tokens = currentRow.getVisibleTokens();
				currentRow = new RichText();
				for (int j = 0; j < tokens.size(); j++) {
					int type = ((TextToken) tokens.elementAt(j)).type;
					currentRow.addToken(new TextToken(type));
				}

				// The next token inherits the current token's type only when nothing was carried
				// over and that token is not a closing one.
				int type = 0;
				if (currentToken != null && !currentToken.eof
						&& tokens.size() <= 0)
					type = currentToken.type;

				currentToken = new TextToken(type);
				currentRow.addToken(currentToken);
				currentWidth = 0;
				i++;
				continue;
			}

			// ignore CR, convert tabs to spaces
			if (ch == '\r') {
				i++;
				continue;
			} else if (ch == '\t') {
				ch = ' ';
			} else if (ch == '&') {
				{
					String sub4 = "";
					boolean found = false;
					if (i + 3 < length) {
						sub4 = text.substring(i, i + 4);
						if ("&lt;".equals(sub4)) {
							ch = '<';
							found = true;
						} else if ("&gt;".equals(sub4)) {
							ch = '>';
							found = true;
						}
						// On a match i moves to the ';'. Because the tag check below reads the
						// text at i, this also keeps a decoded '<' from being taken as the start
						// of a tag.
						if (found)
							i += 3;
					}
				}

				{
					String sub5 = "";
					boolean found = false;
					// The longer checks start again at i, so after a four-char match they compare
					// from the ';' and cannot match.
					if (i + 6 <= length) {
						sub5 = text.substring(i, i + 6);
						if ("&nbsp;".equals(sub5)) {
							ch = ' ';
							found = true;
						}
						if (found)
							i += 5;

					}
				}
				{
					String sub5 = "";
					boolean found = false;
					if (i + 8 <= length) {
						sub5 = text.substring(i, i + 8);
						if ("&middot;".equals(sub5)) {
							ch = '\u00B7';
							found = true;
						}
						if (found)
							i += 7;

					}
				}

			}

			// we need to keep track of bold and italic modes.
			if (ch == '<' && text.charAt(i) == '<') {
				// look for the ending tag:
				close = false;
				String tag = "";
				boolean tagFound = false;
				// A tag is read only if '>' appears within 15 chars; otherwise the '<' falls
				// through as plain text. A '/' right after '<' marks a closing tag.
				for (int j = i; j < length && j - i < 15; j++) {
					char c = text.charAt(j);
					tag = tag + c;
					if (c == '>') {
						// found the end of the tag
						currentToken = new TextToken(0);
						currentRow.addToken(currentToken);
						currentToken.eof = close;

						// Unknown tags get type 60. A known name gives its type whether opening or
						// closing, and eof records which it was. Example: "</red>" gives type 20
						// with eof true.
						int type = 60;
						if (close && "</bold>".equals(tag) || "<bold>".equals(tag)) {
							type = 10;
						} else if (close && "</italic>".equals(tag)
								|| "<italic>".equals(tag)) {
							type = 11;
						} else if (close && "</url>".equals(tag) || "<url>".equals(tag)) {
							type = 12;
						} else if (close && "</tel>".equals(tag) || "<tel>".equals(tag)) {
							type = 13;
						} else if (close && "</red>".equals(tag) || "<red>".equals(tag)) {
							type = 20;
						} else if (close && "</blue>".equals(tag) || "<blue>".equals(tag)) {
							type = 21;
						} else if (close && "</white>".equals(tag) || "<white>".equals(tag)) {
							type = 22;
						} else if (close && "</grey>".equals(tag) || "<grey>".equals(tag)) {
							type = 23;
						}
						currentToken.type = type;
						// any tag ends the bold and italic modes unless it opens one
						isBold = !currentToken.eof && currentToken.type == 10;
						isItalic = !currentToken.eof && currentToken.type == 11;
						// i is left on the '>' and the increment below moves past it, so the tag
						// itself adds no width.
						i = i + tag.length() - 1;
						tagFound = true;
						break;

					} else if (!close && j == i + 1 && c == '/') {
						close = true;
						continue;
					}

				}
				if (tagFound) {
					i++;
					continue;
				}
			}

			if (currentToken == null || currentToken.eof) {
				currentToken = new TextToken(0);
				currentRow.addToken(currentToken);
			}

			// the bold italic font is created once and kept in currentFont
			TextRenderer previous;
			// Each branch saves currentFont in previous, and it is restored after the char, so
			// between chars currentFont holds only the cached bold-italic renderer or null.
			if (isBold) {
				if (isItalic) {
					if (currentFont == null) {
						currentFont = BaseApplication.getInstance().getToolkit().createRendererSized(bold.getHeight() | 0xa, bold.getDescent());
					}
					previous = currentFont;
				} else {
					previous = currentFont;
					currentFont = bold;
				}

			} else if (isItalic) {
				if (italic == null) {
					italic = BaseApplication.getInstance().getToolkit().createRendererSized(font.getHeight() | 0xa, font.getDescent());
				}
				previous = currentFont;
				currentFont = italic;
			} else {
				previous = currentFont;
				currentFont = font;
			}

			currentWidth = currentWidth + currentFont.charWidth(ch);

			// check the width
			if (currentWidth >= width && width > 0) {
				// need to break the line
				String currentText = currentToken.text;
				TextToken lastToken = currentToken;
				// if the current token is empty, break in the last non-empty
				// token of the row
				if (currentText.length() == 0) {
					java.util.Vector tokens = currentRow.tokens;
					for (int j = tokens.size() - 1; j >= 0; j--) {
						TextToken token = (TextToken) tokens.elementAt(j);
						if (token.text.length() > 0) {
							lastToken = token;
							currentText = token.text;
							break;
						}
					}
				}

				// With no space, the cut falls before the last char of the text, clamped to 0.
				// Example: "abc" gives index 1, so "ab" stays and "c" moves down.
				int index = currentText.lastIndexOf(' ');

				if (index == -1) {
					// just break at the last char
					index = currentText.length() - 2;
					if (index < 0) {
						index = 0;
					}
				}

				// Example: "go " ends in its space at index 2, so the row is closed with trailing
				// blanks trimmed and the new row starts with only the current char.
				if (currentText.length() != 1 && currentText.length() == index + 1) {
					// this is not the only *bigger* char so far and break here
					// is on the last char
					TextToken last = (TextToken) currentRow.tokens.elementAt(currentRow.tokens.size() - 1);
					last.text = trimTrailing(last.text);
					rows.addElement(currentRow);
					count += isBold ? bold.getDescent() : font.getDescent();

					java.util.Vector tokens = currentRow.getVisibleTokens();
					currentRow = new RichText();
					for (int j = 0; j < tokens.size(); j++) {
						int type = ((TextToken) tokens.elementAt(j)).type;
						currentRow.addToken(new TextToken(type));
					}

					int type = 0;
					if (!lastToken.eof && tokens.size() <= 0)
						type = lastToken.type;

					currentToken = new TextToken(type);
					currentRow.addToken(currentToken);
					currentWidth = (isBold ? bold.charWidth(ch) : font.charWidth(ch));
				} else {
					// break the line on the space
					TextToken last = null;
					// With no space in the text but an earlier token of the row holding text, the
					// whole text moves to the new row and the cut token is left empty. Example:
					// "hello" after such a token moves down whole; with no such token, "hell"
					// stays and "o" moves.
					if (currentText.lastIndexOf(' ') == -1) {
						for (int j = currentRow.tokens.size() - 2; j >= 0; j--) {
							TextToken token = (TextToken) currentRow.tokens.elementAt(j);
							if (token.text != null && token.text.length() > 0) {
								last = token;
								break;
							}
						}
					}
					lastToken.text = (last != null ? "" : currentText.substring(0, index + 1));
					rows.addElement(currentRow);

					count += isBold ? bold.getDescent() : font.getDescent();

					java.util.Vector tokens = currentRow.getVisibleTokens();
					currentRow = new RichText();
					for (int j = 0; j < tokens.size(); j++) {
						int type = ((TextToken) tokens.elementAt(j)).type;
						currentRow.addToken(new TextToken(type));
					}

					int type = 0;
					if (!lastToken.eof && tokens.size() <= 0)
						type = lastToken.type;

					if (last == null) {
						currentText = currentText.substring(index + 1);
					}
					currentToken = new TextToken(type, currentText);
					currentRow.addToken(currentToken);

					// If nothing was carried over and the moved text keeps a styled type other
					// than 59, it is closed with an eof token of the same type, and later chars go
					// into a new plain token.
					if (tokens.size() == 0 && currentToken.type != 0
							&& currentToken.type != 59) {
						// add one more ending token for an empty row
						TextToken endToken = new TextToken(currentToken.type);
						endToken.eof = true;
						currentRow.addToken(endToken);
						currentToken = new TextToken(0);
						currentRow.addToken(currentToken);
					}
					currentWidth = isBold ? bold.stringWidth(currentToken.text)
							+ bold.charWidth(ch) : font
							.stringWidth(currentToken.text)
							+ font.charWidth(ch);

				}
			}

			// append the char to the token

			currentToken.text = currentToken.text + ch;
			currentFont = previous;
			i++;
		}

		// Reached only when the line limit stopped the loop before the end. The unfinished row is
		// not added; its tokens that are not closed are folded into the rest of the text instead.
		// Styled ones add their opening tag and plain ones their text, each put in front, and the
		// result becomes one row with a single type-59 token.
		if (maxLines > 0 && i < length) {

			String sub = text.substring(i);
			close = false;

			// ends with ellipsis
			if (!currentRow.tokens.isEmpty()) {
				// close all tokens
				for (int j = 0; j < currentRow.tokens.size(); j++) {
					TextToken token = (TextToken) currentRow.tokens.elementAt(j);
					if (!token.eof) {
						String tag = "";
						switch (token.type) {
							case 10 :
								{
									tag = close ? "</bold>" : "<bold>";
									break;
								}
							case 11 :
								{
									tag = close ? "</italic>" : "<italic>";
									break;
								}
							case 12 :
								{
									tag = close ? "</url>" : "<url>";
									break;
								}
							case 13 :
								{
									tag = close ? "</tel>" : "<tel>";
									break;
								}
							case 20 :
								{
									tag = close ? "</red>" : "<red>";
									break;
								}
							case 21 :
								{
									tag = close ? "</blue>" : "<blue>";
									break;
								}
							case 22 :
								{
									tag = close ? "</white>" : "<white>";
									break;
								}
							case 23 :
								{
									tag = close ? "</grey>" : "<grey>";
									break;
								}
							default :
								{
									tag = "";
								}
						}

						if (tag == null || tag.length() == 0) {
							tag = token.text;
						}

						sub = tag + sub;
					}
				}
			}

			// add the last row
			RichText row = new RichText();
			row.addToken(new TextToken(59, sub));
			rows.addElement(row);

		} else if (!currentRow.tokens.isEmpty()) {
			rows.addElement(currentRow);
			count += isBold ? bold.getDescent() : font.getDescent();
		}

		long end = System.currentTimeMillis();

		return rows;
	}

	/**
	 * If this page is on top of the view stack, makes the session stored for
	 * the script value the current one and reloads the page.
	 */

	@Override
	public final void execute() {
		// Page names compare ignoring case; when no session is stored under the script value, the
		// current session and page stay as they are.
		Page p = (Page) browser.stateManager.getHistoryStack().peek();

		if (p.getPageName().equalsIgnoreCase(pageName)) {
			// System.doAction names the element by its title: the page keeps its sessions by title in
			// namedElements (subPages holds them by their numeric id)
			BrowserSession cargo = (BrowserSession) browser.stateManager.getSettings().page.namedElements
					.get(scriptContext.getValue());
			if (cargo != null) {
				browser.stateManager.getSettings().session = cargo;
				browser.loadCurrentPage();
			}
		}
	}
}
