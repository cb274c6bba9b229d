package com.evrovan.valdatra.framework.bigram;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static bridge for contact and app-label matching, with every handle passed as an int. The
 * matching runs in Java: a name matches the typed keys by its text, by the pinyin of its
 * characters (each character giving a prefix of one of its readings, so full pinyin and initials
 * both match) and by the T9 digits of those letters; a number matches when it contains the typed
 * keys. A stack keeps one level of matches per key typed, so delOne takes a key back by popping it.
 */
public class ContactNative {

    /**
     * Returns both DB handles in one object, which ContactSearchService casts to ContactNativeDB.
     */
    public static Object wrap_init_contact_number_db(Object[] contactInfos){
        return initContactNumberDB(contactInfos);
    }

    public static int wrap_create_contact_worker(int contactDBPtr){
        return createContactStack(contactDBPtr);
    }

    public static int wrap_create_number_worker(int numberDBPtr){
        return createNumberStack(numberDBPtr);
    }

    public static int wrap_char2PadNum(int input){
        return ContactNative.char2PadNum(input);
    }

    /**
     * Results are NameMatchData objects, as ContactSearchWorker casts them; with shouldReturn
     * false the caller ignores the content.
     */
    public static Object[] wrap_query_contact(int contactPtr, char c, boolean shouldReturn) {
        return queryContactDB(contactPtr, c, shouldReturn);
    }

    public static Object[] wrap_delone_contact(int contactPtr, boolean shouldReturn) {
        return delContactDBOne(contactPtr, shouldReturn);
    }

    /**
     * The number stack reports each match as an int rather than as an object.
     */
    public static int[] wrap_query_number(int numberStackPtr, char c, boolean shouldReturn) {
        return queryNumberDB(numberStackPtr, c, shouldReturn);
    }

    public static int[] wrap_delone_number(int numberPtr, boolean shouldReturn) {
        return delNumberDBOne(numberPtr, shouldReturn);
    }

    public static void wrap_clear_contact_stact(int contactStackPtr) {
        clearContactStack(contactStackPtr);
    }

    public static void wrap_clear_number_stack(int numberStackPtr) {
        clearNumberStack(numberStackPtr);
    }

    /**
     * Each stack handle must be destroyed once, by its owner; AbstractBigramSearchWorker does this
     * in finalize.
     */
    public static void wrap_destroy_contact_stack(int contactStackPtr) {
        destroyContactWorker(contactStackPtr);
    }

    public static void wrap_destroy_number_stack(int numberStackPtr) {
        destroyNumberWorker(numberStackPtr);
    }

    /**
     * A stack created from the DB keeps its own reference to it, so it stays usable after this.
     */
    public static void wrap_destory_contact_db(int contactDBPtr) {
        destoryContactDB(contactDBPtr);
    }

    public static void wrap_destory_number_db(int numberDBPtr) {
        destoryNumberDB(numberDBPtr);
    }

    public static Object[] wrap_unicode_to_pinyin(String name){
        return unicode_to_pinyin(name);
    }

    /** Live DBs and stacks by handle; handles start at 1, so 0 is never a live handle. */
    private static final Map<Integer, Object> sHandles = new ConcurrentHashMap<Integer, Object>();
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    /** Keypad digit of each letter a to z. */
    private static final String PAD_DIGITS = "22233344455566677778889999";

    private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();
    static {
        PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static int newHandle(Object o) {
        int handle = sNextHandle.getAndIncrement();
        sHandles.put(handle, o);
        return handle;
    }

    private static <T> T fromHandle(int handle, Class<T> type) {
        Object o = sHandles.get(handle);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    /**
     * One searchable piece of a name: a Han character (keys: itself and its pinyin readings) or a
     * run of letters and digits (key: the run in lower case). start and length are in name chars.
     */
    private static final class Unit {
        final int start;
        final int length;
        final String[] keys;

        Unit(int start, int length, String[] keys) {
            this.start = start;
            this.length = length;
            this.keys = keys;
        }
    }

    private static final class NameDB {
        final String[] lowerNames;
        final Unit[][] units;

        /** Entries are names or ContactInfoForC; the position of each is the id its matches report. */
        NameDB(Object[] infos) {
            int n = infos == null ? 0 : infos.length;
            lowerNames = new String[n];
            units = new Unit[n][];
            for (int i = 0; i < n; i++) {
                Object o = infos[i];
                String name = o instanceof ContactInfoForC ? ((ContactInfoForC) o).name
                        : (o == null ? null : o.toString());
                if (name == null) {
                    name = "";
                }
                lowerNames[i] = name.toLowerCase(Locale.ROOT);
                units[i] = toUnits(name);
            }
        }
    }

    private static final class NumberDB {
        final String[] numbers;
        final int[] codes;

        /** Each number is reported as contact position << 8 | number position (at most 256 numbers). */
        NumberDB(Object[] infos) {
            ArrayList<String> numbers = new ArrayList<String>();
            ArrayList<Integer> codes = new ArrayList<Integer>();
            for (int i = 0; infos != null && i < infos.length; i++) {
                if (!(infos[i] instanceof ContactInfoForC)) {
                    continue;
                }
                String[] nums = ((ContactInfoForC) infos[i]).numbers;
                for (int j = 0; nums != null && j < nums.length && j < 256; j++) {
                    if (nums[j] != null) {
                        numbers.add(nums[j]);
                        codes.add((i << 8) | j);
                    }
                }
            }
            this.numbers = numbers.toArray(new String[numbers.size()]);
            this.codes = new int[codes.size()];
            for (int i = 0; i < this.codes.length; i++) {
                this.codes[i] = codes.get(i);
            }
        }
    }

    /** Matches of one name stack: level k holds the matches of the first k + 1 keys. */
    private static final class NameStack {
        final NameDB db;
        final StringBuilder keys = new StringBuilder();
        final ArrayList<List<NameMatchData>> levels = new ArrayList<List<NameMatchData>>();

        NameStack(NameDB db) {
            this.db = db;
        }
    }

    /** Level k holds the indexes into the number DB that contain the first k + 1 keys. */
    private static final class NumberStack {
        final NumberDB db;
        final StringBuilder keys = new StringBuilder();
        final ArrayList<int[]> levels = new ArrayList<int[]>();

        NumberStack(NumberDB db) {
            this.db = db;
        }
    }

    /** The readings of a Han character, or null for any other character. */
    private static String[] pinyinOf(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
            return readings != null && readings.length > 0 ? readings : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Unit[] toUnits(String name) {
        ArrayList<Unit> units = new ArrayList<Unit>();
        int n = name.length();
        int i = 0;
        while (i < n) {
            char c = name.charAt(i);
            String[] readings = pinyinOf(c);
            if (readings != null) {
                LinkedHashSet<String> keys = new LinkedHashSet<String>();
                keys.add(String.valueOf(c));
                for (String r : readings) {
                    keys.add(r);
                }
                units.add(new Unit(i, 1, keys.toArray(new String[keys.size()])));
                i++;
            } else if (Character.isLetterOrDigit(c)) {
                int j = i + 1;
                while (j < n && Character.isLetterOrDigit(name.charAt(j)) && pinyinOf(name.charAt(j)) == null) {
                    j++;
                }
                units.add(new Unit(i, j - i, new String[] { name.substring(i, j).toLowerCase(Locale.ROOT) }));
                i = j;
            } else {
                i++;
            }
        }
        return units.toArray(new Unit[units.size()]);
    }

    /** A typed key matches a letter itself or, as a digit, the letter's keypad digit. */
    private static boolean keyMatches(char typed, char c) {
        return typed == c || (typed >= '0' && typed <= '9' && char2PadNum(c) == typed);
    }

    /**
     * Matches keys[pos..] against units from u on, each unit taking a non-empty prefix of one of
     * its keys; the hit of each unit used is pushed on hitIndex and hitLength.
     */
    private static boolean matchUnits(String keys, int pos, Unit[] units, int u,
            ArrayList<Integer> hitIndex, ArrayList<Integer> hitLength) {
        if (pos == keys.length()) {
            return true;
        }
        if (u == units.length) {
            return false;
        }
        Unit unit = units[u];
        for (String key : unit.keys) {
            int max = Math.min(key.length(), keys.length() - pos);
            int k = 0;
            while (k < max && keyMatches(keys.charAt(pos + k), key.charAt(k))) {
                k++;
            }
            // Longest prefix first, so full pinyin is preferred over initials.
            for (; k >= 1; k--) {
                hitIndex.add(unit.start);
                hitLength.add(unit.length == 1 ? 1 : k);
                if (matchUnits(keys, pos + k, units, u + 1, hitIndex, hitLength)) {
                    return true;
                }
                hitIndex.remove(hitIndex.size() - 1);
                hitLength.remove(hitLength.size() - 1);
            }
        }
        return false;
    }

    private static NameMatchData matchName(NameDB db, int index, String keys) {
        int pos = db.lowerNames[index].indexOf(keys);
        if (pos >= 0) {
            return new NameMatchData(index, new int[] { pos }, new int[] { keys.length() });
        }
        Unit[] units = db.units[index];
        ArrayList<Integer> hitIndex = new ArrayList<Integer>();
        ArrayList<Integer> hitLength = new ArrayList<Integer>();
        for (int start = 0; start < units.length; start++) {
            if (matchUnits(keys, 0, units, start, hitIndex, hitLength)) {
                int[] hi = new int[hitIndex.size()];
                int[] hl = new int[hi.length];
                for (int i = 0; i < hi.length; i++) {
                    hi[i] = hitIndex.get(i);
                    hl[i] = hitLength.get(i);
                }
                return new NameMatchData(index, hi, hl);
            }
        }
        return null;
    }

    private static Object[] nameResult(NameStack stack, boolean shouldReturn) {
        if (!shouldReturn) {
            return null;
        }
        if (stack.levels.isEmpty()) {
            return new Object[0];
        }
        return stack.levels.get(stack.levels.size() - 1).toArray();
    }

    private static int[] numberResult(NumberStack stack, boolean shouldReturn) {
        if (!shouldReturn) {
            return null;
        }
        if (stack.levels.isEmpty()) {
            return new int[0];
        }
        int[] top = stack.levels.get(stack.levels.size() - 1);
        int[] result = new int[top.length];
        for (int i = 0; i < top.length; i++) {
            result[i] = stack.db.codes[top[i]];
        }
        return result;
    }

    private static Object initContactNumberDB(Object[] contactInfos) {
        return new ContactNativeDB(newHandle(new NameDB(contactInfos)),
                newHandle(new NumberDB(contactInfos)));
    }

    /**
     * Unlike most natives here, createBigramDB and createContactStack can be called directly,
     * without a wrap_ method. createBigramDB takes names (as strings) or ContactInfoForC.
     */
    public static int createBigramDB(Object[] contactInfos) {
        return newHandle(new NameDB(contactInfos));
    }

    public static int createContactStack(int contactDBPtr) {
        NameDB db = fromHandle(contactDBPtr, NameDB.class);
        return newHandle(new NameStack(db != null ? db : new NameDB(null)));
    }

    private static int createNumberStack(int numberDBPtr) {
        NumberDB db = fromHandle(numberDBPtr, NumberDB.class);
        return newHandle(new NumberStack(db != null ? db : new NumberDB(null)));
    }

    /**
     * A longer query can only match names that the shorter one matched, so each key filters the
     * level below it.
     */
    private static Object[] queryContactDB(int contactPtr, char c, boolean shouldReturn) {
        NameStack stack = fromHandle(contactPtr, NameStack.class);
        if (stack == null) {
            return null;
        }
        synchronized (stack) {
            stack.keys.append(Character.toLowerCase(c));
            String keys = stack.keys.toString();
            ArrayList<NameMatchData> matches = new ArrayList<NameMatchData>();
            if (stack.levels.isEmpty()) {
                for (int i = 0; i < stack.db.lowerNames.length; i++) {
                    NameMatchData m = matchName(stack.db, i, keys);
                    if (m != null) {
                        matches.add(m);
                    }
                }
            } else {
                for (NameMatchData prev : stack.levels.get(stack.levels.size() - 1)) {
                    NameMatchData m = matchName(stack.db, prev.getContactId(), keys);
                    if (m != null) {
                        matches.add(m);
                    }
                }
            }
            stack.levels.add(matches);
            return nameResult(stack, shouldReturn);
        }
    }

    private static Object[] delContactDBOne(int contactPtr, boolean shouldReturn) {
        NameStack stack = fromHandle(contactPtr, NameStack.class);
        if (stack == null) {
            return null;
        }
        synchronized (stack) {
            if (!stack.levels.isEmpty()) {
                stack.levels.remove(stack.levels.size() - 1);
                stack.keys.setLength(stack.keys.length() - 1);
            }
            return nameResult(stack, shouldReturn);
        }
    }

    private static int[] queryNumberDB(int numberStackPtr, char c, boolean shouldReturn) {
        NumberStack stack = fromHandle(numberStackPtr, NumberStack.class);
        if (stack == null) {
            return null;
        }
        synchronized (stack) {
            stack.keys.append(c);
            String keys = stack.keys.toString();
            String[] numbers = stack.db.numbers;
            int[] matches = new int[numbers.length];
            int count = 0;
            if (stack.levels.isEmpty()) {
                for (int i = 0; i < numbers.length; i++) {
                    if (numbers[i].contains(keys)) {
                        matches[count++] = i;
                    }
                }
            } else {
                for (int i : stack.levels.get(stack.levels.size() - 1)) {
                    if (numbers[i].contains(keys)) {
                        matches[count++] = i;
                    }
                }
            }
            int[] level = new int[count];
            System.arraycopy(matches, 0, level, 0, count);
            stack.levels.add(level);
            return numberResult(stack, shouldReturn);
        }
    }

    private static int[] delNumberDBOne(int numberPtr, boolean shouldReturn) {
        NumberStack stack = fromHandle(numberPtr, NumberStack.class);
        if (stack == null) {
            return null;
        }
        synchronized (stack) {
            if (!stack.levels.isEmpty()) {
                stack.levels.remove(stack.levels.size() - 1);
                stack.keys.setLength(stack.keys.length() - 1);
            }
            return numberResult(stack, shouldReturn);
        }
    }

    private static void clearContactStack(int contactStackPtr) {
        NameStack stack = fromHandle(contactStackPtr, NameStack.class);
        if (stack != null) {
            synchronized (stack) {
                stack.levels.clear();
                stack.keys.setLength(0);
            }
        }
    }

    private static void clearNumberStack(int numberStackPtr) {
        NumberStack stack = fromHandle(numberStackPtr, NumberStack.class);
        if (stack != null) {
            synchronized (stack) {
                stack.levels.clear();
                stack.keys.setLength(0);
            }
        }
    }

    private static void destroyContactWorker(int contactStactPtr) {
        sHandles.remove(contactStactPtr);
    }

    private static void destroyNumberWorker(int numberStactPtr) {
        sHandles.remove(numberStactPtr);
    }

    private static void destoryContactDB(int contactDBPtr) {
        sHandles.remove(contactDBPtr);
    }

    private static void destoryNumberDB(int numberDBPtr) {
        sHandles.remove(numberDBPtr);
    }

    /** Letters give their keypad digit ('a' gives '2'); any other input is returned as it is. */
    private static int char2PadNum(int input) {
        int c = Character.toLowerCase(input);
        if (c >= 'a' && c <= 'z') {
            return PAD_DIGITS.charAt(c - 'a');
        }
        return input;
    }

    /** One string per character: its first pinyin reading, or the character itself. */
    private static Object[] unicode_to_pinyin(String name) {
        if (name == null) {
            return new Object[0];
        }
        Object[] result = new Object[name.length()];
        for (int i = 0; i < name.length(); i++) {
            String[] readings = pinyinOf(name.charAt(i));
            result[i] = readings != null ? readings[0] : String.valueOf(name.charAt(i));
        }
        return result;
    }
}
