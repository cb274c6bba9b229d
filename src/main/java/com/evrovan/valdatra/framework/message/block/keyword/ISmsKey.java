/*
 * Exposes two word lists: the SMS keys and the black keys.
 */
package com.evrovan.valdatra.framework.message.block.keyword;

import java.util.Collection;

public interface ISmsKey
{
	public Collection<String> getKeys();
	
	public Collection<String> getBlackKeys();
}
