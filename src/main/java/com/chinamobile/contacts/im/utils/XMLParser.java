/*
 * Parses XML payloads held in byte arrays with the bundled kxml event parser and copies selected
 * element texts onto shared objects: version fields go to the controller's VersionInfo, and
 * status, sync and card-count fields go to the OperationInfo singleton. Each public parse method
 * pulls events one at a time, and for a recognised start tag it reads the next event and takes its
 * text as the value. Parsing stops at the end tag named Data, or at the first exception, leaving
 * any fields already set in place.
 */
package com.chinamobile.contacts.im.utils;

import com.chinamobile.contacts.im.bean.OperationInfo;
import com.chinamobile.contacts.im.bean.VersionInfo;
import com.chinamobile.contacts.im.controller.PisaController;
import com.chinamobile.contacts.im.org.kxml.parser.ParseEvent;
import com.chinamobile.contacts.im.org.kxml.parser.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class XMLParser {
	
	/**
	 * Decodes the bytes as UTF-8 and returns null if the reader or parser cannot be built.
	 */
	private XmlParser xmlParser(byte[] data) {
		XmlParser xmlParser = null;
		try {
			InputStreamReader isr = new InputStreamReader(
					new ByteArrayInputStream(data), "UTF-8");
			xmlParser = new XmlParser(isr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlParser;
	}
	
	/**
	 * Same as xmlParser, but the reader uses the platform default charset instead of UTF-8.
	 */
	private XmlParser newXmlParser(byte[] data)
	{
		XmlParser parser = null;
		InputStreamReader isr = new InputStreamReader(
				new ByteArrayInputStream(data));
		try {
			parser = new XmlParser(isr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parser;
	}
	
	public void parseVersion(byte[] data) {
		VersionInfo versionInfo = PisaController.getInstance().getVersionInfo();
		boolean trucking = true;

		XmlParser parser = xmlParser(data);

		// If parser is null or input ends before a Data end tag, read() throws, and the catch
		// breaks out of the loop.
		while (trucking) {
			try {
				ParseEvent pe = parser.read();
				if (pe.getType() == ParseEvent.START_TAG) {
					String name = pe.getName();
					if (name.equals("ForceUpdateFlag")){
						// Assumes the value is the event directly after the start tag, so the
						// element must hold text as its first child.
						pe = parser.read();
						String updateFlag = pe.getText();
						versionInfo.setStrUpdateFlag(updateFlag);
						
					}
					
					if (name.equals("SoftVersion")){
						pe = parser.read();
						String softVersion = pe.getText();
						versionInfo.setStrSoftVersion(softVersion);
					}
					
					if (name.equals("ReleaseDate")){
						pe = parser.read();
						String releaseDate = pe.getText();
						versionInfo.setStrReleaseDate(releaseDate);
					}
					
					if (name.equals("Description")){
						pe = parser.read();
						String description = pe.getText();
						versionInfo.setStrDescription(description);
					}
					
					if (name.equals("DownloadURL")){
						pe = parser.read();
						String downloadURL = pe.getText();
						versionInfo.setStrDownloadURL(downloadURL);
					}
					
					if (name.equals("ServiceInfo")){
						pe = parser.read();
						String serviceInfo = pe.getText();
						versionInfo.setServiceInfo(serviceInfo);
					}
								
				}

				// After a matched tag, pe holds the text event, not the end tag, so Data is only
				// detected when its end tag is read on its own.
				if (pe.getType() == ParseEvent.END_TAG) {
					if(pe.getName().equals("Data")){
						trucking = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		
	}
	
	public void parseOperation(byte[] data) {
		OperationInfo operationInfo = OperationInfo.getInstance();
		boolean trucking = true;

		XmlParser parser = xmlParser(data);

		while (trucking) {
			try {
				ParseEvent pe = parser.read();
				if (pe.getType() == ParseEvent.START_TAG) {
					String name = pe.getName();
					if (name.equals("Status")){
						pe = parser.read();
						String userStatus = pe.getText();
						
						LogUtils.w("userStatus:>>", "#"+userStatus);
						
						operationInfo.setStrUserStatus(userStatus);						
					}
					
					if (name.equals("Info")){
						pe = parser.read();
						String userInfo = pe.getText();
						operationInfo.setStrSyncInfo(userInfo);
					}
					
					if (name.equals("SyncTime")){
						pe = parser.read();
						String syncTime = pe.getText();
						operationInfo.setStrSyncTime(syncTime);
					}
					
					if(name.equals("DataStore")){
						// Reads events until the first end tag; with Name text mobile_card, it
						// skips two events and expects the Count start tag as the third.
						while(pe.getType() != ParseEvent.END_TAG) {
							pe = parser.read();
							// Reset on each pass, so only the pass that read a Name tag can match.
							String dataStoreName = "";
							if (pe.getType() == ParseEvent.START_TAG && pe.getName().equals("Name")){
								pe = parser.read();
								dataStoreName = pe.getText();
							}
							if (dataStoreName.equals("mobile_card")) {
								parser.read();
								parser.read();
								pe = parser.read();
								if (pe.getType() == ParseEvent.START_TAG && pe.getName().equals("Count")) {
									pe = parser.read();
									String cardCount = pe.getText();
									operationInfo.setStrCardCount(cardCount);
								}
							}
						}
					}		
				}

				if (pe.getType() == ParseEvent.END_TAG) {
					if(pe.getName().equals("Data")){
						trucking = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		
	}
	
	
}
