package com.evrovan.valdatra.framework.message;

/**
 * A message (SMS, or MMS with msg_type 100) to be reported.
 */
public class ReportSMSItem {
	public int id;
	public int read;
	public int msg_type;
	public String name;
	public String number;
	public String body;
	public long date;
	public boolean beCheck;
}
