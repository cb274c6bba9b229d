/*
 * Maps groups of phone numbers to display settings (toast text, float-view text, a button flag),
 * parsed from an XML file. Like other updatable services, onInitialize reads the downloaded copy
 * when its version is newer than the default and the bundled asset otherwise. onUpdate swaps in a
 * new file and onSvcUpgrade removes an outdated one. Each public query goes through
 * getExpandedNumberItem, which checks initialization under the instance lock and then searches the
 * groups. When a number has no group, the queries return the same defaults the parser starts each
 * group with: empty strings and a visible button.
 */
package com.evrovan.valdatra.framework.expanded;

import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExpandedNumberService extends UpdatableServiceBase {
    private static final String EXPANDED_NUMBER_FILE = "expanded_number.xml";

    private FileReader mFileReader = new PlainFileReader();

    /**
     * Each key is the set of numbers taken from one "expand" element. Lookup scans these sets one
     * by one instead of hashing a single number. Two elements with identical number sets collapse
     * into one entry, and the later element wins.
     */
    private HashMap<HashSet<String>, ExpandedNumberItem> mExpandedNumberMap = new HashMap<HashSet<String>, ExpandedNumberItem>();
    
    
    private ArrayList<String> allNumber = new ArrayList<String>();

    public ExpandedNumberService(SvcInfo defaultInfo) {
        super(defaultInfo);
    }

    private String getUpdatedFilePath() {
        return Path.appendedString(ValdatraSystem.getCurrent()
                .getDataRootDirectory(), EXPANDED_NUMBER_FILE);
    }

    @Override
    public boolean onUpdate(SvcUpdateContext updateContext) {
        synchronized (this) {
            if (FileUtil.renameFile(updateContext.getURI(), getUpdatedFilePath())) {
                setUnInited();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onSvcUpgrade(int currentBuild, int previousBuild) {
        SvcInfo svcInfo = getUpdatedInfo();
        if (svcInfo == null
                || svcInfo.getVersionNumber() <= getDefaultInfo()
                        .getVersionNumber()) {
            FileUtil.deleteFile(getUpdatedFilePath());
            if (svcInfo != null) {
                deleteUpdatedInfo();
            }
        }
    }

    @Override
    public void onClearInitedState() {
        // Emptying the map keeps a reload from keeping groups that came from the previous file.
        mExpandedNumberMap.clear();
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        SvcInfo updatedInfo = getUpdatedInfo();
        // The downloaded file is used only when its version is strictly higher than the default's;
        // equal versions fall back to the asset.
        if (updatedInfo != null
                && updatedInfo.getVersionNumber() > getDefaultInfo()
                        .getVersionNumber()) {
            String filePath = getUpdatedFilePath();
            InputStream fileStream = StreamUtil
                    .rawInputStreamForFile(filePath);
            loadExpandedNumbers(fileStream);
        } else {
            try {
                loadExpandedNumbers(ValdatraSystem.getCurrent().getAppContext()
                        .getAssets().open(EXPANDED_NUMBER_FILE));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadExpandedNumbers(final InputStream is) {
        if (is != null) {
            // The XML is parsed from the stream returned by the plain reader, and both streams are
            // closed in the finally block.
            InputStream is2 = mFileReader.readAsInputStream(is);
            try {
                XmlPullParserFactory factory = XmlPullParserFactory
                        .newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is2, "UTF-8");
                int eventType = parser.getEventType();

                HashSet<String> numberSet = null;
                String toast = "";
                String floatView = "";
                // These hold the fields of the "expand" element being parsed. They start at the
                // defaults that are used again after each element ends.
                boolean functionBit = true;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:

                            String name = parser.getName();

                            if ("numbers".equals(name)) {
                                // nextText moves the parser to this element's end tag, so the
                                // next() call at the bottom of the loop continues after it.
                                String  nums = parser.nextText();
                                if(!TextUtils.isEmpty(nums)){
                                    // Only the whole list is trimmed. Entries are split on commas
                                    // with their inner spaces kept, so "1, 2" stores " 2", which
                                    // won't match a lookup for "2". Empty text leaves numberSet
                                    // null.
                                    String[] tempArray = nums.trim().split(",");
                                    numberSet = new HashSet<String>();
                                    for(int i=0;i<tempArray.length;i++){
                                        numberSet.add(tempArray[i]);
                                    }
                                }
                            }
                            if ("toast".equals(name)) {
                                toast = parser.nextText();
                            }
                            if("floatview".equals(name)){
                                floatView = parser.nextText();
                            }
                            if("function".equals(name)){
                                // Text that is not an integer throws here, and the outer catch
                                // ends parsing; groups already stored stay in the map. "1" shows
                                // the button and any other integer hides it.
                                int intFunc = Integer.parseInt(parser.nextText());
                                if(intFunc == 1){
                                    functionBit = true;
                                }else{
                                    functionBit = false;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("expand".equals(parser.getName())) {
                                // An element with no usable numbers is dropped, but its fields are
                                // still reset so they don't carry into the next element.
                                if(numberSet != null){
                                    ExpandedNumberItem eni = new ExpandedNumberItem(floatView,toast,functionBit);
                                    mExpandedNumberMap.put(numberSet, eni);
                                }
                                numberSet = null;
                                toast = "";
                                floatView = "";
                                functionBit = true;
                            }
                            break;

                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtil.close(is2);
                StreamUtil.close(is);
            }
        }
    }

    public String queryExpandedToast(String phoneNumber) {
        ExpandedNumberItem eni = getExpandedNumberItem(phoneNumber);
        // With no matching group, the result is an empty string rather than null.
        return eni != null?eni.toast:"";
    }
    
    public boolean shouldShowBtn(String phoneNumber){
        ExpandedNumberItem eni = getExpandedNumberItem(phoneNumber);
        // Unknown numbers, and all numbers before data loads, default to showing the button.
        return eni != null?eni.showButton:true;
    }
    
    public String queryExpandedFloatViewCopy(String phoneNumber){
        ExpandedNumberItem eni = getExpandedNumberItem(phoneNumber);
        return eni != null?eni.floatView:"";
    }
    
    /**
     * Reads the map under the lock but without checkInitAndUpgrade, so it lists only the numbers
     * loaded so far.
     */
    public ArrayList<String> getAllNumbers(){
    	// The result is a fresh list, so callers can change it without touching the map. A number
    	// listed in two groups appears twice, and the order follows the map's iteration.
    	ArrayList<String> list = new ArrayList<String>();
    	synchronized (this) {
    		for(HashSet<String> id : mExpandedNumberMap.keySet()){
    			for(String num : id){
    				list.add(num);
    			}
    		}
    	}
    	return list;
    }
    
    private ExpandedNumberItem getExpandedNumberItem(String phoneNumber){
        ExpandedNumberItem eni = null;
        synchronized (this) {
            // A null or empty number, or a failed initialization check, returns null without
            // scanning.
            if(checkInitAndUpgrade() && !TextUtils.isEmpty(phoneNumber)){
                for(HashSet<String> numberSet : mExpandedNumberMap.keySet()){
                    // The first set that contains the exact string wins; if a number is in several
                    // sets, the map's iteration order decides which group is returned.
                    if(numberSet.contains(phoneNumber)){
                        eni = mExpandedNumberMap.get(numberSet);
                        return eni;
                    }
                }
            }
            return eni;
        }
    }
    
    /**
     * This holds one group's settings. showButton comes from the parsed "function" value.
     */
    private static class ExpandedNumberItem{
        String floatView;
        String toast;
        boolean showButton;
        public ExpandedNumberItem(String floatView,String toast, boolean showButton){
            this.floatView = floatView;
            this.toast = toast;
            this.showButton = showButton;
        }
    }
}
