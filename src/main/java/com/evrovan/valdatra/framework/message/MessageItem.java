/*
 * Immutable holder for one message: sender, text, timestamp, provider id and SIM index.
 * MessageService fills it for the newest unread MMS, with SIM index 0.
 */
package com.evrovan.valdatra.framework.message;

public class MessageItem {
	
	private String sender;
    private String body;
    private long time;
    private int id;
    private int simId = 0;

    public MessageItem(String sender, String body, long time, int id, int simId) {
    	this.sender = sender;
        this.body = body;
        this.time = time;
        this.id = id;
        this.simId = simId;
    }

    public String getSender() {
        return this.sender;
    }
    
    public String getBody() {
        return this.body;
    }

    public long getTime() {
        return this.time;
    }
    
    public int getId() {
    	return this.id;
    }
    
    public int getSimId() {
		return simId;
	}

}
