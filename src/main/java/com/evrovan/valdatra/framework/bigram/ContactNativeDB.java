/*
 * Pairs the name-DB and number-DB handles created together from one contact array.
 */
package com.evrovan.valdatra.framework.bigram;

public class ContactNativeDB {
    int mContactSearchDBPointer;
    int mNumberSearchDBPointer;
    public ContactNativeDB(int contactSearchDBPointer, int numberSearchDBPointer){
        mContactSearchDBPointer = contactSearchDBPointer;
        mNumberSearchDBPointer = numberSearchDBPointer;
    }
}
