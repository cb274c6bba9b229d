package com.evrovan.valdatra.framework.message.block.keyword;

import java.util.Collection;
import java.util.Map;

/**
 * Spam keywords: the default weighted list, the user's own keywords and the white keywords.
 */
public interface IKeywordService {
	Collection<String> getUserList();

	Collection<String> getWhiteList();

	Collection<DefaultKeyword> getDefaultList();

	Map<String, DefaultKeyword> getDefaultMap();

	void addNewKeyword(String key);

	void delUserAddKeyword(String key);

	void delDefaultKeyword(String key);
}
