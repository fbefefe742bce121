package com.belnezo.spoz.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.openid.appauth.AuthState;

import org.json.JSONException;

/**
 * Gives the current AppAuth state, kept as AuthState.jsonSerializeString() in the preference that
 * GoogleToken.persistAuthState writes ("AuthStatePreference", key "AUTH_STATE"). The state is read
 * again whenever that stored value changes; with nothing stored it is a new, unauthorized state.
 */
public class AuthStateManager {

    private static final String SHARED_PREFERENCES_NAME = "AuthStatePreference";
    private static final String AUTH_STATE = "AUTH_STATE";

    private static AuthStateManager instance;

    private final SharedPreferences preferences;
    private AuthState current;
    private String currentSource;

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, as the singleton outlives any Activity.
            instance = new AuthStateManager(context.getApplicationContext());
        }
        return instance;
    }

    private AuthStateManager(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public synchronized AuthState getCurrent() {
        String stored = preferences.getString(AUTH_STATE, null);
        // Comparing with the stored string picks up writes by GoogleToken on the next call;
        // parsing only happens when the string changed.
        if (current == null || !TextUtils.equals(stored, currentSource)) {
            current = null;
            if (!TextUtils.isEmpty(stored)) {
                try {
                    // A new object is made after each change; AuthState references taken earlier
                    // keep the old state.
                    current = AuthState.jsonDeserialize(stored);
                } catch (JSONException ignored) {
                    // an unreadable stored state counts as not signed in
                }
            }
            if (current == null) {
                current = new AuthState();
            }
            // A missing value is remembered as null too, so later calls return the same empty
            // state.
            currentSource = stored;
        }
        return current;
    }
}
