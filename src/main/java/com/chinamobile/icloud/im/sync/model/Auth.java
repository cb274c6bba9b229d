package com.chinamobile.icloud.im.sync.model;

/**
 * 认证信息: the state of a login or a sync request. result_code 1 means success, 0 failure
 * (error_code and error_message then tell why).
 */
public class Auth {
    private int result_code;
    private int error_code;
    private String error_message;
    private String message;
    private String password;
    private int passwordState;
    private String session;
    private String session_key;
    private int upgrade_status;
    private String upgrade_title;
    private String upgrade_content;
    private String upgrade_url;
    private boolean autoSync;
    private String user_id_139;
    private String ccid;
    private String mContact_session;
    private String username;
    private String contactUserId;
    private String userId;
    private String deviceId;
    private String channelId;
    private String aoiToken;

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordState(int passwordState) {
        this.passwordState = passwordState;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }

    public void setUpgrade_status(int upgrade_status) {
        this.upgrade_status = upgrade_status;
    }

    public void setUpgrade_title(String upgrade_title) {
        this.upgrade_title = upgrade_title;
    }

    public void setUpgrade_content(String upgrade_content) {
        this.upgrade_content = upgrade_content;
    }

    public void setUpgrade_url(String upgrade_url) {
        this.upgrade_url = upgrade_url;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public String getUser_id_139() {
        return user_id_139;
    }

    public void setUser_id_139(String user_id_139) {
        this.user_id_139 = user_id_139;
    }

    public String getCcid() {
        return ccid;
    }

    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    public void setmContact_session(String mContact_session) {
        this.mContact_session = mContact_session;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setContactUserId(String contactUserId) {
        this.contactUserId = contactUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAoiToken(String aoiToken) {
        this.aoiToken = aoiToken;
    }
}
