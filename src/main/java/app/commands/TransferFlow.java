/*
 * A scrolling text screen whose content can be exported. Widgets are added through addText and
 * addSelectItem. The '3' key or the send button opens a new instance of this screen that lists
 * export choices. Picking a choice makes ExportHandler gather the calling flow's text with
 * collectText, encode it and show a generated HTML page holding a single sms link; toHtml and
 * collectPlainText render the same content as escaped HTML. With extra buttons on, a toggle button
 * starts or stops a Timer that scrolls the flow by itself, and optional per-key shortcuts activate
 * widgets directly.
 */
package app.commands;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlSerializer;

import ketabche.SookhteDamanam;

public class TransferFlow extends BaseScreen
		implements ActionListener, KeyEventHandler {
	private static final String TAG = TransferFlow.class.getName();

	private ButtonWidget toggleButton;
	private ButtonWidget sendButton;

	public TransferFlow(boolean keyboard) {
		// Extra buttons are on only when the stored "transferflow" setting is exactly "true"; any
		// other value, or none, leaves them off.
		this("true".equals(SettingsStore.getInstance().get(
				"transferflow")), keyboard);
	}

	public TransferFlow() {
		this("true".equals(SettingsStore.getInstance().get(
				"transferflow")), false);
	}

	public TransferFlow(boolean extrabuttons, boolean keyboard) {
		this(extrabuttons, keyboard, null);
	}

	public TransferFlow(boolean extrabuttons, boolean keyboard,
			Hashtable shortcuts) {
		// On key-press events (type 1) the pressed key's character is looked up in shortcuts and
		// the mapped widget is activated before normal key handling, e.g. the key code for '5'
		// finds the widget stored under "5".
		super(new FlowWidget() {
			public void handleKey(int eventType, int keyCode, int gameAction, boolean virtual) {
				if (eventType == 1) {
					if (shortcuts != null && shortcuts.size() > 0) {
						Object sc = shortcuts.get(String.valueOf((char)keyCode));
						if (sc != null) {
							((Widget)sc).activate();
						}
					}
				}
				super.handleKey(eventType, keyCode, gameAction, virtual);
			}
		}, true, extrabuttons | keyboard, false, keyboard);

		// Both buttons are created only here; when extrabuttons is false they stay null, which
		// disables the '3' shortcut in onKeyEvent.
		if (extrabuttons) {
			try {
				toggleButton = new ButtonWidget(">>", 1);
				toggleButton.addActionListener(this);
				addWidget(toggleButton);
				sendButton = new ButtonWidget("3");
				sendButton.addActionListener(new ActionListener() {
					public void onAction(ActionEvent actionEvent) {
						TransferFlow.showTransferPage(getFlow());
					}
				});
				addWidget(sendButton);
				sendButton.toolkitId = "TOOLKIT-SEND";
				sendButton.toolkitAction = "TOOLKIT-SEND:CLICK";
				sendButton.update();
			} catch (Exception e) {
				Logger.log(TAG, null, e);
			}
		}
	}

	public WrappedText addText(String text) {
		return addText(text, null);
	}

	/**
	 * A style sets the background, 0 when the style has none, and the text direction; without a
	 * style the widget's defaults stay. Text rows are made non-selectable.
	 */
	public WrappedText addText(String text, String style) {
		WrappedText textView = new WrappedText(text);
		if (style != null) {
			Integer color = getStyleSource().getBackgroundColor(style);
			if (color != null) {
				textView.setBackgroundColor(color.intValue());
			} else {
				textView.setBackgroundColor(0);
			}
			Integer dir = getStyleSource().getDirection(style);
			if (dir != null) {
				textView.setDirection(dir.intValue());
			}
		}
		textView.setSelectable(false);
		getFlow().add(textView);
		return textView;
	}

	/**
	 * The icon is set only when the style entry has an image. Unlike addText, a style without a
	 * background colour leaves the item's default.
	 */
	public SelectItem addSelectItem(String text, String style) {
		SelectItem item = new SelectItem(text, 4, false);
		if (style != null) {
			IconEntry icon = getStyleSource().getIcon(style);
			if (icon != null && icon.image != null) {
				item.setIcon(icon.image, icon.index);
			}

			Integer color = getStyleSource().getBackgroundColor(style);
			if (color != null) {
				item.setBackgroundColor(color.intValue());
			}

			Integer dir = getStyleSource().getDirection(style);
			if (dir != null) {
				item.setDirection(dir.intValue());
			}
		}
		getFlow().add(item);
		return item;
	}

	public void onKeyEvent(int eventType, int keyCode, int gameAction, boolean virtual) {
		super.onKeyEvent(eventType, keyCode, gameAction, virtual);

		Widget child = getFocusedChild();
		switch (eventType) {
		case 1:
			// '3' opens the transfer page unless a focused widget takes the key
			if (keyCode == Canvas.KEY_NUM3 && sendButton != null) {
				// Both the screen's focused child and the flow's focused child get a chance to
				// claim the key before the transfer page opens.
				if (child == null || !child.consumesKey(keyCode, gameAction)) {
					Widget currentWidget = getFlow().getFocusedChild();
					if (currentWidget == null || !currentWidget.consumesKey(keyCode, 0)) {
						showTransferPage(getFlow());
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Non-null only while auto-scroll runs; cancelled and dropped when the toggle is switched off.
	 */
	private Timer autoScrollTimer;
	/**
	 * Ticks to skip before scrolling resumes; reset to 0 when scrolling starts, and a negative
	 * value is clamped back to 0.
	 */
	private int scrollOffset = 0;

	public void onAction(ActionEvent actionEvent) {
		if (actionEvent != null && toggleButton.equals(actionEvent.getSource())) {
			if (!toggleButton.isChecked()) {
				// The period grows with width at one second per 70 pixels: a 240-pixel screen
				// scrolls every 3 seconds, with the first tick after the same delay.
				int seconds = getWidth() / 70;
				scrollOffset = 0;
				autoScrollTimer = new Timer();
				autoScrollTimer.schedule(new TimerTask() {
					public void run() {
						if (scrollOffset > 0) {
							scrollOffset--;
						} else if (scrollOffset < 0) {
							scrollOffset = 0;
						} else {
							getFlow().scrollDown();
						}
					}
				}, seconds * 1000, seconds * 1000);
			} else {
				autoScrollTimer.cancel();
				autoScrollTimer = null;
			}

		} else {
			// Any action source other than the toggle navigates back.
			SookhteDamanam.instance.navigate("back");
		}
	}

	/**
	 * Builds a new menu screen whose items all share one ExportHandler bound to fw, so the
	 * exported text comes from the calling flow, not from this menu.
	 */
	public static void showTransferPage(FlowWidget fw) {
		SettingsStore p = SettingsStore.getInstance();
		TransferFlow flow = new TransferFlow();
		ExportHandler exportHandler = new ExportHandler(fw);
		flow.getFlow().add(new StaticText(p.getText("transfer") + ":"));

		SelectItem page = flow.addSelectItem(p.getText("transfer.text.page"),"text");
		page.setName("page");
		page.addActionListener(exportHandler);

		// The "total" choice is offered only when fw is under a third of the display height, e.g.
		// 100 against 400, since 300 < 400.
		if (fw.getHeight() * 3 < SookhteDamanam.instance.getCurrentDisplayable()
							.getHeight()) {
			SelectItem total = flow.addSelectItem(p
						.getText("transfer.text.total"), "text");
			total.setName("total");
			total.addActionListener(exportHandler);
		}

		SelectItem back = flow.addSelectItem(p.getText("back"), "back");
		back.setName("back");
		back.addActionListener(exportHandler);
		SookhteDamanam.instance.getMainScreen().show(flow);
	}

	/**
	 * Fills the first InputField named name whose content is a ComboBox, and returns false when
	 * none matches. Each wrapped line must hold tab-separated parts, e.g. "1\tRed" becomes
	 * ComboItem("1", "Red"). Lines without a tab are dropped, and the first item is selected.
	 */
	public static boolean fillComboBox(Widget widget, String name,
			String text) {
		Enumeration en = widget.children();
		while (en.hasMoreElements()) {
			Object o = en.nextElement();
			if (!(o instanceof InputField))
				continue;
			InputField input = (InputField) o;
			String n = input.getName();
			if (name.equals(n) &&
						input.getContent() instanceof ComboBox) {
				ComboBox combo = (ComboBox) input.getContent();
				combo.clear();
				String strs[] = StringUtils.wrapText(text, 10);
				for (int j = 0; j < strs.length; j++) {
					String str = strs[j];
					String values[] = StringUtils.splitString(str, "\t");
					if (values.length > 1) {
						ComboItem ci = new ComboItem(values[0], values[1]);
						combo.addItem(ci);
					}
				}
				combo.setSelectedIndex(0);
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps each InputField's name to its value's string form. Fields with a null value are
	 * skipped, and a failing put is ignored (Hashtable rejects a null key), so one unnamed field
	 * does not stop the scan.
	 */
	public static Hashtable collectInputValues(Widget widget) {
		Hashtable table = new Hashtable();
		Enumeration en = widget.children();
		while (en.hasMoreElements()) {
			Object o = en.nextElement();
			if (!(o instanceof InputField)) {
				continue;
			}
			InputField input = (InputField) o;
			Object value = input.getValue();
			if (value != null) {
				try {
					table.put(input.getName(), value.toString());
				} catch (Exception e) {
				}
			}
		}
		return table;
	}

	/**
	 * With type "total" every child is included, otherwise only shown ones. Select items whose
	 * text matches the localized back or exit labels are left out.
	 */
	public static String collectText(FlowWidget flow, Object type) {
		StringBuffer out = new StringBuffer();
		Enumeration en = flow.children();
		while (en.hasMoreElements()) {
			Widget w = (Widget) en.nextElement();
			if ("total".equals(type) || w.isShown()) {
				if (w instanceof WrappedText) {
					out.append(((WrappedText) w).text).append("\n");
				} else if (w instanceof SelectItem) {
					SelectItem selectItem = (SelectItem) w;
					SettingsStore p = SettingsStore.getInstance();
					if (!selectItem.getText().equals(p.getText("back"))
							&& !selectItem.getText().equals(
									p.getText("exit"))) {
						out.append(selectItem.getText()).append("\n");
					}
				} else if (w instanceof StaticText) {
					out.append(((StaticText) w).getText()).append("\n");
				}
			}
		}
		return out.toString();
	}

	/**
	 * A text widget that rewraps its text for each width it is measured at.
	 */
	public class WrappedText extends TextWidget {

		private String[] lines = new String[0];
		private String text;

		public WrappedText(String text) {
			super(new String[] {}, false);
			this.text = text;
		}

		/**
		 * Height is the line count times the font height, e.g. 3 wrapped lines at 14 pixels give
		 * 42; a newline is appended to the last line.
		 */
		public int measureHeight(int width) {
			lines = getFont().wrap(text, width, isRightToLeft(), null, true, false);

			lines[lines.length - 1] = lines[lines.length - 1] + "\n";

			setLines(lines);
			return lines.length * getFont().getHeight();
		}
	}

	private static class ExportHandler implements ActionListener {
		private FlowWidget flow;

		public ExportHandler(FlowWidget flowWidget) {
			flow = flowWidget;
		}

		/**
		 * The clicked item's name picks the action: "back" leaves, while "page" or "total" is
		 * passed as the type to collectText.
		 */
		public void onAction(ActionEvent actionEvent) {
			SettingsStore p = SettingsStore.getInstance();
			Widget sender = (Widget) actionEvent.getSource();
			Object option = sender.getName();
			if ("back".equals(option)) {
				SookhteDamanam.instance.navigate("back");
			} else {
				try {
					String text = collectText(flow, option);

					// The text is encoded before it goes into the link's href, where the
					// serializer escapes it as an attribute value.
					text = SookhteDamanam.instance.encode(text);

					MarkupWriter mw = new MarkupWriter();
					XmlSerializer ser = new KXmlSerializer();
					ser.setOutput(mw);
					ser.startDocument("UTF-8", Boolean.TRUE);
					ser.startTag("", "html");
					ser.startTag("", "body");
					ser.startTag("", "a");
					ser.attribute("", "class", "sms");
					ser.attribute("", "href", "w:transfersms::" + text);

					ser.text(p.getText("transfer.sms"));
					ser.endTag("", "a");
					ser.endTag("", "body");
					ser.endTag("", "html");
					ser.endDocument();
					String str = mw.getBuffer().toString();
					HtmlParser parser = new HtmlParser();
					// The generated markup is parsed and shown as a new screen.
					SookhteDamanam.instance.getMainScreen().show(parser.parse(
							new LineReader(new StringSource(str)), new Object[] { "false", "true" }));
				} catch (Exception e) {
					Logger.log(TAG, null, e);
				}

			}
		}
	}

	public String getTitle() {
		return null;
	}

	public String toHtml(Object type) {
		// Colours are masked to their 24 RGB bits and written as hex for the CSS style.
		String bg = Integer.toHexString(getFlow().getBackgroundColor() & 0x00ffffff);
		String fg = Integer.toHexString(getFlow().getForegroundColor() & 0x00ffffff);
		String dir = isRightToLeft() ? "rtl" : "ltr";

		String text = collectPlainText(type);
		// Ampersands are escaped first so the entities added for < and > are not escaped again;
		// newlines become <br/> only after escaping, so those tags survive.
		text = StringUtils.replace(text, "&", "&amp;");
		text = StringUtils.replace(text, "<", "&lt;");
		text = StringUtils.replace(text, ">", "&gt;");

		text = StringUtils.replace(text, "\n", "<br/>");

		StringBuffer html = new StringBuffer();

		html.append("<html>");
		html.append("<body style='color: #").append(fg).
					append("; background-color: #").append(bg).append(
								"; direction: ").append(dir).append("'>");
		html.append(text);
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}

	/**
	 * Uses the same filter as collectText but reads this screen's own flow, and it also drops the
	 * item labelled with the send text.
	 */
	public String collectPlainText(Object type) {
		StringBuffer out = new StringBuffer();
		Enumeration en = getFlow().children();
		while (en.hasMoreElements()) {
			Widget w = (Widget) en.nextElement();
			if (!"total".equals(type) && !w.isShown()) {
				continue;
			}
			if (w instanceof WrappedText) {
				out.append(((WrappedText) w).text).append("\n");
			} else if (w instanceof SelectItem) {
				SelectItem selectItem = (SelectItem) w;
				SettingsStore p = SettingsStore.getInstance();
				if (!selectItem.getText().equals(p.getText("back"))
							&& !selectItem.getText().equals(p.getText("exit"))
							&& !selectItem.getText().equals(p.getText("send"))) {
					out.append(selectItem.getText()).append("\n");
				}
			} else if (w instanceof StaticText) {
				out.append(((StaticText) w).getText()).append("\n");
			}
		}
		return out.toString();
	}
}
