/*
 * Asks a remote service whether a newer build of the running app exists and, if so, shows a dialog
 * that sends the user to the store. hasNewVersion stores the activity and builds the request URL
 * from the package name and version name, then calls makeJsonObjectRequest, which reads urlJsonObj
 * and act from the same shared instance. displayAlert runs from the response listener and reads
 * the itemCheckVersion filled just before it. Once the request has been sent, the ICheckNewVersion
 * callback gets true only when the user taps OK, and false on server, parse or network errors or
 * "not now". Because getInstance shares one instance, a second call overwrites act and urlJsonObj.
 */
package com.solvarix.app.libraries.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solvarix.R;

import java.util.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

public class SynCheckVersion {

    /**
     * Static and reset to the calling activity's simple class name on each hasNewVersion call; it
     * is null until the first call with a non-null activity.
     */
    private static String TAG;
    private static SynCheckVersion mInstance = null;
    private Activity act;

    private SynModelCheckVersion itemCheckVersion;

    // Version alert
    public interface ICheckNewVersion {
        abstract void callback(boolean yesNo);
    }

    // VOLLEY FACTO
    private String urlJsonObj;
    private RequestQueue requestQueue;
    /**
     * Seconds; multiplied by 1000 below for Volley's millisecond timeout, giving 10000 ms per
     * attempt.
     */
    private int WS_TIMEOUT = 10;
    private boolean WS_LOG_RESPONSE = true;


    private SynCheckVersion(){
        Log.d("SynCheckVersion", "construct");
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///@name FACTO INITIALIZATION
    ///@{ ___________
    public static SynCheckVersion getInstance(){
        // Created lazily on first use and then reused, so fields such as act and itemCheckVersion
        // persist between calls.
        if (mInstance==null){
            mInstance = new SynCheckVersion();
        }
        return mInstance;
    }



    public void hasNewVersion(Activity mainActivity, final ICheckNewVersion callback) {

        String nodeURL = "https://v11.engine.example/services/request/appHasNewVersion";
        // A null activity only logs an error; the callback is never invoked in that case.
        if (mainActivity == null) {
            Log.e("SynCheckVersion", "mainActivity is NULL");
        } else {
            // init vars
            act = mainActivity;
            TAG = act.getClass().getSimpleName();


            String versionBuild = "";
            // Both start empty so the URL always carries both parameters; for package
            // com.example.app at version 2.3 it ends in
            // ?os=android&bundle=com.example.app&version=2.3.
            String bundleIdentifier = "";
            Formatter formatter = new Formatter();

            // If the package lookup fails, versionBuild stays empty and the request is still sent
            // with an empty version parameter.
            try {
                // récupérer package
                bundleIdentifier = act.getApplicationContext().getPackageName();

                // récupérer version
                versionBuild = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                if (e != null) {
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                }
            }


            // build url
            urlJsonObj = String.format("%s?os=android&bundle=%s&version=%s" , nodeURL, bundleIdentifier, versionBuild);

            // appel du service avec l'url finale
            makeJsonObjectRequest(callback);

        }
    }

    //////////////////////////////////////////////////////////////////////////////
    ///@name Load Remote Data From Server By JSON
    ///@{ ___________________________________________________________________
    private void makeJsonObjectRequest(final ICheckNewVersion callback) {

        // A new Volley queue is created for every check, built on the stored activity.
        requestQueue = Volley.newRequestQueue(act);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlJsonObj, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (WS_LOG_RESPONSE) {
                            Log.d(TAG, response.toString());
                        }

                        // Both "success" and "error" must be present, even on success, or
                        // getString throws and the catch reports false; parseBoolean yields true
                        // only for the text "true" in any case, which is also how a JSON boolean
                        // true is read.
                        try {
                            //  Check if data processed correctly
                            boolean success = Boolean.parseBoolean(response.getString("success"));
                            String error = response.getString("error");

                            if (success) {
                                // A missing or non-object "result" throws JSONException, which
                                // ends in callback(false) without any dialog.
                                JSONObject result = response.getJSONObject("result");

                                // create object
                                itemCheckVersion = new SynModelCheckVersion();
                                // optString yields an empty string for a missing key, never null,
                                // so these setters always assign; force_update becomes true only
                                // for the exact text "1".
                                itemCheckVersion.setStoreUrl(result.optString("store_url"));
                                itemCheckVersion.setForceUpdate(result.optString("force_update"));
                                itemCheckVersion.setVersion(result.optString("version"));

                                // action
                                displayAlert(callback);
                            }
                            // Server returned error so displaying the message
                            else {
                                Log.e(TAG, error);

                                if (callback != null) {
                                    callback.callback(false);
                                }
                            }

                            ////////////////////////////////////////////////////////
                        } catch (JSONException e) {
                            if (e != null) {
                                Log.e(TAG, e.getMessage() + " || " + e.getCause());

                                if (callback != null) {
                                    callback.callback(false);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts once the retries are used up, and HTTP error statuses
                // all arrive here and report false.
                VolleyLog.e(TAG, "Error: " + error.getMessage());

                if (callback != null) {
                    callback.callback(false);
                }
            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(WS_TIMEOUT * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, which lets displayAlert build and
        // show a dialog straight from the response.
        requestQueue.add(jsonObjReq);
    }
    ///@} ___________________________________________________________________


    ///////////////////////////////////////////////////////////////////////////////
    ///@name AFFICHER ALERT DIALOG POUR PROPOSER L'UPDATE A L'UTILISATEUR
    ///@{ ___________________________________________________________________
    private void displayAlert(final ICheckNewVersion callback){
        // instance
        AlertDialog.Builder builder = new AlertDialog.Builder(act);

        String message;
        builder.setCancelable(false);
        builder.setTitle(act.getText(R.string.alert_title_update));

        // cas 1: force update
        if(itemCheckVersion.getForceUpdate()){
            // In the forced case no negative button is added, so OK, which opens the store and
            // finishes the activity, is the only way out of the dialog.
            message = act.getString(R.string.alert_msg_force_update, itemCheckVersion.getVersion());
            builder.setCancelable(false);
        }

        // cas 2: propose update
        else{
            message = act.getString(R.string.alert_msg_propose_update, itemCheckVersion.getVersion());
            // This builder setting is overridden by alert.setCancelable(false) below, so the back
            // key does not close the dialog; "not now" is the exit here.
            builder.setCancelable(true);
            builder.setNegativeButton(act.getResources().getString(R.string.button_not_now), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    if (callback != null) {
                        callback.callback(false);
                    }
                }
            });
        }

        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        // After the store is launched the calling activity is finished, and true
                        // is reported only after finish() has been requested.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(itemCheckVersion.getStoreUrl()));
                        Bundle b = new Bundle();
                        b.putBoolean("new_window", true);
                        intent.putExtras(b);
                        act.startActivity(intent);
                        act.finish();

                        // callback
                        if (callback != null) {
                            callback.callback(true);
                        }
                    }
                });

        // Create the alert dialog
        AlertDialog alert = builder.create();

        // Applied to the created dialog after the builder settings, these make it ignore both
        // outside taps and the back key in either case.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);

        // Show it
        alert.show();
    }
    ///@} ___________________________________________________________________

}
