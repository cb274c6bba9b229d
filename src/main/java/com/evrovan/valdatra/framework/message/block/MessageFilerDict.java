/*
 * Immutable result of one filter decision: a weight (255 or SMSBLOCKINFO.PERMIT from
 * KeywordFilter's fixed branches, otherwise a keyword score), an SMSBLOCKINFO reason code and
 * pingback bits.
 */
package com.evrovan.valdatra.framework.message.block;

public  class MessageFilerDict {
		
		private int info;
		private int weight;
		
		private int pingbackFlag;
		public int getPingbackFlag(){
			return this.pingbackFlag;
		}
		public MessageFilerDict(int _weight,int _filterInfo,int pingbackFlag){
			this.weight=_weight;
			this.info=_filterInfo;
			this.pingbackFlag=pingbackFlag;
		}
		public int getWeight() {
			return weight;
		}
		public int getInfo() {
			return info;
		}
	}
