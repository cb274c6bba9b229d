package com.chinamobile.contacts.im;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.chinamobile.icloud.im.sync.model.ContactInfo;
import com.chinamobile.icloud.im.sync.model.PhoneKind;
import com.chinamobile.icloud.im.sync.platform.VCardParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Contacts travel to and from the cloud as vCards: one must come back as it went. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VCardParserTest {

    @Test
    public void contactWithSeveralNumbersComesBackWhole() {
        ContactInfo contact = new ContactInfo();
        contact.setName("Lee, Ann;李");
        phone(contact, "138-0013-8000", Phone.TYPE_MOBILE);
        phone(contact, "010 12345678", Phone.TYPE_WORK);
        phone(contact, "+86 21 5555 0000", Phone.TYPE_HOME);
        phone(contact, "010-87654321", Phone.TYPE_FAX_WORK);
        phone(contact, "10086,1", Phone.TYPE_OTHER);

        ContactInfo back = VCardParser.parseVCard(VCardParser.toVCard(contact));

        assertEquals(contact.getName(), back.getName());
        assertEquals(contact.getPhones().size(), back.getPhones().size());
        for (int i = 0; i < contact.getPhones().size(); i++) {
            assertEquals(contact.getPhones().get(i).getValue(), back.getPhones().get(i).getValue());
            assertEquals(contact.getPhones().get(i).getType(), back.getPhones().get(i).getType());
        }
        assertEquals(contact.getKey(), back.getKey());
    }

    private static void phone(ContactInfo contact, String number, int type) {
        PhoneKind phone = new PhoneKind();
        phone.setValue(number);
        phone.setType(type);
        contact.addPhone(phone);
    }
}
