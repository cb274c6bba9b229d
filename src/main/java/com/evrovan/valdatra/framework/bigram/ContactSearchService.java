/*
 * Builds the name and number search DBs from a snapshot of all contacts and hands out workers
 * bound to them. The workers keep the contact list and DB wrappers current when they were made, so
 * match positions always index into the list the DBs came from. A contacts-provider observer
 * registered at construction calls setUnInited on a background task after any change. Worker
 * creation is synchronized on the service.
 */
package com.evrovan.valdatra.framework.bigram;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.provider.ContactsContract;

import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.service.ServiceBase;
import com.evrovan.valdatra.framework.telephony.ContactChangeObserver;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;

public class ContactSearchService extends ServiceBase implements
		IContactSearchService {
	private BigramSearchDB mContactSearchDB;
	private NumberSearchDB mNumberSearchDB;
	private IContactService mContactSvc;
	private ArrayList<ContactInfo> mContactInfos;
	private ContactChangeObserver contactObserver = null;

	public ContactSearchService(IContactService contactSvc) {
		super();
		mContactSvc = contactSvc;
		mContactInfos = new ArrayList<ContactInfo>();
		this.registerContactObserver();
	}

	@Override
	public void onInitialize() throws Exception {
		this.initSo();
	}

	@Override
	public void onClearInitedState() {
		// Only the wrappers are dropped; their handles are released when the wrappers are
		// finalized, and workers made earlier keep theirs.
		mContactSearchDB = null;
		mNumberSearchDB = null;
	}

	private void initSo() {

		// The snapshot is replaced here. Workers made earlier still hold the old list, which
		// matches the DBs they were made with.
		this.mContactInfos = mContactSvc.getAllContacts();
		// Matches report array position, not contact id, so clist must keep the order of
		// mContactInfos.
		ContactInfoForC[] clist = new ContactInfoForC[this.mContactInfos.size()];
		int index = 0;
		for (ContactInfo c : this.mContactInfos) {
			clist[index++] = new ContactInfoForC(c.getContactId(), c.getName(),
					c.numbersToArray());
		}
		// The bridge returns a ContactNativeDB holding both handles, built from the same array.
		ContactNativeDB DBPointer = (ContactNativeDB) ContactNative
				.wrap_init_contact_number_db(clist);
		this.mContactSearchDB = new BigramSearchDB(
				DBPointer.mContactSearchDBPointer);
		this.mNumberSearchDB = new NumberSearchDB(
				DBPointer.mNumberSearchDBPointer);
	}

	@Override
	public ContactSearchWorker createNewContactSearchWorker() {
		synchronized (this) {
			// Returns null when initialization fails or the DB has been cleared;
			// ContactInfoSearchWorkerAction then tries again on the next query.
			if (checkInit() && mContactSearchDB != null) {
				int contactSearchStactPtr = ContactNative
						.wrap_create_contact_worker(mContactSearchDB
								.getContactSearchDBPtr());
				return new ContactSearchWorker(
						contactSearchStactPtr, mContactSearchDB,
						mContactInfos);
			}
			return null;
		}
	}

	@Override
	public NumberSearchWorker createNewNumberSearchWorker() {
		synchronized (this) {
			if (checkInit() && mNumberSearchDB != null) {
				int numberSearchStackPtr = ContactNative
						.wrap_create_number_worker(mNumberSearchDB
								.getNumberSearchDBPtr());
				return new NumberSearchWorker(
						numberSearchStackPtr, mNumberSearchDB,
						mContactInfos);
			}
			return null;
		}
	}

	@Override
	public ContactSearchManager createContactSearchManager(
			OnQueryFinished queryFinishedHandler) {
		return new ContactSearchManager(
				queryFinishedHandler, this);
	}

	private void registerContactObserver() {
		ContentResolver resolver = ValdatraSystem.getCurrent()
				.getAppContext().getContentResolver();
		resolver.registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true,
				this.getContactObserver());
	}

	private void unregisterContactObserver() {
		if (contactObserver != null) {
			ContentResolver resolver = ValdatraSystem
					.getCurrent().getAppContext().getContentResolver();
			resolver.unregisterContentObserver(this.contactObserver);
			this.contactObserver = null;
		}
	}

	private ContentObserver getContactObserver() {
		if (this.contactObserver == null) {
			// setUnInited runs on a background task rather than on the observer's callback thread.
			this.contactObserver = new ContactChangeObserver() {

				@Override
				public void onContactChanged() {
		            ThreadingService.getInst().runBackgroundTask(new Runnable() {
		                @Override
		                public void run() {
		                	ContactSearchService.this.setUnInited();
		                }
		            });
				}
			};
		}
		return this.contactObserver;
	}

	@Override
	protected void finalize() throws Throwable {
		// contactObserver is nulled after unregistering, so a second call does nothing.
		this.unregisterContactObserver();
		super.finalize();
	}
}
