package com.chinamobile.icloud.im.sync.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * A contact as it is synced: display name and phone numbers; rawId is the phone's raw contact id
 * (-1 for a contact that came from the cloud).
 */
public class ContactInfo {
    private long rawId = -1;
    private String name;
    private final List<PhoneKind> phones = new ArrayList<PhoneKind>();

    public long getRawId() {
        return rawId;
    }

    public void setRawId(long rawId) {
        this.rawId = rawId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PhoneKind> getPhones() {
        return Collections.unmodifiableList(phones);
    }

    public void addPhone(PhoneKind phone) {
        phones.add(phone);
    }

    /**
     * Identity used to tell duplicates: the trimmed name and the sorted set of numbers (digits
     * only), so "Ann" with 138-0013-8000 equals "Ann " with 13800138000.
     */
    public String getKey() {
        TreeSet<String> numbers = new TreeSet<String>();
        for (PhoneKind p : phones) {
            String n = p.getNumber();
            if (n.length() > 0) {
                numbers.add(n);
            }
        }
        StringBuilder sb = new StringBuilder(name == null ? "" : name.trim());
        for (String n : numbers) {
            sb.append('|').append(n);
        }
        return sb.toString();
    }
}
