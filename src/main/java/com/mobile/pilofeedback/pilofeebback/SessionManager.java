/*
 * Keeps the operator's agreement flag and profile details in a private SharedPreferences file
 * named by PERF_NAME, so they survive app restarts. storeAgreementStatus writes every field at
 * once, and getStoredData and getStatus read them back as null or false when nothing was saved.
 * deleteUser wipes the file and opens WelcomeScreenActivity, whose getStatus check then reads
 * false.
 */
package com.mobile.pilofeedback.pilofeebback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager
{
    SharedPreferences _SharedPreferences;
    /**
     * One Editor, made in the constructor, is shared by every write in this class; its changes
     * reach the file only at commit.
     */
    SharedPreferences.Editor _Editor;
    public static final String PERF_NAME = "pilofeedback";
    Context _Context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public static final String IS_SAVED_DATA = "isSavedData";
    public static final String AGREEMENT = "agrree";
    public static final String PHONE_NUMBER = "phone";
    public static final String OPERATOR_NAME = "name";
    public static final String PROFILE_PICTURE_URL = "profileurl";
    public static final String MACHINE_ID = "machineid";

    public SessionManager(Context ctx)
    {
        this._Context = ctx;
        _SharedPreferences = _Context.getSharedPreferences(PERF_NAME, PRIVATE_MODE);
        _Editor = _SharedPreferences.edit();
    }

    public void storeAgreementStatus(boolean status, String name, String profileurl, String phone, String machineid)
    {
        try
        {
            _Editor.putBoolean(IS_SAVED_DATA, true);
            _Editor.putBoolean(AGREEMENT, status);
            _Editor.putString(OPERATOR_NAME, name);
            _Editor.putString(PROFILE_PICTURE_URL, profileurl);
            _Editor.putString(PHONE_NUMBER, phone);
            _Editor.putString(MACHINE_ID,machineid);
            // commit writes synchronously before returning, so a read right after, such as
            // WelcomeScreenActivity's getStatus, sees the new values.
            _Editor.commit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public HashMap<String, String> getStoredData()
    {
        HashMap<String, String> optrData = new HashMap<>();
        // A value is null when its key was never stored or was cleared by deleteUser, so callers
        // always get four keys that may map to null.
        optrData.put(OPERATOR_NAME, _SharedPreferences.getString(OPERATOR_NAME, null));
        optrData.put(PROFILE_PICTURE_URL, _SharedPreferences.getString(PROFILE_PICTURE_URL, null));
        optrData.put(PHONE_NUMBER, _SharedPreferences.getString(PHONE_NUMBER, null));
        optrData.put(MACHINE_ID, _SharedPreferences.getString(MACHINE_ID, null));
        return optrData;
    }

    public boolean getStatus()
    {
        return _SharedPreferences.getBoolean(AGREEMENT, false);
    }


    public void deleteUser()
    {
        try
        {
            // clear removes every key in the file, AGREEMENT included, so getStatus returns false
            // afterward.
            _Editor.clear();
            _Editor.commit();
            Intent _Intent = new Intent(_Context, WelcomeScreenActivity.class);
            _Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _Context.startActivity(_Intent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
