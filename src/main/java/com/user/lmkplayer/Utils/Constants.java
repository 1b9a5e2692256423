/*
 * Static fields only, with no logic. Each array gathers the Android permission names of one
 * runtime-permission group, and AUDIO_TYPE is a plain tag string.
 */
package com.user.lmkplayer.Utils;

import android.Manifest;

/**
 * App-wide constants: the dangerous-permission groups that PermissionHelper names in its
 * rationale, and the audio type sent to the audio player.
 */
public class Constants {

    public static final String AUDIO_TYPE = "AUDIO";

    public static final String[] calendarPermissions = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * GET_ACCOUNTS sits with the contacts permissions because Android files it in the contacts
     * group.
     */
    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS};
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The microphone group holds RECORD_AUDIO alone.
     */
    public static final String[] microphonePermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * Seven names, the largest group here, covering both phone state and call log access.
     */
    public static final String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS};
    public static final String[] sensorsPermissions = {Manifest.permission.BODY_SENSORS};
    /**
     * RECEIVE_WAP_PUSH and RECEIVE_MMS are listed with the SMS permissions, as Android groups
     * them.
     */
    public static final String[] smsPermissions = {
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS};
    /**
     * Reading and writing shared storage form one group.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
