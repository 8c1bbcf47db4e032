/*
 * Reads all bytes from the optional stream, decodes them with StringUtils, appends the evaluated
 * first parameter and returns the combined text as a TextWidget; XML input yields null.
 */
package ir.belvovik.toolkit.parser;

import core.Parser;
import app.commands.StringUtils;
import app.commands.TextWidget;
import app.commands.Widget;
import core.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import ketabche.SookhteDamanam;

public class SmsTransferParser extends Parser {

	public Widget parse(InputStream in,Object[] params) {
		String content="";
		if(in!=null) {
			try {
				ByteArrayOutputStream out=new ByteArrayOutputStream();
		    	byte[] buffer=new byte[1024];
		    	int size=0;
		    	// A read or decode failure is only printed; the text then stays empty, because it
		    	// is appended only after the loop ends.
		    	while((size=in.read(buffer))>0) {
		    		out.write(buffer,0,size);
		    	}
		    	content+=StringUtils.toString(out.toByteArray());
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		// Runs even when the stream is null or failed, so params must hold at least one element.
		content+=SookhteDamanam.instance.evaluate(params[0]);
		return new TextWidget("",content);
	}

	public Widget parse(XmlParser parser,Object[] params) {
		return null;
	}

}
