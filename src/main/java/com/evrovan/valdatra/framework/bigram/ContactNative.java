package com.evrovan.valdatra.framework.bigram;

/**
 * Static bridge to the "contact" native library, with every handle passed as an int. The library
 * loads when this class initialises, and a missing library throws UnsatisfiedLinkError.
 */
public class ContactNative {
    static {
        System.loadLibrary("contact");
    }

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
     * Freeing a DB while a stack created from it is still alive leaves that stack on a freed DB.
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

    private native static Object initContactNumberDB(Object[] contactInfos);

    /**
     * Unlike most natives here, createBigramDB and createContactStack can be called directly,
     * without a wrap_ method.
     */
    public native static int createBigramDB(Object[] contactInfos);

    public native static int createContactStack(int contactDBPtr);

    private native static int createNumberStack(int numberDBPtr);

    private native static Object[] queryContactDB(int contactPtr, char c,boolean shouldReturn);

    private native static Object[] delContactDBOne(int contactPtr,boolean shouldReturn);

    private native static int[] queryNumberDB(int numberStackPtr, char c,boolean shouldReturn);

    private native static int[] delNumberDBOne(int numberPtr,boolean shouldReturn);

    private native static void clearContactStack(int contactStackPtr);

    private native static void clearNumberStack(int numberStackPtr);

    private native static void destroyContactWorker(int contactStactPtr);

    private native static void destroyNumberWorker(int numberStactPtr);

    private native static void destoryContactDB(int contactDBPtr);

    private native static void destoryNumberDB(int numberDBPtr);

    private native static int char2PadNum(int input);

    private native static Object[] unicode_to_pinyin(String name);
}
