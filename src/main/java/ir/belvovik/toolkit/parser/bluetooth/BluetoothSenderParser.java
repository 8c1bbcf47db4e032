/*
 * Builds a Bluetooth send screen from a list of TransferItem objects. The items come from "item"
 * tags in XML, or, without a parser, from a single entry for the application's own jar. If
 * params[0] evaluates to "true", a list of checkable buttons with send and back choices is
 * returned, and only the checked items are sent. Otherwise a BluetoothSearchWidget for every item
 * is returned directly. In both paths the same ResultListener turns send results into script runs
 * given by params[1] and params[2].
 */
package ir.belvovik.toolkit.parser.bluetooth;

import app.commands.ActionEvent;
import app.commands.ActionListener;
import app.commands.SettingsStore;
import core.BackAction;
import app.commands.ButtonWidget;
import app.commands.Logger;
import core.Parser;
import app.commands.ScriptException;
import app.commands.SearchListener;
import app.commands.SelectItem;
import app.commands.BluetoothSearchWidget;
import app.commands.TransferFlow;
import app.commands.TransferItem;
import app.commands.Widget;
import core.XmlParser;

import java.util.Enumeration;
import java.util.Vector;

import ketabche.SookhteDamanam;

public class BluetoothSenderParser extends Parser {
	public Widget parse(XmlParser parser,Object[] params) {
		try {
			Vector contents=new Vector();
			if(parser!=null) {
				boolean leave=false;
				// Reads events until END_DOCUMENT; any event other than a start tag, and any tag
				// other than "item", is skipped.
				do {
					switch(parser.next()) {
					case XmlParser.START_TAG:
						if("item".equals(parser.getName())) {
							String sizeS=parser.getAttributeValue("","size");
							int size=0;
							// A missing or empty size gives 0; a non-numeric size throws, which is
							// caught below and makes the whole call return null.
							if(sizeS!=null && sizeS.length()>0) {
								size=Integer.parseInt(sizeS);
							}
							TransferItem content=new TransferItem(
								parser.getAttributeValue("","path"),
								parser.getAttributeValue("","name"),
								parser.getAttributeValue("","type"),
								parser.getAttributeValue("","desc"),
								parser.getAttributeValue("","label"),
							size);
							contents.addElement(content);
						}
						break;
					case XmlParser.END_DOCUMENT:
						leave=true;
						break;
					}
				} while(!leave);
			} else {
				String name=SookhteDamanam.instance.evaluate("{c:midlet:name}");
				// With no usable midlet name the item becomes "app.jar"; a name such as "Reader"
				// becomes "Reader.jar".
				if(name==null || name.length()==0) {
					name="app";
				}
				name+=".jar";
				TransferItem content=new TransferItem(null,name,"application/x-java-archive",null,name,0);
				contents.addElement(content);
			}
			
			// An empty params array means no list, and showList is true only for an exact "true"
			// result.
			boolean showList=params.length>0 && "true".equals(SookhteDamanam.instance.evaluate(params[0]));
			
			ResultListener listener=new ResultListener(params);
			if(showList) {
				final TransferFlow flow=new TransferFlow();
				for(int i=0;i<contents.size();i++) {
					TransferItem content=(TransferItem)contents.elementAt(i);
					// kind 1: checkable button
					ButtonWidget button=new ButtonWidget(content.getLabel(),1);
					button.setItem(content);
					flow.getFlow().add(button);
				}
				SelectItem send=flow.addSelectItem(SettingsStore.getInstance().getText("send"),"bluetooth");
				// The checked buttons are gathered when the action fires, not when the list is
				// built, so the list shows the user's latest choices; with nothing checked,
				// nothing is shown.
				send.addActionListener(new ActionListener() {
					public void onAction(ActionEvent actionEvent) {
						Vector contents=new Vector();
						for(Enumeration items=flow.getFlow().children();items.hasMoreElements();) {
							Widget item=(Widget)items.nextElement();
							if(item instanceof ButtonWidget) {
								ButtonWidget button=(ButtonWidget)item;
								// Only kind-1 buttons, which are the item buttons added above,
								// count; the send and back entries are skipped.
								if(button.getKind()==1 && button.isChecked()) {
									contents.addElement(button.getItem());
								}
							}
						}
						if(contents.size()>0) {
							if(params.length>3 && "true".equals(params[3])) {
								BluetoothSearchWidget sender=new BluetoothSearchWidget(contents);
								sender.setListener(listener);
								SookhteDamanam.instance.getMainScreen().show(sender);
							} else {
								BluetoothSearchWidget sender=new BluetoothSearchWidget(contents);
								sender.setListener(listener);
								SookhteDamanam.instance.getMainScreen().show(sender);
							}
						}
					}
				});
				SelectItem back=flow.addSelectItem(SettingsStore.getInstance().getText("back"),"back");
				back.setItem("c:back");
				back.addActionListener(new BackAction());
				return flow;
			} else {
				// Without the list, every item from the XML or the default jar entry is sent.
				BluetoothSearchWidget sender=new BluetoothSearchWidget(contents);
				sender.setListener(listener);
				return sender;
			}
		} catch(Exception ex) {
			Logger.log("BluetoothSenderParser",null,ex);
		}
		// Reached only after an exception has been logged.
		return null;
	}
	
	/**
	 * Each callback does nothing when its index is beyond params; script errors are logged and not
	 * passed on.
	 */
	private class ResultListener implements SearchListener {
		private Object[] params;
		
		public ResultListener(Object[] params) {
			this.params=params;
		}
		
		/**
		 * params[1] runs once for every call, so it runs again for each item that is reported
		 * sent.
		 */
		public void onItemSent(TransferItem item) {
        	if(params.length>1) {
	            try {
	                SookhteDamanam.instance.execute(params[1].toString());
	            } catch(Exception ex) {
	                Logger.log("BluetoothSenderParser",null,ex);
	            }
        	}
        }

        public void onException(Exception ex) {
        	if(params.length>2) {
                try {
                    SookhteDamanam.instance.execute(params[2].toString());
                } catch(ScriptException ex2) {
                    Logger.log("BluetoothSenderParser",null,ex2);
                }
        	}
        }

        /**
         * A failure runs the same params[2] script as an exception, so the script cannot tell the
         * two cases apart.
         */
        public void onFailure(Exception ex) {
        	if(params.length>2) {
                try {
                    SookhteDamanam.instance.execute(params[2].toString());
                } catch(ScriptException ex2) {
                    Logger.log("BluetoothSenderParser",null,ex2);
                }
        	}
        }
    } //end of class ResultListener
}
