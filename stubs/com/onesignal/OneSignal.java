// Stand-in for the OneSignal push service (not rebuilt): the device gets a random id, kept in this
// stand-in's own preferences file, and the e-mail's hash stays here instead of going to a server.
// As after registering, the id reaches a handler on the main thread after idsAvailable returns.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OneSignal {
    private static String userId;
    private static int emailHash;

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void syncHashedEmail(String email) {
        emailHash = String.valueOf(email).hashCode();
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The registration id is always null here, and the user id is null if init has not
                // run; the real service passes the push token once the device registers.
                handler.idsAvailable(userId, null);
            }
        });
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void init() {
            SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            userId = prefs.getString("userId", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                prefs.edit().putString("userId", userId).commit();
            }
        }
    }
}
