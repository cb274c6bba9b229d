package com.chinamobile.contacts.im.bean;

/**
 * One line of the operation records: date, time and operation (1 upload, 0 download).
 */
public class OperationRecord {
    private String date;
    private String time;
    private int operation;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
