/*
 * Reads and writes a registration id and a stored password hash in a private SharedPreferences
 * file, and provides an MD5 hex helper. Every method opens the same file by name, so values
 * written by one call are seen by later ones.
 */
package com.seltevan.fr.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SharedPreferencesManager {

    private static final String PREFERENCE_FILENAME = "eazynews.conf";
    private static final String USERNAME = "username";
    private static final String HASHED_PASSWORD = "hashed_password";
    private static final String REGISTRATION_ID = "registration_id";

    public static void saveRegistrationId(String regId, Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(REGISTRATION_ID, regId);

        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    public static void saveHashedPassword(String password, Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stores the string exactly as given; hashing it, for example with md5, is up to the
        // caller.
        editor.putString(HASHED_PASSWORD, password);

        editor.commit();
    }

    public static String getHashedPassword(Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);

        // Returns null when nothing has been saved yet.
        String hashedPassword = sharedPreferences.getString(HASHED_PASSWORD, null);

        return hashedPassword;
    }

    public static String getRegistrationId(Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);

        String registrationId = sharedPreferences.getString(REGISTRATION_ID, null);

        return registrationId;
    }

    public static void deleteSharedPreferences(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes the username and hashed password but keeps the registration id.
        editor.remove(USERNAME);
        editor.remove(HASHED_PASSWORD);
        editor.commit();
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the platform default charset, so for non-ASCII input the hash depends
            // on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte into 0–255 before formatting, so byte -1
                // gives "ff" and byte 10 gives "0a". The 16-byte digest therefore becomes 32 hex
                // characters.
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and returns the empty string instead of a hash.
        return "";
    }
}
