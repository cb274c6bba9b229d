/*
 * Holds one type's cached messages merged with SEPARATOR_PER_ITEM, plus the row ids to delete
 * after a successful send.
 */
package com.evrovan.valdatra.framework.report;

import java.util.Arrays;

class ReportCacheItem {
	public String type;
	public String content;
	public int[] ids;
	public static final String SEPARATOR_PER_ITEM = "$#*";
	@Override
	public String toString(){		
		return "[type=" + type +",content=" + content + "]\nids:" + Arrays.toString(ids);
	}
}
