/*
 * Reads an XML file with SAX and copies the text of each color element into a map the caller
 * supplies, keyed by that element's name attribute. pushMap builds a namespace-aware parser and
 * turns off external entities where the parser supports it. It then hands the caller's map to the
 * inner handler, which fills it in place while parsing. startElement and characters share a
 * pending key: a color start tag sets it, and the next character chunk consumes it.
 */
package com.evrovan.valdatra.app.ui.theme;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxXmlParser {

	/**
	 * @param xmlpath xml路径
	 */
	public Map<String,String> pushMap(String xmlpath,Map<String, String> map){
		Map<String,String> mapfile=null;
		File mfile=new File(xmlpath);
		if(mfile.exists()){
			try {
				SAXParserFactory factory=SAXParserFactory.newInstance();
				// Android's reader processes namespaces by default (localName is set); others need it asked
				factory.setNamespaceAware(true);
				// Theme files come from another app; never resolve external entities
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SAXParser parser=factory.newSAXParser();
				FileInputStream inStream = new FileInputStream(mfile);
				try {
					MyDefaultHandler myhandler=new MyDefaultHandler(map);

					parser.parse(inStream,myhandler);
					mapfile=myhandler.getMap();
				} finally {
					inStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mapfile;
	}

	private class MyDefaultHandler extends DefaultHandler {

		private String currentElementName = "";
		private String mKey;
		private Map<String,String> mMap;
		public MyDefaultHandler(Map<String,String>map){
			this.mMap = map;
		}
		public Map<String,String> getMap(){
			return mMap;
		}
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Only the first character chunk after a color start tag is stored, because the key is
			// cleared here. Text with no pending key, such as whitespace between elements, is
			// ignored.
			if(mKey != null){
				String value = new String(ch,start,length);
				Log.i("DEMO", "value:"+value );
				mMap.put(mKey, value);
				mKey = null;
			}
		}

		@Override
		public void endDocument() throws SAXException {

		}

		@Override
		public void endElement(String uri, String localName, String qName)
		throws SAXException {

		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
			if (localName.equals("color")) {
				currentElementName = localName;
				Log.i("DEMO", "currentElementName:"+currentElementName );
				// A color tag without a name attribute gives a null key, so its text is not
				// stored.
				mKey = attributes.getValue("name");
				Log.i("DEMO", "key:+"+mKey);
			}
		}
	}
}
