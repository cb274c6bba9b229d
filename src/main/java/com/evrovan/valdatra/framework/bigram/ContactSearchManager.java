/*
 * A GeneralSearchManager whose worker action searches contact names and numbers through the given
 * service.
 */
package com.evrovan.valdatra.framework.bigram;

public class ContactSearchManager extends GeneralSearchManager {
    public ContactSearchManager(OnQueryFinished queryFinishedHandler,IContactSearchService contactSvc){
        super(queryFinishedHandler, new ContactInfoSearchWorkerAction(contactSvc));
    }
}
