/*
 * Holds one chat message: its text, its send time in seconds, the sender and receiver ids, a
 * message type, upload flags, file, image and video references, and a view type that marks it as a
 * normal row or as a header or footer row in a list. Dates are shown through the static
 * getDateTimeFromTimeStamp, which formats the seconds in UTC.
 */
package com.belnovan.fb.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChatMessage {
    /**
     * Two-digit day, short month name in the device's default locale, then four-digit year.
     */
    public static final String DATE_OUTPUT_FORMAT = "dd MMM yyyy";
    private String message;
    /**
     * Seconds since the epoch; formatting multiplies by 1000 to get milliseconds.
     */
    private long timestamp;
    private String senderPid;
    private String receiverPid;
    /**
     * New messages default to type "text", isUploaded true and isUploadedFromApp false until the
     * setters change them.
     */
    private String msgType = "text";
    private boolean isUploaded = true;
    private boolean isUploadedFromApp = false;

    private String msgFilePath;
    private String imgPath;

    private String viewType = "normal"; // normal or header or footer
    private int messageId;

    private String msgVideoUrl;
    /**
     * Only stored here; nothing in this class derives it from timestamp.
     */
    private String timeHourMinuteStr;



    public ChatMessage() {
    }

    public ChatMessage(String message, long timestamp, String senderPid, String receiverPid) {
        this.message = message;
        this.timestamp = timestamp;
        this.senderPid = senderPid;
        this.receiverPid = receiverPid;
    }



    public String getChatMessage() {
        return message;
    }


    public String getImgPath() {
        return imgPath;
    }


    public Boolean getIsUploaded() {
        return isUploaded;
    }

    public int getMessageId() {
        return messageId;
    }


    public String getMsgFilePath() {
        return msgFilePath;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgVideoUrl() {
        return msgVideoUrl;
    }


    public String getReceiverPid() {
        return receiverPid;
    }

    public String getSenderPid() {
        return senderPid;
    }

    public String getTimeHourMinuteStr() {
        return timeHourMinuteStr;
    }

    /**
     * Returns the formatted day string, not the raw seconds that setTimestamp takes.
     */
    public String getTimestamp() {
        return getDateTimeFromTimeStamp(timestamp,DATE_OUTPUT_FORMAT);
    }

    public String getViewType() { return viewType; }

    /**
     * Only an exact lowercase match counts, and a null viewType set through setViewType makes
     * these checks throw NullPointerException.
     */
    public boolean isFooter() { if(viewType.equals("footer")) return true; else return false; }

    public boolean isHeader() { if(viewType.equals("header")) return true; else return false; }

    public boolean isNormal() { if(viewType.equals("normal")) return true; else return false; }

    public boolean isUploadedFromApp() {
        return isUploadedFromApp;
    }

    public void setChatMessage(String message) {
        this.message = message;
    }


    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * Passing null throws NullPointerException when it is unboxed into the primitive field.
     */
    public void setIsUploaded(Boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setMsgFilePath(String msgFilePath) {
        this.msgFilePath = msgFilePath;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgVideoUrl(String msgVideoUrl) {
        this.msgVideoUrl = msgVideoUrl;
    }

    public void setReceiverPid(String receiverPid) {
        this.receiverPid = receiverPid;
    }

    public void setSenderPid(String senderPid) {
        this.senderPid = senderPid;
    }

    public void setTimeHourMinuteStr(String timeHourMinuteStr) {
        this.timeHourMinuteStr = timeHourMinuteStr;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUploadedFromApp(boolean uploadedFromApp) {
        isUploadedFromApp = uploadedFromApp;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    // Formats a timestamp given in seconds, in UTC
    public static String getDateTimeFromTimeStamp(Long timeStamp,String outputFormat) {


        // The formatter is fixed to UTC, so the day changes at UTC midnight: 0 and 86399 seconds
        // format to the same day, while 86400 gives the next one.
        SimpleDateFormat simpleDate = new SimpleDateFormat(outputFormat, Locale.getDefault());
        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null timeStamp throws NullPointerException on unboxing, and the product is computed in
        // long milliseconds.
        return simpleDate.format(new Date(timeStamp * 1000));
    }


}
