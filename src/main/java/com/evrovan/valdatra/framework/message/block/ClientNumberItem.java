package com.evrovan.valdatra.framework.message.block;

/**
 * An entry of the client number list. isPre: the number is a prefix (written with a trailing "*").
 * type: 0 white, 1 black.
 */
public class ClientNumberItem {
	public String number;
	public String name;
	public int type;
	public boolean isPre;
}
