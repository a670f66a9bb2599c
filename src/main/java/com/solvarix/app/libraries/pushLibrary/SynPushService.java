package com.solvarix.app.libraries.pushLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.services.SynService;
import com.solvarix.app.services.SynServiceFunctions;
import com.solvarix.app.services.object.SynDeviceResponse;

import java.util.HashMap;
import java.util.Locale;

/// SERVICE CHARGE DE L'INSTALLATION E LA REGISTATION DE L'APPAREIL
public class SynPushService {
    /**
     * Collects device and app details once at construction and sends them to the server to
     * register this device for push messages.
     */
    public final String TAG = getClass().getName();

    public String udidDevice;                      // Identifiant unique de l'appareil
    public String appIdentifier;                   // Identifiant local de l'application installé sur l'appareil
    public String deviceName;                      // Nom de l'appareil
    public String osName;                          // Nom de l'OS
    public String osVersion;                       // Version de l'OS
    public String deviceModel;                     // Modèle de l'appareil
    public String appName;                         // Nom de l'application
    public String appVersion;                      // Version buildé de l'application
    public String lang;                            // Langue utilisé par l'utilisateur
    public Integer osMajorVersion;                 // Version majeur de l'OS

    public Context context;
    SynService service;


    ///////////////////////////////////////////////////////////////////////////////
    public SynPushService(Context context)  { //////////////////////////////////////
        // Every field is filled here, so a new instance reflects the current locale and package
        // state; appVersion stays null if the package lookup fails.
        this.context = context;
        service = new SynService(context);
        udidDevice = uniqueDeviceIdentifier(this.context);
        appIdentifier = context.getPackageName();
        deviceName = Build.BRAND + " - " + Build.USER;
        osName = "android " + Build.VERSION.RELEASE;
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.BRAND +  " " + Build.MODEL;

        try {   // Récupération des informations du package
            appName = getApplicationName(this.context);
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        lang = Locale.getDefault().getLanguage();
        // Keeps the first two characters of the language's ISO code, e.g. "en" or "fr".
        lang = lang.substring(0,2);
        // Partie avant le premier point de la version (ex. "10" pour "10.0.1")
        osMajorVersion = Integer.valueOf(Build.VERSION.RELEASE.split("\\.")[0]);
    }



    //////////////////////////////////////////////////////////////////////////////////////
    /// RECUPERATION DE L'IDENTIFIANT UNIQUE DE L'APPAREIL MOBILE
    /// => stocké dans les préférences nommées d'après l'application
    ///@} _______________________________________________________________________________
    public static String uniqueDeviceIdentifier(Context context)
    {
        // The preferences file is named after the app label, so a changed or translated label
        // reads a different file and stores the identifier again.
        SharedPreferences prefs = context.getSharedPreferences(getApplicationName(context), Context.MODE_PRIVATE);
        String userUID=prefs.getString("udid", "");

            // An empty string means nothing was stored yet; once stored, the same value is
            // returned on later calls without asking the system again.
            if(userUID.length()==0)
            {
                SharedPreferences.Editor localEditor = context.getSharedPreferences(getApplicationName(context), Context.MODE_PRIVATE).edit();

                // V1: UDID
                userUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                localEditor.putString("udid", userUID);
                // commit() writes synchronously, so the value is on disk before this method
                // returns.
                localEditor.commit();
            }
        return userUID;
    }



    ///////////////////////////////////////////////////////////////////////////
    /// AFFICHE LE NOM DE L'APPLICATION
    ///@} ___________________________________________________________________
    public static String getApplicationName(Context context) {
        // Resolved through the label's string resource, so the result follows the current locale
        // and is also the preferences file name used above.
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }



    //////////////////////////////////////////////////////////////////////////
    ///@name SYNCHRONISATION DE L'APPAREIL
    ///@{ ___________________________________________________________________
    public void registerDeviceTokenData(final String token, Integer gender, String birthday, String zipcode, final AbstractActivity.IRegisterDevice callback)
    {
        // Nothing is sent, and the callback is never invoked, when SynApplication.application is
        // null.
        HashMap<String, Object> params = new HashMap<>();
        if(SynApplication.application!=null)
        {
            params.put("appId", SynApplication.application.identifiant);                    // Identifiant global de l'application
            params.put("deviceUdid", this.udidDevice);                                      // Identifiant unique de l'appareil
            params.put("deviceName", this.deviceName);                                      // Nom de l'appareil
            params.put("deviceType", "android");                                            // Type de l'appareil (android)
            // A null token is sent as an empty string so the key is always present.
            if (token!=null)           params.put("token", token);                          // Jeton de notification
            else                       params.put("token", "");
            params.put("osName", this.osName);                                              // Nom de l'OS
            params.put("osVersion", this.osVersion);                                        // Version de l'OS
            params.put("model", this.deviceModel);                                          // Modèle de l'appareil
            params.put("appIdentifier", this.appIdentifier);                                // Identifiant local de l'application installé sur l'appareil
            params.put("appName", this.appName);                                            // Nom de l'application
            params.put("appVersion", this.appVersion);                                      // Version de l'application
            params.put("pushMessageEnable",1);      // Checkbox: Réception des messages
            params.put("pushSoundEnable",1);        // Checkbox: Prise en compte du son
            params.put("pushBadgeEnable",1);        // Checkbox: Prise en compte du badge
            params.put("badgeValue",1);            // Nombre de messages à afficher
            params.put("locationEnable",1);        // Checkbox: Prise en compte de la géolocalisation
            params.put("lang",this.lang);

            // This put replaces the 1 set above, so badgeValue is always sent as 0.
            params.put("badgeValue", 0);            // Nombre de messages à afficher

            // DEBUG MODE
            int isDev = !Debug.isDebuggerConnected() ? 0 : 1;
            // 1 only while a debugger is attached at the moment of the call, 0 otherwise.
            params.put("isDev", isDev);                       // Flag dev: Permet de spécifier l'enonvironment (DEV: Debug Mode)

            this.service.registerDevice(params, new SynServiceFunctions.IRegisterDevice() {
                @Override
                public void callback(SynDeviceResponse result, Exception e) {
                    // A transport error and a result with success false both report false to the
                    // caller; the callback may be null.
                    if (e == null) {
                        if (result.success) {
                            // deviceId is stored before the caller is notified, so the callback
                            // can already read it.
                            SynApplication.deviceId = result.deviceId;
                            if (callback != null) {
                                callback.response(true);
                            }
                            Log.d(TAG, "L'enregistrement du terminal s'est correctement déroulé.");
                        } else {
                            if (callback != null) {
                                callback.response(false);
                            }
                            Log.d(TAG, "Une erreur s'est produite lors de l'enregistrement du terminal");
                        }
                    } else {
                        if (callback != null) {
                            callback.response(false);
                        }
                        Log.d(TAG, "Une erreur s'est produite lors de l'enregistrement du terminal");
                    }
                }
            });
        }
    }

}
