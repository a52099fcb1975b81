/*
 * Stand-in for the account SDK's sign-in service (com.elmetia.open, a sign-in and community
 * service that no registry serves). Accounts live only in this process: signing in with a game
 * user id makes a user for it, and every answer is given at once on the calling thread.
 */
package com.elmetia.open;

import java.util.UUID;

public class KTAccountManager {

    public interface KTGameUserLoginListener {
        void onLoginResult(boolean success, String error_message, KTUser user, KTError error);
    }

    public interface OnGetUserInfoListener {
        void onGetUserInfoResult(boolean success, String error_message, KTUser user, KTError error);
    }

    public interface OnUpdateProfileListener {
        void onUpdateProfileResult(boolean success, KTUser user, KTError error);
    }

    static KTUser current;
    static int profileLocks;

    public static boolean isLoggedIn() {
        return current != null;
    }

    public static KTUser currentAccount() {
        return current;
    }

    public static void loginWithGameUser(String gameUserId, KTGameUserLoginListener listener) {
        if (gameUserId == null || gameUserId.isEmpty()) {
            KTError error = new KTError(1, "game user id is empty");
            listener.onLoginResult(false, error.description, null, error);
            return;
        }
        KTUser user = new KTUser();
        user.userId = UUID.randomUUID().toString();
        user.gameUserId = gameUserId;
        user.nickname = gameUserId;
        current = user;
        listener.onLoginResult(true, null, user, null);
    }

    public static void logout() {
        current = null;
    }

    public static void userProfile(String gameUserId, OnGetUserInfoListener listener) {
        if (current == null || !current.gameUserId.equals(gameUserId)) {
            KTError error = new KTError(2, "no signed-in user " + gameUserId);
            listener.onGetUserInfoResult(false, error.description, null, error);
            return;
        }
        listener.onGetUserInfoResult(true, null, current, null);
    }

    public static void setUserProfileLocks(int locks) {
        profileLocks = locks;
    }

    public static void updateProfile(String nickname, String avatarPath, int gender, OnUpdateProfileListener listener) {
        if (current == null) {
            listener.onUpdateProfileResult(false, null, new KTError(3, "nobody is signed in"));
            return;
        }
        current.nickname = nickname;
        current.headerUrl = avatarPath;
        current.gender = gender;
        listener.onUpdateProfileResult(true, current, null);
    }
}
