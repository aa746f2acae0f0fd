package br.com.dalsatra.passenger.drivermachine.obj.shared;

import android.content.Context;

/** The device's FCM token, sent as user_id with the login and other requests. */
public class FcmConfigObj extends SharedObj {
    private String token;

    public static FcmConfigObj carregar(Context ctx) {
        return carregar(ctx, FcmConfigObj.class);
    }

    public String getToken() {
        return token;
    }

    /** Set when Firebase hands a new token (TxmFirebaseMessagingService). */
    public void setToken(String token) {
        this.token = token;
    }
}
