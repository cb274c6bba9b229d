/*
 * Keeps the mark tags in memory in two lists, user-added tags (type 2) and all other types, and
 * stores them in two private app files. The constructor runs init. init first merges any legacy
 * files, then loads either the saved defaults or the bundled XML resource, then the saved user
 * tags, and sorts all of them into the two lists by type. add, remove and the legacy paths set
 * hasModified. save writes both files only while that flag is set, and it records in settings that
 * defaults were initialised, so later inits read the saved file instead of the resource.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.Context;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    private static final String LEGACY_PRESET_TAG_XML = "preset_mark.xml";
    private static final String LEGACY_USER_TAG_XML = "user_mark.xml";
    /**
     * Settings flag written by save; while it is false, init ignores tag_default_updated.xml and
     * loads the defaults from the bundled resource again.
     */
    private static final String KEY_DEFAULT_TAG_INITED = "key_default_tag_inited_v1";

    /**
     * Staging set filled during init in insertion order; after init, the two lists below are what
     * the getters, add, remove and save work on.
     */
    private Set<TagItem> mItemSet;
    private List<TagItem> mUserTagItemList;
    private List<TagItem> mDefaultTagItemList;
    private Context mContext;
    private TagParser mTagParser;
    private TagSerializer mTagSerializer;
    /**
     * Dirty flag: set by any change and by a fresh load of the bundled defaults, and cleared by a
     * completed write in writeTagFile.
     */
    private boolean hasModified = false;
	private ISettingService mSettingService;

    public TagManager() {
        mItemSet = new LinkedHashSet<TagItem>();
        mUserTagItemList = new ArrayList<TagItem>();
        mDefaultTagItemList = new ArrayList<TagItem>();
        mContext = ValdatraSystem.getCurrent().getAppContext();
        mSettingService = ValdatraSystem.getCurrent().getService(ISettingService.class);
        mTagSerializer = new TagSerializer();
        mTagParser = new TagParser(mContext);
        init();
    }
    
    /**
     * Returns true when a legacy file was found and merged into mItemSet; init ignores the result.
     */
    private boolean doLegacyActions(){
    	boolean hasAction = false;
    	 // mark_tags.xml takes precedence, so when it exists the preset and user legacy files are
    	 // not read in this call; each source file is deleted after parsing so the migration
    	 // happens once.
    	 if (FileUtil.isFileExist(mContext, "mark_tags.xml")) {
         	mItemSet.addAll(mTagParser.parse("mark_tags.xml"));
         	FileUtil.deleteFile(Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "mark_tags.xml"));
         	hasAction = true;
         }else if (FileUtil.isFileExist(mContext, LEGACY_USER_TAG_XML)
         		|| FileUtil.isFileExist(mContext, LEGACY_PRESET_TAG_XML)) {
         		// translateLegacyData returns an empty list for a missing file, so only one of the
         		// two legacy files needs to exist.
         		mItemSet.addAll(translateLegacyData(LEGACY_PRESET_TAG_XML));
                mItemSet.addAll(translateLegacyData(LEGACY_USER_TAG_XML));
                FileUtil.deleteFile(Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), LEGACY_PRESET_TAG_XML));
                FileUtil.deleteFile(Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), LEGACY_USER_TAG_XML));
                hasAction = true;
         }
    	 
    	 return hasAction;
    }
    
    public void init() {
        // Clearing first lets init run again to reload from disk, which discards unsaved changes.
        mItemSet.clear();
        mUserTagItemList.clear();
        mDefaultTagItemList.clear();
        
        // Runs before the normal loads, so migrated tags come first in mItemSet's insertion order.
        this.doLegacyActions();
        
        boolean isDefaultTagsInited = mSettingService.getBoolean(KEY_DEFAULT_TAG_INITED, false);
        // Both checks are needed: if the saved file is missing, the defaults come from the
        // resource even when the flag is set.
        if (isDefaultTagsInited && FileUtil.isFileExist(mContext, "tag_default_updated.xml")) {
        	mItemSet.addAll(mTagParser.parse("tag_default_updated.xml"));
        } else {
        	mItemSet.addAll(mTagParser.parse(R.xml.valdatra_mark_default_tags));
        	// Marks the state dirty so the next save writes these resource defaults out and sets
        	// the settings flag.
        	hasModified = true;
        }

        if (FileUtil.isFileExist(mContext, "user_added_tags.xml")) {
            mItemSet.addAll(mTagParser.parse("user_added_tags.xml"));
        }
        
        // Splits by type: 2 goes to the user list, and every other value goes to the default list.
        Iterator<TagItem> iterator = mItemSet.iterator();
        while(iterator.hasNext()){
        	TagItem item = iterator.next();
        	// type 2: user-added tag
        	if(item.getType() == 2){
        		mUserTagItemList.add(item);
        	}else{
        		mDefaultTagItemList.add(item);
        	}
        }
    }
    
    /**
     * 用于区分预设标记标签
     */
    public boolean isPresetTag(String tagName){
    	boolean flag = false;
    	if(TextUtils.isEmpty(tagName)){
    		return false;
    	}
    	// The match is exact and case-sensitive and only checks the default list, so a user tag
    	// with the same name gives false.
    	Iterator<TagItem> iterator = this.mDefaultTagItemList.iterator();
    	while(iterator.hasNext()){
    		TagItem item = iterator.next();
    		if(tagName.equals(item.getTag())){
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }

    /**
     * Sets hasModified only when the legacy file yields at least one item, so an empty legacy file
     * does not force a save by itself.
     */
    private List<TagItem> translateLegacyData(String fileName) {
        List<TagItem> itemList = new ArrayList<TagItem>();
        if (FileUtil.isFileExist(mContext, fileName)) {
            List<TagItem> ltmp = doParseLegacy(fileName);
            if (null != ltmp && ltmp.size() > 0) {
                itemList.addAll(ltmp);
                hasModified = true;
            }
        }
        return itemList;
    }

    private List<TagItem> doParseLegacy(String fileName) {
        TagLegacyParser parser = new TagLegacyParser(mContext);
        return parser.parse(fileName);
    }

    public List<TagItem> getAll() {
        // Defaults come first, then user tags; each getter returns a new list, so changing it
        // leaves the manager's lists alone, though the TagItem objects are shared.
        List<TagItem> allList = new ArrayList<TagItem>();
        allList.addAll(mDefaultTagItemList);
        allList.addAll(mUserTagItemList);
        return allList;
    }

    public List<TagItem> getDefaultTags() {
        List<TagItem> itemList = new ArrayList<TagItem>();
        itemList.addAll(mDefaultTagItemList);
        return itemList;
    }

    public List<TagItem> getUserAddedTags() {
        List<TagItem> itemList = new ArrayList<TagItem>();
        itemList.addAll(mUserTagItemList);
        return itemList;
    }

    public void save() {
        // The settings flag is set before the files are written, so it is recorded even if a write
        // fails.
        if (hasModified) {
        	mSettingService.setBoolean(KEY_DEFAULT_TAG_INITED, true);
            writeTagFile("user_added_tags.xml", mUserTagItemList);
            writeTagFile("tag_default_updated.xml", mDefaultTagItemList);
        }
    }

    private void writeTagFile(String fileName, List<TagItem> itemList) {
        try {
            FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            mTagSerializer.write(itemList, osw);
            hasModified = false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // The serializer failed part way: the truncated file goes, and the next save retries.
            e.printStackTrace();
            mContext.deleteFile(fileName);
        }
    }

    public void remove(TagItem item) {
        // The list is chosen by the item's type, so an item is removed only from the list its type
        // maps to.
        if (item.getType() == 2) {
            mUserTagItemList.remove(item);
            hasModified = true;
        } else {
            mDefaultTagItemList.remove(item);
            hasModified = true;
        }
    }

    /**
     * Removes at most one tag with the same text, ignoring case, searching user tags first and
     * default tags only when no user tag matched; with user Spam and default spam,
     * removeSameTag("SPAM") removes only the user one.
     */
    private void removeSameTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            TagItem target = null;
            for (TagItem item : mUserTagItemList) {
                if (tag.equalsIgnoreCase(item.getTag())) {
                    target = item;
                    break;
                }
            }
            if (target != null) {
                remove(target);
            } else {
                for (TagItem item : mDefaultTagItemList) {
                    if (tag.equalsIgnoreCase(item.getTag())) {
                        target = item;
                        break;
                    }
                }
                if (target != null) {
                    remove(target);
                }
            }
        }
    }
    
    public void add(TagItem item) {
        if (item != null) {
            // Drops one existing tag with the same name, ignoring case, before adding; adding a
            // type 2 Spam while only default spam exists removes the default one and appends the
            // new item to the user list.
            removeSameTag(item.getTag());
            if (item.getType() == 2) {
                mUserTagItemList.add(item);
            } else {
                mDefaultTagItemList.add(item);
            }
            hasModified = true;
        }
    }
}
