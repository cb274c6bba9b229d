/*
 * Holds one keyword entry whose weight and category arrive as text and are parsed to ints on first
 * access, with each parsed value cached afterwards.
 */
package com.evrovan.valdatra.framework.message.block.keyword;

public class DefaultKeyword
{
	private String word;
	private String weight;
	private String category;
	/**
	 * Integer.MIN_VALUE marks a field as not yet parsed, and Integer.parseInt throws
	 * NumberFormatException if the stored text is not a number.
	 */
	private int categoryVal = Integer.MIN_VALUE;
	private int weightVal = Integer.MIN_VALUE;
	
	public DefaultKeyword(String _word,String _weight,String _category)
	{
		word = _word;
		weight = _weight;
		category = _category;
	}
	public String getWord()
	{
		return word;
	}
	public int getWeight()
	{
		if(weightVal == Integer.MIN_VALUE)
		{
			weightVal = Integer.parseInt(weight);
		}
		return weightVal;
	}
	public int getCategory()
	{
		if(categoryVal == Integer.MIN_VALUE)
		{
			categoryVal = Integer.parseInt(category);
		}
		return categoryVal;
	}

}
