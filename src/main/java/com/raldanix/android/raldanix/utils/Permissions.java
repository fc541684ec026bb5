/*
 * Gathers the runtime permission names the app refers to as string constants, each equal to the
 * platform's permission identifier, so callers can pass them to permission checks and requests
 * without retyping the text.
 */
package com.raldanix.android.raldanix.utils;

public interface Permissions {

    /**
     * Interface fields are implicitly public, static and final, so each is a compile-time constant
     * that any class can read without implementing the interface.
     */
    String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    String CAMERA = "android.permission.CAMERA";
    String READ_CONTACTS = "android.permission.READ_CONTACTS";
    String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    String CALL_PHONE = "android.permission.CALL_PHONE";
    String READ_SMS = "android.permission.READ_SMS";
    String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    String USE_SIP = "android.permission.USE_SIP";
    String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    String BODY_SENSORS = "android.permission.BODY_SENSORS";
    String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    /**
     * Unlike the rest, this name sits under the voicemail package prefix rather than
     * android.permission.
     */
    String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
    String READ_CALENDAR = "android.permission.READ_CALENDAR";
    String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    String SEND_SMS = "android.permission.SEND_SMS";
    String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    String RECEIVE_MMS = "android.permission.RECEIVE_MMS";


}
