package com.evrovan.valdatra.framework.message.block;

/**
 * One rule of the spam check: the weight a message gets from it (negative: surely not spam).
 */
public interface MessageFilter {
	MessageFilerDict getWeight(String sender, String body, String oriBody, int msgType);
}
