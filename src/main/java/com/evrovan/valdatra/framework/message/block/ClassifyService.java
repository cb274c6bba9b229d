/*
 * Assigns a category label to a blocked message from the block reason code passed in. One code
 * runs keyword scoring, one always yields the fraud label, one repeats the previous label, and any
 * other code yields the default label. Keyword scoring takes per-category weights from
 * KeywordHelper, adds a bonus when formatting strips much of the text, and picks the heaviest
 * category using fixed tie ranks. A sender found in the number list, read from an asset through
 * the zip and crypto readers during initialization, overrides the result with the default label.
 */
package com.evrovan.valdatra.framework.message.block;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.StreamUtil;
import com.evrovan.valdatra.core.util.crypto.CryptoFileReader;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.core.util.file.ZipFileReader;
import com.evrovan.valdatra.framework.message.block.keyword.KeywordHelper;
import com.evrovan.valdatra.framework.service.ServiceBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ClassifyService extends ServiceBase {
	public static final String CATE_DEFAULT="垃圾";
	public static final String CATE_ADVI="广告促销";//0+3+4+5
	public static final String CATE_ESTATE="房产促销";//1
	public static final String CATE_FINANCIAL="理财促销";//2
	public static final String CATE_FRAUD="诈骗";
	public static final String CATE_UNHEALTH="不良信息";
	 /**
	  * Label returned by the previous doClassfiy call; code 12 hands it back again, so results
	  * depend on the order of calls on this instance.
	  */
	 private String lastType=CATE_DEFAULT;
	    private static final int KEY_CATE_GENERAL=0;
	    private static final int KEY_CATE_ESTATE=1;
	    private static final int KEY_CATE_FINANCIAL=2;
	    private static final int KEY_CATE_SALES=3;
	    private static final int KEY_CATE_SEREVICE=4;
	    private static final int KEY_CATE_UNHEALTH=5;
	    
	    private static final String CLASSIFY_NUMBER="classify_number.data";
	    /**
	     * Tie-break ranks used by maxCate, where the lower value wins: estate beats financial,
	     * which beats unhealthy, which beats sales and service, and those last two rank equal.
	     * KEY_CATE_GENERAL has no entry and reads as 0 through SparseIntArray's default.
	     */
	    static SparseIntArray proiMap=new SparseIntArray();
	    static{
	        proiMap.put(KEY_CATE_ESTATE, 0);
	        proiMap.put(KEY_CATE_FINANCIAL, 1);
	        proiMap.put(KEY_CATE_UNHEALTH, 2);
	        proiMap.put(KEY_CATE_SALES, 3);
	        proiMap.put(KEY_CATE_SEREVICE, 3);
	    }
	    /**
	     * 最大号码长度
	     */
	    private static int MAX_NUMBER_LENGTH = 0;
	    /**
	     * 最小号码长度
	     */
	    private static int MIN_NUMBER_LENGTH = 100;
	     
	    /**
	     * Number list from the asset, keyed by the number with any trailing star removed.
	     */
	    private HashMap<String, ClassifyNumberItem> classMap;
	    public ClassifyService(){
	        classMap = new HashMap<String, ClassifyNumberItem>();
	    }
	    public String doClassfiy(String sender,String oribody,int blockType){
	        String type=CATE_DEFAULT;
	        switch (blockType) {
	        case 6:
	            type =keyWordClassfiy(sender, oribody);
	            break;
	        case 16:
	            type =CATE_FRAUD;
	            break;
	        case 12:
	            type =lastType;
	            break;
	        default:
	            type =CATE_DEFAULT;
	        }
	        lastType=type;
	        return type;
	    }
	    private String keyWordClassfiy(String sender, String oribody) {
	        String body =KeywordHelper.formateBody(oribody);
	        String type=CATE_DEFAULT;
	        
	        SparseIntArray cateMap =KeywordHelper.getCateMap(new String[]{body,oribody,KeywordHelper.elimitPunctuation(oribody)},true);
	        
	        // Share of the original text that formatting removed. For example, 10 characters
	        // formatted down to 6 gives 0.4, which adds 50 to the unhealthy weight. An empty body
	        // gives 0.0/0, which is NaN, so the test fails and no bonus is added.
	        double bodyPercent=((double)(oribody.length()-body.length()))/oribody.length();
	        if(bodyPercent>=0.3){
	            int uw=cateMap.get(KEY_CATE_UNHEALTH);
	            uw+=50;
	            cateMap.put(KEY_CATE_UNHEALTH, uw);
	        }
	       int maxCate= getCategory(cateMap);
	        switch (maxCate) {
	        case KEY_CATE_GENERAL:
	        case KEY_CATE_SALES:
	        case KEY_CATE_SEREVICE:
	            type=CATE_ADVI;
	            break;
	        case KEY_CATE_ESTATE:
	            type=CATE_ESTATE;
	            break;
	        case KEY_CATE_FINANCIAL:
	            type=CATE_FINANCIAL;
	            break;
	        case KEY_CATE_UNHEALTH:
	            // Unhealthy can win on weight yet still be reported as advertising below 100. A
	            // lone 50-point symbol bonus with no keyword hits ends up as advertising.
	            if(cateMap.get(KEY_CATE_UNHEALTH)>=100){
	                type=CATE_UNHEALTH;
	            }else
	                type=CATE_ADVI;
	            break;
	        default:
	            break;
	        }
	        // Membership in the number list replaces every keyword result with the default label.
	        if(isClassNumber(sender))
	            type=CATE_DEFAULT;
	        return type;
	    }

	    /**
	     * Returns the non-general key with the largest weight, starting from key 0 at weight 0,
	     * and sends equal weights through maxCate. Negative weights never win. A zero-weight key
	     * can only tie, and because key 0 ranks 0 it keeps key 0, which maps to advertising.
	     */
	    private int getCategory(SparseIntArray cateMap) {
	        int cate = 0;
	        int maxWeight=0;
	        int size=cateMap.size();
	      
	        for (int i = 0; i < size; i++) {
	            int c=cateMap.keyAt(i);
	            if(c!=KEY_CATE_GENERAL){
	                int w=cateMap.get(c);
	                if(w>=maxWeight){
	                    if(w==maxWeight){
	                        cate=maxCate(cate,c);
	                    }else{
	                        maxWeight=w;
	                        cate=c;
	                    }
	                }
	            }
	        }
	        return cate;
	    }
	    /**
	     * Returns c only when its rank is strictly lower than cate's. On equal ranks, such as
	     * sales against service, the key already held stays.
	     */
	    private int maxCate(int cate,int c){
	       int procate=proiMap.get(cate);
	       int proc= proiMap.get(c);
	       return procate>proc?c:cate;
	    }
	
	private void init() throws IOException {
        CryptoFileReader cfr = new CryptoFileReader(new PlainFileReader());
        ZipFileReader zfr = new ZipFileReader(cfr);
        // An IOException from opening or reading the asset propagates out of onInitialize.
        InputStream in = ValdatraSystem.getCurrent().getAppContext().getAssets().open(CLASSIFY_NUMBER);
        String numbers = zfr.readUTF8String(in);
        StreamUtil.close(in);
        if(!TextUtils.isEmpty(numbers)){
            // Entries are separated by CRLF, so a file using bare LF would come through as a
            // single entry.
            String[] numberArray = numbers.split("\r\n");
            for(String num:numberArray){
                if(!TextUtils.isEmpty(num)){
                    ClassifyNumberItem item = new ClassifyNumberItem();
                    // A trailing star marks a prefix entry. For example, "95*" is stored as "95"
                    // with isPre true and then matches, in isPreMatch, any number starting with
                    // 95.
                    if(num.endsWith("*")){
                        num=num.substring(0, num.length()-1);
                        item.isPre = true;
                    }else{
                        item.isPre = false;
                    }
                    int numberLen = num.length();
                    // The bounds live in static fields that onClearInitedState does not reset, so
                    // they can only widen across reloads.
                    if(numberLen>MAX_NUMBER_LENGTH){
                        MAX_NUMBER_LENGTH = numberLen;
                    }
                    if(numberLen<MIN_NUMBER_LENGTH){
                        MIN_NUMBER_LENGTH = numberLen;
                    }
                    classMap.put(num, item);
                }
            }
        }
    }
    
    @Override
    public void onInitialize() throws Exception {
        init();
    }
    
    @Override
    public void onClearInitedState() {
    	classMap.clear();
    }
    private boolean isClassNumber(String number) {
	        if(TextUtils.isEmpty(number))
	            return false;
    	synchronized (this) {
    		// While checkInit reports false, no number counts as listed.
    		if (!checkInit()) {
    			return false;
    		}
    		ClassifyNumberItem item = classMap.get(number);
    		if(item != null){
    			return true;
    		} else {
    			//预匹配
    			return isPreMatch(number);
    		}
    	}
	}
    
    /**
     * Prefixes are tried from the shorter of the number and the longest entry downwards. The longest
     * matching prefix whose entry had a trailing star wins.
     */
    private boolean isPreMatch(String number) {
    	int length = number.length();
    	// A number shorter than every entry cannot match any prefix. With an empty list MIN stays
    	// at 100, so this returns false as well.
    	if(length < MIN_NUMBER_LENGTH){
    		return false;
    	}
    	// For example, with entries of lengths 3 to 5 and the number "1234567", this tries
    	// "12345", then "1234", then "123".
    	for (int i = Math.min(length, MAX_NUMBER_LENGTH);i >= MIN_NUMBER_LENGTH;i--) {
    		String subNum = number.substring(0, i);
    		ClassifyNumberItem item = classMap.get(subNum);
    		if(item != null && item.isPre){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Holds only the prefix flag, since the number itself is the map key.
     */
    private static class ClassifyNumberItem {
        private boolean isPre;
    }
}
