/*
 * Normalizes message text and scores it against the keyword dictionary that IKeywordService
 * provides. formateBody keeps only the character types chosen by StringUtil.checkType, folds
 * full-width characters to half-width and maps single traditional characters through
 * Trad2Sim.T2SMAP. getCateMap then scans each body from its end, taking the longest suffix found
 * in the dictionary, and sums keyword weights per category into a SparseIntArray. Suffix length is
 * capped by KeywordService.KEYWORDLENGTH, which grows as the dictionary loads, so scans made
 * before loading try shorter suffixes.
 */
package com.evrovan.valdatra.framework.message.block.keyword;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.message.StringUtil;
import com.evrovan.valdatra.framework.message.Trad2Sim;

import java.util.HashMap;
import java.util.Map;

public class KeywordHelper
{
	public static String formateBody(String oribody)
	{
		// The conversion table is filled lazily on the first call.
		if(Trad2Sim.T2SMAP.isEmpty())
		{
			Trad2Sim.pushT2S();
		}
		char[] chars = oribody.toCharArray();
		StringBuilder sb = new StringBuilder();
		int nLength = oribody.length();
		for(int i = 0;i < nLength;i++)
		{
			StringUtil.CharType res = StringUtil.checkType(chars[i]);
			if(res == StringUtil.CharType.NUM || res ==  StringUtil.CharType.LETTER
					|| res == StringUtil.CharType.CHINESE || res ==  StringUtil.CharType.SPECIAL
					|| res == StringUtil.CharType.JAPANESE)
			{
				if(res == StringUtil.CharType.CHINESE)
				{
					// A character with no entry in the table yields null or empty, so the original
					// character is kept.
					String s = t2sSingle(String.valueOf(chars[i]));
					if(!TextUtils.isEmpty(s))
					{
						sb.append(s);
					}else
					{
						sb.append(chars[i]);
					}
				}else
				{
					sb.append(chars[i]);
				}
			}else
			{
				// 全角字符转半角后重新判断
				if(chars[i] > 65280 && chars[i] < 65375)
				{
					char sbc = (char)(chars[i] - 65248);
					chars[i] = sbc;
					// Stepping i back re-checks the converted character on the next pass, e.g.
					// full-width 'Ａ' (65313) becomes 65313 - 65248 = 65, 'A', and is kept as a
					// letter; any other character type is dropped.
					i--;
					continue;
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 过滤标点
	 */
	public static String elimitPunctuation(String oribody)
	{
		// Uses the same full-width folding as formateBody, but without the Japanese type and
		// without traditional-to-simplified mapping.
		char[] chars = oribody.toCharArray();
		StringBuilder sb = new StringBuilder();
		int nLength = oribody.length();
		for(int i = 0;i < nLength;i++)
		{
			StringUtil.CharType res = StringUtil.checkType(chars[i]);
			if(res == StringUtil.CharType.NUM || res ==  StringUtil.CharType.LETTER
					|| res == StringUtil.CharType.CHINESE || res ==  StringUtil.CharType.SPECIAL)
			{
				sb.append(chars[i]);
			}else
			{
				if(chars[i] > 65280 && chars[i] < 65375)
				{
					char sbc = (char)(chars[i] - 65248);
					chars[i] = sbc;
					i--;
					continue;
				}
			}
		}
		return sb.toString();
	}
	
	private static String t2sSingle(String t)
	{
		return Trad2Sim.T2SMAP.get(t);
	}
	
	/**
	 * Maps each category to its summed keyword weight, and returns an empty array when the
	 * dictionary is missing or empty; with isThorough false the scan may stop early, leaving a
	 * partial result.
	 */
	public static SparseIntArray getCateMap(String bodys[],boolean isThorough)
	{
		SparseIntArray result = new SparseIntArray();
		IKeywordService keywordService =  ValdatraSystem.getCurrent().getService(
				IKeywordService.class);
		Map<String, DefaultKeyword> defaultMap = keywordService.getDefaultMap();
		if (defaultMap == null || defaultMap.isEmpty()) {
			return result;
		}
		calculateWeight(bodys, isThorough, defaultMap, result);
		return result;
	}

	/**
	 * For each body, suffixes are tried from the capped length down to 1, and the first suffix
	 * with a nonzero result wins and is cut off. Example with a cap of 5: "abcde" tries "abcde",
	 * "bcde", "cde", then hits "de", leaving "abc". hitedKeyword is shared by all bodies, so each
	 * keyword counts once per call.
	 */
	private static void calculateWeight(String[] bodys, boolean isThorough,
			Map<String, DefaultKeyword> defaultMap, SparseIntArray result) {
		int j;
		int MaxWeight = 0;
		HashMap<String, Integer> hitedKeyword = new HashMap<String, Integer>();
		for (String body : bodys) {
			while (!TextUtils.isEmpty(body)) {
				j = getLength(body);
				int weight = 0;
				while(j > 0) {
					weight = getKeyWeight(body.substring(body.length()
							- j, body.length()), defaultMap, result, hitedKeyword);
					if (weight == 0) {
						// When no suffix matches, j ends at 0 and chopBody drops just one
						// character.
						j--; 
					}else
					{
						if(MaxWeight < weight)
						{
							MaxWeight = weight;
							// MaxWeight tracks the running category totals returned by
							// getKeyWeight, so the scan stops once any category reaches 100.
							if(MaxWeight >= 100 && !isThorough)
							{
								return;
							}
						}
						break;
					}
				}
				body = chopBody(j, body); // 切割
			}
		}
	}
	
	/**
	 * Returns 0 when the key is empty, was already counted, or is not in the map. Otherwise it
	 * marks the key as counted and returns the category's new running total, not the keyword's own
	 * weight: for example, weight 30 added to an existing 50 returns 80.
	 */
	private static int getKeyWeight(String key,Map<String, DefaultKeyword> defaultMap,SparseIntArray result,HashMap<String, Integer> hitedKeyWord)
	{
		int weight = 0;
		if(!TextUtils.isEmpty(key))
		{
			if(!hitedKeyWord.containsKey(key))
			{
				DefaultKeyword dKey = defaultMap.get(key);
				if(dKey != null)
				{
					hitedKeyWord.put(key, 1);
					weight = dKey.getWeight();	
					int category = dKey.getCategory();
					if(null==result)
					{
						result = new SparseIntArray();
					}
					weight += result.get(category);
					result.put(category,weight);
				}
			}
		}
		return weight;
	}
	
	/**
	 * j of 0 means nothing matched, so one trailing character is removed; otherwise the matched
	 * suffix of length j is removed.
	 */
	private static String chopBody(int j, String body) {
		String result;
		if(j == 0)
		{
			result = body.substring(0,body.length()-1);
		}
		else
		{
			result = body.substring(0,body.length()-j);
		}
		return result;
	}
	
	
	/**
	 * Returns the smaller of the body length and KEYWORDLENGTH, so substring never goes out of
	 * range.
	 */
	private static int getLength(String body) {
		int j = KeywordService.KEYWORDLENGTH;
		int length = body.length();
		if(length < KeywordService.KEYWORDLENGTH) {
			j = length;
		}
		return j;
	}
}
