package com.chinamobile.contacts.im.bean;

import com.chinamobile.contacts.im.data.ContactAccessor;
import com.chinamobile.contacts.im.utils.SearchUtility;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Pinyin forms of a name for search and indexing. Each Chinese character gives one token and each
 * run of Latin letters or digits one more; tokens are separated by a space, and the readings of a
 * polyphonic character are joined by '_' inside its token. Example: "单丽" gives "dan_chan_shan li".
 * The T9 forms map every letter to its keypad digit.
 */
public class PinYin {

    /**
     * Upper bound on the initials combinations kept for names with many polyphonic characters.
     */
    private static final int MAX_FIRST_COMBINATIONS = 32;

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private String indexKey;
    private String normalPinyin;
    private String t9Pinyin;
    private List<String> normalPinyinFirstList;
    private List<String> t9PinyinFirstList;

    private PinYin() {
    }

    public static PinYin buildPinYin(String name) {
        List<List<String>> tokens = tokenize(name == null ? "" : name);
        PinYin py = new PinYin();

        StringBuilder normal = new StringBuilder();
        for (List<String> readings : tokens) {
            if (normal.length() > 0) {
                normal.append(' ');
            }
            for (int i = 0; i < readings.size(); i++) {
                if (i > 0) {
                    normal.append('_');
                }
                normal.append(readings.get(i));
            }
        }
        py.normalPinyin = normal.toString();
        char[][] t9Map = SearchUtility.getT9Map();
        py.t9Pinyin = ContactAccessor.nameToNumber(py.normalPinyin, t9Map);

        char first = py.normalPinyin.length() > 0 ? py.normalPinyin.charAt(0) : '#';
        py.indexKey = (first >= 'a' && first <= 'z') ? String.valueOf(Character.toUpperCase(first)) : "#";

        // Initials: the first letter of each token, one string per combination of readings.
        List<String> firsts = new ArrayList<String>();
        firsts.add("");
        for (List<String> readings : tokens) {
            Set<Character> initials = new LinkedHashSet<Character>();
            for (String r : readings) {
                initials.add(r.charAt(0));
            }
            List<String> next = new ArrayList<String>();
            for (String prefix : firsts) {
                for (Character c : initials) {
                    if (next.size() < MAX_FIRST_COMBINATIONS) {
                        next.add(prefix + c);
                    }
                }
            }
            firsts = next;
        }
        py.normalPinyinFirstList = firsts;
        py.t9PinyinFirstList = new ArrayList<String>(firsts.size());
        for (String f : firsts) {
            py.t9PinyinFirstList.add(ContactAccessor.nameToNumber(f, t9Map));
        }
        return py;
    }

    private static List<List<String>> tokenize(String name) {
        List<List<String>> tokens = new ArrayList<List<String>>();
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                latin.append(Character.toLowerCase(c));
                continue;
            }
            flushLatin(latin, tokens);
            List<String> readings = readingsOf(c);
            if (readings != null) {
                tokens.add(readings);
            }
        }
        flushLatin(latin, tokens);
        return tokens;
    }

    private static void flushLatin(StringBuilder latin, List<List<String>> tokens) {
        if (latin.length() > 0) {
            List<String> one = new ArrayList<String>(1);
            one.add(latin.toString());
            tokens.add(one);
            latin.setLength(0);
        }
    }

    /**
     * Distinct toneless readings of a Chinese character, or null for anything else.
     */
    private static List<String> readingsOf(char c) {
        String[] all;
        try {
            all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
        if (all == null || all.length == 0) {
            return null;
        }
        Set<String> distinct = new LinkedHashSet<String>();
        for (String r : all) {
            if (r != null && r.length() > 0) {
                distinct.add(r);
            }
        }
        return distinct.isEmpty() ? null : new ArrayList<String>(distinct);
    }

    /**
     * "A" to "Z" from the first pinyin letter, "#" otherwise.
     */
    public String getIndexKey() {
        return indexKey;
    }

    public String getNormalPinyin() {
        return normalPinyin;
    }

    public String getT9Pinyin() {
        return t9Pinyin;
    }

    public List<String> getNormalPinyinFirstList() {
        return normalPinyinFirstList;
    }

    public List<String> getT9PinyinFirstList() {
        return t9PinyinFirstList;
    }
}
