package com.solvarix.app.libraries.pushLibrary.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solvarix.app.libraries.pushLibrary.SynPushService;

/// GENERER LE TOKEN LORS DE L'INSTALLATION
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the token is created or rotated; the device is registered again each time so the
     * server holds the current token.
     */
    @Override
    public void onTokenRefresh() {

        refreshDevice();
    }



    /////////////////////////////////////////////////////////////////////////////
    /// Fonction perme de rafraichir le status de l'appareil auprès du serveur
    public void refreshDevice()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Send the Instance ID token to the app server.
        sendRegistrationToServer(refreshedToken);
    }



    /////////////////////////////////////////////////////////////////////////////
    /// Fonction permettant d'envoiyer l'ID de l'application au serveur
    private void sendRegistrationToServer(String token)
    {
        // Enregistrement de la notification
        SynPushService pushService = new SynPushService(getApplicationContext());
        // No profile data and no callback, so the outcome only shows in the log; a null token from
        // getToken() is sent as an empty string.
        pushService.registerDeviceTokenData(token,null,null,null,null);
    }

}
