package com.chinamobile.contacts.im.offline;

/**
 * 离线统计数据: one stored row of usage counters (table OFFLINEDATA).
 */
public class OfflineDataEntity {
    private int id;
    private long time;
    private String number;
    private int launcherClient;
    private int dial;
    private int contacts;
    private int mms;
    private int more;
    private int merge;
    private int simContacts;
    private int commonContacts;
    private int missedCall;
    private int allCall;
    private int sms_table_popup;
    private int share_friend;
    private int alumni_add_success;
    private int alumni_create;
    private int alumni_invite;
    private int submit_feedback;
    private int incoming_call_interface;
    private int outgoing_call_interface;

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getLauncherClient() {
        return launcherClient;
    }

    public void setLauncherClient(int launcherClient) {
        this.launcherClient = launcherClient;
    }

    public int getDial() {
        return dial;
    }

    public void setDial(int dial) {
        this.dial = dial;
    }

    public int getContacts() {
        return contacts;
    }

    public void setContacts(int contacts) {
        this.contacts = contacts;
    }

    public int getMms() {
        return mms;
    }

    public void setMms(int mms) {
        this.mms = mms;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public int getMerge() {
        return merge;
    }

    public void setMerge(int merge) {
        this.merge = merge;
    }

    public int getSimContacts() {
        return simContacts;
    }

    public void setSimContacts(int simContacts) {
        this.simContacts = simContacts;
    }

    public int getCommonContacts() {
        return commonContacts;
    }

    public void setCommonContacts(int commonContacts) {
        this.commonContacts = commonContacts;
    }

    public int getMissedCall() {
        return missedCall;
    }

    public void setMissedCall(int missedCall) {
        this.missedCall = missedCall;
    }

    public int getAllCall() {
        return allCall;
    }

    public void setAllCall(int allCall) {
        this.allCall = allCall;
    }

    public int getSms_table_popup() {
        return sms_table_popup;
    }

    public void setSms_table_popup(int sms_table_popup) {
        this.sms_table_popup = sms_table_popup;
    }

    public int getShare_friend() {
        return share_friend;
    }

    public void setShare_friend(int share_friend) {
        this.share_friend = share_friend;
    }

    public int getAlumni_add_success() {
        return alumni_add_success;
    }

    public void setAlumni_add_success(int alumni_add_success) {
        this.alumni_add_success = alumni_add_success;
    }

    public int getAlumni_create() {
        return alumni_create;
    }

    public void setAlumni_create(int alumni_create) {
        this.alumni_create = alumni_create;
    }

    public int getAlumni_invite() {
        return alumni_invite;
    }

    public void setAlumni_invite(int alumni_invite) {
        this.alumni_invite = alumni_invite;
    }

    public int getSubmit_feedback() {
        return submit_feedback;
    }

    public void setSubmit_feedback(int submit_feedback) {
        this.submit_feedback = submit_feedback;
    }

    public int getIncoming_call_interface() {
        return incoming_call_interface;
    }

    public void setIncoming_call_interface(int incoming_call_interface) {
        this.incoming_call_interface = incoming_call_interface;
    }

    public int getOutgoing_call_interface() {
        return outgoing_call_interface;
    }

    public void setOutgoing_call_interface(int outgoing_call_interface) {
        this.outgoing_call_interface = outgoing_call_interface;
    }
}
