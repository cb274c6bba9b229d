/*
 * Matches a typed search pattern against a contact's space-separated pinyin, in normal or T9 form,
 * and ranks the contacts that match. match tries matchsub from one or more starting tokens.
 * matchsub walks the tokens in order and lets runs of the pattern match token prefixes. It records
 * where each matched character sits in the pinyin string and stores those positions on the
 * contact, along with firstCharactorCounts. calWightLight later turns those positions into token
 * indexes, and compareSearchedContact, used by the comparators, orders contacts by them.
 * addMatchContact expands a contact with several numbers into one result per number.
 */
package com.chinamobile.contacts.im.utils;

import android.text.TextUtils;

import com.chinamobile.contacts.im.bean.SearchedContact;
import com.chinamobile.contacts.im.bean.SimpleContact;
import com.chinamobile.contacts.im.data.ContactAccessor;
import com.chinamobile.icloud.im.sync.model.PhoneKind;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class SearchUtility {
    private static final String TAG = "SearchUtility";
    
    /**
     * Built on the first call to getT9Map and then reused for as long as the class stays loaded.
     */
    private static char[][] sT9Map = null;
    
    /**
     * Marks which name tokens contain at least one matched position. Token offsets are rebuilt by
     * adding each token's length plus one separator, so they line up only when tokens are split by
     * single spaces. Example: for "zhang san" with match ids [0, 6], "zhang" covers 0..4 and "san"
     * covers 6..8, so token indexes 0 and 1 are appended.
     */
    public static void calWightLight(SimpleContact item){
        //把名字tokens放入列表
        StringTokenizer reorder_str = new StringTokenizer(item.getPinyin().getNormalPinyin());
        List<Integer> nameMatchId = item.getPinyinMatchId();
        
        int live_len = 0;
        int loc = 0;
        // Cleared first because appendWeightLight only adds, so results from an earlier call would
        // otherwise remain.
        item.cleanWeightLight();
        while (reorder_str.hasMoreTokens()) {
            int str_len = reorder_str.nextToken().length();
            live_len += str_len;
            // Stops at the first id inside the token, so a token index is appended at most once,
            // however many of its characters matched.
            for(int matchid:nameMatchId) {
                if (matchid>=live_len-str_len && matchid < live_len) {
                    item.appendWeightLight(loc);
                    break;
                }
            }
            live_len += 1;
            loc ++;
        }
    }
    
    /**
     * In T9 mode the match may begin at any token, so each token index is tried as the start until
     * one attempt succeeds. With normal pinyin only start 0 is tried, though matchsub can still
     * skip tokens whose first letter doesn't fit. A T9 pinyin with no tokens gives a count of 0
     * and returns false.
     */
    public static boolean match(SearchedContact item, String pattern, boolean useT9){    
        StringTokenizer st;
        if(useT9){
            st = new StringTokenizer(item.getPinyin().getT9Pinyin());
        }else{
            st = new StringTokenizer(item.getPinyin().getNormalPinyin());
        }
        boolean match = false;
        int count = 1;
        if(useT9){
            count = st.countTokens();
        }
        for(int i=0;i<count&&!match;i++){
            match = matchsub(item, pattern, useT9, i);
        }
        return match;
    }
    /**
     * Greedy left-to-right match of the pattern against the tokens from tokenbegin on. j is the
     * next pattern index, and l is the position, counted from the first used token, of the
     * character being read. A token is used only if it starts with the next pattern character, or
     * if it can take over the last few matched characters. Other tokens are skipped. Returns true
     * only when every pattern character got exactly one position, and then stores those positions
     * on item.
     */
    private static boolean matchsub(SearchedContact item,String pattern,boolean useT9,int tokenbegin){
        StringTokenizer st;
        // Reset on every attempt, so after a failed attempt it reflects that attempt and not the
        // last success.
        item.firstCharactorCounts = 0;
        if(useT9){
            st = new StringTokenizer(item.getPinyin().getT9Pinyin());
        }else{
            st = new StringTokenizer(item.getPinyin().getNormalPinyin());
        }
        StringBuffer sbuf = new StringBuffer();
        boolean match = false;
        int m = pattern.length();  //匹配模板串长度 
        int n = 0;  //候选串长度 
        int istart = 0;
        int j = 0;
        int l = 0;
        int tmpj = 0; // 上一个串匹配的结束点
        String tmps="";
        // Holds one entry per matched pattern character: that character's index in the pinyin
        // string.
        List<Integer> nameMatchId = new ArrayList<Integer>();
        int tmplen = 0; // 跳过的token累计长度
        int tokenindex = 0;
        
        while(st.hasMoreTokens()){ //combine "t m" "s s" 
            tmps="";
            if(tokenindex < tokenbegin){
                tokenindex++;
                // Sums the skipped tokens plus their separators. It is added to every position at
                // the end, because l starts at zero at token tokenbegin.
                tmplen += (st.nextToken().length()+1);
                continue;
            }
            tokenindex++;
            istart = 0;
            String next = st.nextToken();  //候选串
            
            // The pattern is already fully consumed, so the remaining tokens cannot add anything.
            if(j>=m){
                break;
            }
            
            // Handles a token made of underscore-separated alternatives. Each alternative is
            // matched on its own, starting from tmpj, and only the one matching the most
            // characters is kept. This branch is skipped once m positions are already recorded.
            if(next.contains("_") && nameMatchId.size()<m){
                String[] aa =  Pattern.compile("_").split(next); 
                String[] rTmp = new String[aa.length];
                ArrayList<Integer> eq = new ArrayList<Integer>(aa.length);
                int[] mFirst = new int[aa.length];
                int[] removeCount = new int[aa.length];
                int[] lenCount = new int[aa.length];
                // Tracks where alternative k starts in the pinyin string: l plus the lengths of
                // the earlier alternatives and their underscores.
                int tmplen2 = l;   //上个aa串结束时累计的长度
                for (int k = 0; k < aa.length; k++) {
                    boolean isFirstMatch = false;
                    tmps = aa[k]; 
                    int wanttoremoveid = 0;
                    int index = tmpj; // 从上一个串匹配的结束点开始
                    int i = 0;
                    n = tmps.length();
                    int cpare = 0;
                    sbuf.setLength(0);
                    match = true;
                    for (; i < n && index < m; i++) {
                        // Characters are taken only as a run starting at the alternative's first
                        // character. A mismatch after that ends the alternative.
                        if(tmps.charAt(i) == pattern.charAt(index) && match ){ //当前字符匹配
                            if (i == 0) {
                                isFirstMatch = true;
                            }
                            if(isFirstMatch){
                                sbuf.append(tmps.charAt(i));
                                index++;
                                cpare ++;
                            }else {
                                match = false;
                                break;
                            }
                        }
                        //是当前串的第一个字符不匹配
                        else if (i ==0) {
                            // The first character differs. If the pattern character occurs at t >
                            // 0 and the last t matched pattern characters plus the current one
                            // spell the alternative's first t+1 characters, those t characters are
                            // taken back and matching restarts at the alternative's start. Setting
                            // i to -1 lets the loop increment bring it back to 0.
                            int t = tmps.indexOf(pattern.charAt(index));
                            String next_tmp;
                            if(t != -1 && t != 0) {
                                next_tmp = tmps.substring(0, t+1);
                                if(t <= index && pattern.substring(index - t, index + 1).equals(next_tmp)) {
                                    wanttoremoveid = t;
                                    match = true;
                                    //remove id;
                                    i = i - 1;
                                    index = index - t;
                                }else {
                                    match = false;
                                    break;
                                }
                            }else {
                                match = false;
                                break;
                            }
                        }
                        //不是当前串的第一个字符不匹配
                        else{ 
                            match = false;
                            break;
                        }
                    }
                    // Only an alternative matched from its first character records its start and
                    // how many earlier positions it takes back.
                    if(isFirstMatch){
                        mFirst[k] = 1;
                        lenCount[k] = tmplen2;
                        removeCount[k] = wanttoremoveid;
                    }else{
                        mFirst[k] = 0;
                    }
                    tmplen2 += (aa[k].length() + 1);
                    eq.add(cpare);
                    rTmp[k] = sbuf.toString();
                }
                
                // Picks the first alternative with the most matched characters. A count of zero
                // means none matched, and the token only advances l.
                CompareMax value = getMaxIndex(eq, mFirst);
                if (value.maxValue>0) {
                    int len = lenCount[value.index];
                    // cpare also counted the taken-back characters, so they are subtracted to get
                    // the net advance. Example: tmpj 2 and a best alternative with 3 matches, 1 of
                    // them taken back, gives tmpj 4.
                    tmpj = tmpj + value.maxValue - removeCount[value.index];
                    tmps = rTmp[value.index];
                    if(len >= 0){
                        j = tmpj;
                        //只比较有匹配字符的最长一组
                        for (int k1 = 0; k1 < removeCount[value.index]; k1++) {
                            nameMatchId.remove(nameMatchId.size() - 1);
                        }
                        for (int k = 0; k < value.maxValue; k++) {
                            nameMatchId.add(len++);
                        }
                    }
                                            
                    if(value.isFirstCharactor){
                        item.firstCharactorCounts++;
                    }
                }                  
                // Moves past the whole token, covering every alternative and the following space.
                l = l + next.length() + 1; //next为每次循环读到的一整串拼音。用的stringToken取单词
            }
            else{
                //比较一后整串
                n = next.length();
                match = true;
                boolean isFirstMatch = false;
                // Example of a take-back: pattern "ab" over tokens "a" and "ab". Token "a" gives
                // position 0 and j=1. At "ab", 'a' differs from 'b', t=1, and "ab" equals the
                // token prefix, so position 0 is removed, j returns to 0 and the rescan gives [2,
                // 3].
                while (istart < n && j < m) {
                    if(next.charAt(istart) == pattern.charAt(j) && match){//当前字符匹配
                        if (istart ==0) {
                            // Counted once for each token whose first character matches, including
                            // again on a rescan after a take-back.
                            item.firstCharactorCounts ++;
                            isFirstMatch = true;
                        }
                        if(isFirstMatch){
                            nameMatchId.add(l);
                            j++;
                            tmpj = j;
                        }else {
                            break;
                        }
                    }
                    //是当前串的第一个字符不匹配
                    else if(istart == 0){
                        match = false;
                        String next_tmp;
                        int t = next.indexOf(pattern.charAt(j));
                        if(t != -1 && t != 0){
                            //24宫格
                            next_tmp = next.substring(0, t+1);
                            if(t <= j && pattern.substring(j - t, j + 1).equals(next_tmp)){
                                match = true;
                                int i3 = j -1;
                                //remove id;
                                for (int index = i3; index >= j - t; index--) {
                                    nameMatchId.remove(nameMatchId.size() - 1) ;
                                }
                                // Steps back one so the increments at the end of the loop restart
                                // the scan at istart 0, with l back at the token start.
                                istart = istart - 1;
                                l = l - 1;
                                j = j - t;
                            }
                        }
                    }
                    //不是当前串的第一个字符不匹配
                    else{ 
                        match = false;
                    }
                    
                    if (!match) {
                        // On failure, l jumps to the end of the token, so the += 1 below lands on
                        // the start of the next token.
                        l = l + next.length() - istart;
                        break;
                    }
                    istart++; 
                    l++;
                }
                l += 1;
            }
        }
        
        // A partial match fails even if some tokens matched; every pattern character needs exactly
        // one position.
        if (nameMatchId.size()==m) {
            match = true;
        }else{
            match = false;
        }

        if(match){
            // Positions were counted from token tokenbegin, so they are shifted here to positions
            // in the whole pinyin.
            if (tmplen>0) {
                for(int id = 0; id < nameMatchId.size(); id++){
                    nameMatchId.set(id, nameMatchId.get(id) + tmplen);
                }
            }
            item.setPinyinMatchId(nameMatchId);
        }
        else{
            // On failure item keeps its earlier match ids; only the local list is cleared.
            nameMatchId.clear();
        }

        return match;    
    }

    /**
     * Holds the result of getMaxIndex: the chosen alternative, its matched count and whether its
     * first character matched.
     */
    public static class CompareMax{
        public int index = 0;
        public int maxValue = 0;
        public boolean isFirstCharactor = false;
        public CompareMax(int index,int maxValue,boolean isFirstCharactor){
            this.index = index;
            this.maxValue = maxValue;
            this.isFirstCharactor = isFirstCharactor;
        }
    }
    /**
     * Strict greater-than keeps the earliest index on ties, and mFirst must be at least as long as
     * list. With all counts zero, or an empty list, it returns index 0, value 0 and false.
     * Example: counts [2, 3, 3] give index 1 and value 3.
     */
    public static CompareMax getMaxIndex(ArrayList<Integer> list,int[] mFirst){
        int index = 0;
        int nRet = 0; 
        boolean r =false; 
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) > nRet) {
                nRet =list.get(i);
                index = i;
                if(mFirst[i] == 0){
                    r = false;
                }else{
                    r = true;
                }
            }
        }
        return new CompareMax(index, nRet, r);
    }

    public static char[][] getT9Map() {
        if (sT9Map == null) {
            sT9Map = ContactAccessor.initT9Map();
        }
        return sT9Map;
    }
    
    /**
     * A negative result puts lhs first. First-match contacts come before the others. Between two
     * first-match contacts, the earlier start index wins, then the shorter first-letter entry at
     * each one's simple-pinyin match index, with a missing entry sorting last, then
     * matchCharCompare. After that, more matched positions come first, a contact with positions
     * beats one without, and on equal counts the shorter pinyin wins.
     */
    public static int compareSearchedContact(SearchedContact lhs, SearchedContact rhs,boolean useT9){
        int ret = 0;

        if(ret==0){
            if(lhs.isFirstMatch() && !rhs.isFirstMatch()){
                ret = -1;
            }else if(!lhs.isFirstMatch() && rhs.isFirstMatch()){
                ret = 1;
            }else{
                ret = 0;
            }
            if(ret == 0){
                if(lhs.isFirstMatch() && rhs.isFirstMatch()){
                    List<String> simplePinYinList;
                    String simplePinYinLhs = null;
                    String simplePinYinRhs = null;
                    if(lhs.getStartIndex()!= rhs.getStartIndex()){
                        if (lhs.getStartIndex() < rhs.getStartIndex()) {
                            ret = -1;
                        }else {
                            ret = 1;
                        }
                    }else {
                        if(useT9){
                            simplePinYinList = lhs.getPinyin().getT9PinyinFirstList();
                        }else{
                            simplePinYinList = lhs.getPinyin().getNormalPinyinFirstList();
                        }
                        int spIndex = lhs.getSimplePinyinMatchIndex();
                        // The index is checked against the list size; an out-of-range index or a
                        // null list leaves the entry null.
                        if ( simplePinYinList != null && simplePinYinList.size() > spIndex) {
                            simplePinYinLhs = simplePinYinList.get(spIndex);
                        }
            
                        if(useT9){
                            simplePinYinList = rhs.getPinyin().getT9PinyinFirstList();
                        }else{
                            simplePinYinList = rhs.getPinyin().getNormalPinyinFirstList();
                        }
                        spIndex = rhs.getSimplePinyinMatchIndex();
                        if (simplePinYinList != null && simplePinYinList.size() > spIndex) {
                            simplePinYinRhs = simplePinYinList.get(spIndex);
                        }
                        if(simplePinYinRhs==null){
                            if(simplePinYinLhs!=null){
                                ret = -1;
                            }else{
                                ret = 0;
                            }
                        }else{
                            if(simplePinYinLhs!= null){
                                if(simplePinYinLhs.length()<simplePinYinRhs.length()){
                                    ret = -1;
                                }else if(simplePinYinLhs.length()==simplePinYinRhs.length()){
                                    ret = 0;
                                }else{
                                    ret = 1;
                                }
                            }else{
                                ret = 1;
                            }
                        }
                    }
                    if(ret!=0){
                        return ret;
                    }

                    if (ret!=0) {
                        return ret;
                    }
                    ret = matchCharCompare(lhs,rhs);
                    if (ret!=0) {
                        return ret;
                    }
                }

                // Reached whenever the first-match keys tie, both for two first-match contacts and
                // for two contacts that are not first-match.
                if(lhs.getPinyinMatchId()!= null && rhs.getPinyinMatchId()!= null)
                {
                    if(lhs.getPinyinMatchId().size() > rhs.getPinyinMatchId().size())
                        ret = -1;
                    else if(lhs.getPinyinMatchId().size() == rhs.getPinyinMatchId().size())
                        ret = 0;
                    else ret = 1;
                    if(ret ==0){
                        // The pinyin length is compared in the same form, T9 or normal, as the
                        // mode being ranked.
                        if(useT9){
                            if(lhs.getPinyin().getT9Pinyin().length() < rhs.getPinyin().getT9Pinyin().length())
                                ret = -1;
                            else if(lhs.getPinyin().getT9Pinyin().length() == rhs.getPinyin().getT9Pinyin().length())
                                ret = 0;
                            else ret = 1;
                        }else{
                            if(lhs.getPinyin().getNormalPinyin().length() < rhs.getPinyin().getNormalPinyin().length())
                                ret = -1;
                            else if(lhs.getPinyin().getNormalPinyin().length() == rhs.getPinyin().getNormalPinyin().length())
                                ret = 0;
                            else ret = 1;
                        }
                    }
                }else if(lhs.getPinyinMatchId()!= null && rhs.getPinyinMatchId()== null){
                    ret = -1;
                }else if(lhs.getPinyinMatchId() == null && rhs.getPinyinMatchId()!= null){
                    ret = 1;
                }else{
                    ret = 0;
                }
            }
        }

        // These keys apply only between two contacts that are not first-match: more
        // first-character hits first, then the shorter display name, then earlier match positions
        // one by one, then matchCharCompare.
        if (ret==0) {
            if(!lhs.isFirstMatch() && !rhs.isFirstMatch()){
                if(lhs.getNumberMatchId() == -1 && rhs.getNumberMatchId() == -1){
                    if (ret != 0) {
                        return ret;
                    }
                }

                if(lhs.getPinyinMatchId()!= null && rhs.getPinyinMatchId()!= null)
                {
                    if(lhs.firstCharactorCounts > rhs.firstCharactorCounts){
                        ret = -1;
                    }else if(lhs.firstCharactorCounts == rhs.firstCharactorCounts){
                        ret = 0;
                    }else {
                        ret = 1;
                    }   
                    if(ret ==0){
                        if(lhs.getName().length()<rhs.getName().length()){
                            ret = -1;
                        }else if(lhs.getName().length()==rhs.getName().length()){
                            ret = 0;
                        }else{
                            ret = 1;
                        }
                    }
                    if(ret == 0){
                        if(lhs.getPinyinMatchId()!= null && rhs.getPinyinMatchId()!= null){
                            // Both lists have the same size here, because the size comparison
                            // above had to return 0 for this point to be reached.
                            for(int i = 0; i < lhs.getPinyinMatchId().size(); i++){
                                if(lhs.getPinyinMatchId().get(i) < rhs.getPinyinMatchId().get(i))
                                    ret = -1;
                                else if(lhs.getPinyinMatchId().get(i).intValue() == rhs.getPinyinMatchId().get(i).intValue())
                                    ret = 0;
                                else ret = 1;
                                
                                if(ret !=0){
                                    break;
                                }
                            }   
                        }
                    }
                    if(ret ==0){
                        ret = matchCharCompare(lhs,rhs);
                    }
                }
            }
        }

        // The last key is the earlier number match position. It is used only when both contacts
        // have pinyin positions and a number match other than -1.
        if(ret == 0){
            if(!lhs.isFirstMatch() && !rhs.isFirstMatch()){
                if(lhs.getPinyinMatchId()!= null && rhs.getPinyinMatchId()!= null 
                        && lhs.getNumberMatchId() != -1 && rhs.getNumberMatchId() != -1){
                    if(lhs.getNumberMatchId() < rhs.getNumberMatchId())
                        ret = -1;
                    else if(lhs.getNumberMatchId() == rhs.getNumberMatchId())
                        ret = 0;
                    else ret = 1;
                }
            }
        }

        return ret;
    }

    /**
     * Walks the matched positions in order and compares the normal-pinyin characters found there;
     * the first difference decides, with the lower character first. The normal pinyin is used even
     * in T9 mode. It loops over lhs's positions and reads rhs's list at the same index.
     */
    private static int matchCharCompare(SearchedContact lhs, SearchedContact rhs){
        int ret = 0;
        
        if(lhs.getPinyinMatchId()!= null && rhs.getPinyinMatchId()!= null){
            for(int i = 0; i < lhs.getPinyinMatchId().size(); i++){
                if(lhs.getPinyin().getNormalPinyin().charAt(lhs.getPinyinMatchId().get(i))
                        < rhs.getPinyin().getNormalPinyin().charAt(rhs.getPinyinMatchId().get(i))){
                    ret = -1;
                }else if(lhs.getPinyin().getNormalPinyin().charAt(lhs.getPinyinMatchId().get(i)) 
                        == rhs.getPinyin().getNormalPinyin().charAt(rhs.getPinyinMatchId().get(i)))
                    ret = 0;
                else ret = 1;
                
                if(ret !=0){
                    break;
                }
            }   
        }
        return ret ;
    }
    
    /**
     * Adds one result per phone number. With more than one address, each address whose value isn't
     * null becomes an entry. The first entry reuses value itself and later ones are copies flagged
     * as temporary search contacts, each set to its own number. With bOnlyKeepOneNumber a copy
     * keeps only its own address, while the index-0 entry keeps the full list. A contact with one
     * address or none is added unchanged, and only if its number is non-empty.
     */
    public static void addMatchContact(ArrayList<SimpleContact> mResults,SimpleContact value,boolean bOnlyKeepOneNumber){
        if (value.getAddressCount()>1) {
            for (int j = 0;j<value.getAddressCount();j++) {
                String phone;
                if (value.getAddress(j).getValue() != null) {
                    phone = value.getAddress(j).getValue();
                    SimpleContact numberContact = value;
                    if (j>0) {
                        numberContact = new SimpleContact();
                        numberContact.setSearchTempContact(true);
                        numberContact.fill(value);

                        if (bOnlyKeepOneNumber) {
                            List<PhoneKind> addressList = new ArrayList<PhoneKind>();
                            addressList.add(value.getAddress(j));
                            numberContact.setAddressList(addressList);
                        }
                    }
                    // For index 0 this changes the number on the caller's own contact object.
                    numberContact.setNumber(phone);
                    mResults.add(numberContact);
                }
            }
        }else{
            if (!TextUtils.isEmpty(value.getNumber())) {
                mResults.add(value);
            }
        }
    }
    
    public static class SearchedContactsComparator implements Comparator<SimpleContact> {
        public int compare(SimpleContact lhs, SimpleContact rhs) {
            // Ranks in normal-pinyin mode.
            return compareSearchedContact(lhs,rhs,false);
        }
    }

    public static class NameMatchComparator implements Comparator<SimpleContact> {
        public int compare(SimpleContact lhs, SimpleContact rhs) {
            // Puts the smaller name match position first when both contacts have one other than
            // -1, then the shorter name. Returns 0 when either name is null.
            int ret = 0;

            if(ret ==0 && lhs.getNameMatchId() != -1 && rhs.getNameMatchId() != -1){
                if(lhs.getNameMatchId() < rhs.getNameMatchId()){
                    ret = -1;
                }else if(lhs.getNameMatchId() == rhs.getNameMatchId()){
                    ret = 0;
                }else {
                    ret = 1;
                }
            }

            if(ret==0){
                if(lhs.getName() != null && rhs.getName() != null){
                    if(lhs.getName().length()<rhs.getName().length()){
                        ret = -1;
                    }else if(lhs.getName().length()==rhs.getName().length()){
                        ret = 0;
                    }else{
                        ret = 1;
                    }
                }
            }
            return ret;
        }
    }

    public static class SearchedContactsAdvancedComparator implements Comparator<SimpleContact> {
        public int compare(SimpleContact lhs, SimpleContact rhs) {
            // Ascending by sortAdvanced.
            return lhs.getSortAdvanced()-rhs.getSortAdvanced();
        }
    }

    //比较联系人信息的
    public static class ContacInfoComparator implements Comparator<SimpleContact> {
        public int compare(SimpleContact lhs, SimpleContact rhs) {
            int ret = 0;
            
            // A higher number type sorts first; ties fall through to the T9 ranking.
            if (lhs.getNumberType() != rhs.getNumberType())
                ret = rhs.getNumberType()-lhs.getNumberType();
            if (ret==0) {
                ret = compareSearchedContact(lhs,rhs,true);
            }
            return ret;
        }
    }
}
