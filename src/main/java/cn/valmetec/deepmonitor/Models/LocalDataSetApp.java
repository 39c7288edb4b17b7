package cn.valmetec.deepmonitor.Models;

import android.app.Application;

/**
 * Keeps the signed-in user in a static field. Every process start resets it to null.
 */
public class LocalDataSetApp extends Application {
    private final static UserProfile initialUser = null;

    private static UserProfile currentUser;

    public static UserProfile getCurrentUser() {
        return currentUser;
    }

    /**
     * This instance method writes the static field, so it is visible through getCurrentUser
     * everywhere.
     */
    public void setCurrentUser(UserProfile user) {
        currentUser = user;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        this.setCurrentUser(initialUser);
    }
}
