package com.evrovan.valdatra.framework.message.block;

/**
 * Called for a message whose sender is not on the client white list.
 */
public interface NormalNumberAction {
	void action(String phone, String body);
}
