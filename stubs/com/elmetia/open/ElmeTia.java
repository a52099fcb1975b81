/*
 * Stand-in for the community SDK's entry point (com.elmetia.open, a sign-in and community
 * service that no registry serves). There is no community screen here: show() only logs that it
 * was asked for, and the community counts as enabled while an account is signed in.
 */
package com.elmetia.open;

import android.util.Log;

public class ElmeTia {

    static String preferredLanguage;
    static String alternateLanguage;

    public static void show() {
        Log.i("ElmeTia", "community screen asked for, language " + preferredLanguage + "/" + alternateLanguage);
    }

    public static boolean isEnabled() {
        return KTAccountManager.isLoggedIn();
    }

    public static void setLanguage(String preferred, String alternate) {
        preferredLanguage = preferred;
        alternateLanguage = alternate;
    }
}
