/*
 * Runs the start-up as a chain of asynchronous steps. onCreate shows a spinner and waits for the
 * server liveness check; load then decides which application to fetch, and loadApplication fires
 * seven or eight loads at once. Each load's callback stores its result in the SynApplication
 * statics and counts down _pendingLoads; when the count reaches zero, start derives settings from
 * the content and runs the version check before openFirstScreen. _failed is shared by all the
 * callbacks: the first failed load sets it, later callbacks stop counting, and start is never
 * reached.
 */
package com.solvarix.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.libraries.version.SynCheckVersion;
import com.solvarix.app.services.ResultModel;
import com.solvarix.app.services.SynArrayResponse;
import com.solvarix.app.services.SynResponse;
import com.solvarix.app.services.SynServiceAbstract;
import com.solvarix.app.services.SynServiceFunctions;
import com.solvarix.app.services.api.WebServiceMethods;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.services.object.SynMobinauteResponse;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: loads an application (the one whose secret key comes in the extra "applicationresponse", else the
 * one loaded before, else the one this build is for), its theme, lists and content, and the stored user, into the
 * SynApplication statics that every screen reads; then opens the menu, or the login first when the application
 * starts with identification and nobody is signed in, once a newer version of the app, if any, was proposed. After a login ("authentificationResponse") the content the
 * login brought is kept.
 */
public class LoadingActivity extends AbstractActivity {
    public static final String TAG = LoadingActivity.class.getSimpleName();
    /**
     * Only the presence of EXTRA_AUTHENTIFICATION is tested, never its value; EXTRA_APPLICATION
     * carries an application's secret key.
     */
    public static final String EXTRA_APPLICATION = "applicationresponse";
    public static final String EXTRA_AUTHENTIFICATION = "authentificationResponse";

    /**
     * Loads still outstanding. It is set in loadApplication before the first request is issued and
     * decremented once per load that succeeds or, for the profile form, finishes.
     */
    private int _pendingLoads;
    /**
     * Becomes true at the first failed load and is never reset while this activity lives.
     */
    private boolean _failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // the liveness check first, so that the loads below reach the server rather than the cache
        service().serverIsLive(new SynServiceAbstract.IServerIsLive() {
            @Override
            public void callback(boolean isLive, Exception exception) {
                // Loading goes on whatever the liveness result was.
                load();
            }
        });
    }

    private void load() {
        // The key is resolved in order: the Intent extra, then the application loaded before. For
        // example, FormRecyclerFragment restarts this activity without extras after a
        // registration, so the current application's key is reused.
        String key = getIntent().getStringExtra(EXTRA_APPLICATION);
        if (key == null && SynApplication.application != null) {
            key = SynApplication.application.appSecretKey;
        }
        if (key != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("appSecretKey", key);
            service().getApplication(params, new SynServiceFunctions.IGetApplication() {
                @Override
                public void callback(SynApplicationResponse response, Exception exception) {
                    if (exception == null && response != null && response.success) loadApplication(response);
                    else showError(exception, response);
                }
            });
        } else {
            // With no key at all, the service is asked for the applications registered under this
            // package name and the first one is taken; an empty list is reported as an error.
            HashMap<String, Object> params = new HashMap<>();
            params.put("identifierAndroid", Tools.getPackageName(this));
            service().getApplications(params, new SynServiceFunctions.IGetApplications() {
                @Override
                public void callback(SynArrayResponse response, Exception exception) {
                    if (exception == null && response != null && response.success && !response.items.isEmpty()) {
                        loadApplication((SynApplicationResponse) response.items.get(0));
                    } else {
                        showError(exception, response);
                    }
                }
            });
        }
    }

    private void loadApplication(SynApplicationResponse application) {
        SynApplication.application = application;
        // The preferences are switched to this application's key before storedMobinaute runs, and
        // the application is saved so that it can be found by its key later.
        SynApplication.setApplicationPreferences(application.appSecretKey);
        store(application);
        boolean afterLogin = getIntent().hasExtra(EXTRA_AUTHENTIFICATION);
        if (!afterLogin) {
            // On a normal start the user stored for this application is read back; after a login
            // the user the login set is kept.
            SynApplication.mobinaute = storedMobinaute(application.appSecretKey);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("synAppId", application.identifiant);
        // Worked count: styles, colors, fonts, categories, connectors, payment modules and the
        // profile form make 7; the content load adds one more unless this is a start after login,
        // giving 8.
        _pendingLoads = afterLogin ? 7 : 8;
        service().getAppStyles(params, new SynServiceFunctions.IGetAppStyles() {
            @Override
            public void callback(SynArrayResponse response, Exception exception) {
                if (loaded(exception, response)) SynApplication.styles = response;
            }
        });
        service().getAppColors(params, new SynServiceFunctions.IGetAppColors() {
            @Override
            public void callback(SynArrayResponse response, Exception exception) {
                if (loaded(exception, response)) SynApplication.colors = response;
            }
        });
        service().getAppFonts(params, new SynServiceFunctions.IGetAppFonts() {
            @Override
            public void callback(SynArrayResponse response, Exception exception) {
                if (loaded(exception, response)) SynApplication.fonts = response;
            }
        });
        service().getAppCategories(params, new SynServiceFunctions.IGetAppCategories() {
            @Override
            public void callback(SynArrayResponse response, Exception exception) {
                if (loaded(exception, response)) SynApplication.categories = response;
            }
        });
        service().getConnectors(params, new SynServiceFunctions.IGetConnectors() {
            @Override
            public void callback(SynArrayResponse response, Exception exception) {
                if (loaded(exception, response)) SynApplication.connectors = response;
            }
        });
        service().getPaymentModules(params, new SynServiceFunctions.IGetConnectors() {
            @Override
            public void callback(SynArrayResponse response, Exception exception) {
                if (loaded(exception, response)) SynApplication.paymentModules = response;
            }
        });
        service().getProfilForm(params, new SynServiceFunctions.IGetProfilForm() {
            @Override
            public void callback(SynFormResponse response, Exception exception) {
                // an application may have no profile form
                SynApplication.profilForm = exception == null && response != null && response.success ? response : null;
                if (!_failed) countDown();
            }
        });
        if (!afterLogin) {
            // An empty string goes out as the user id when nobody is stored.
            String mobinauteId = SynApplication.mobinaute != null ? String.valueOf(SynApplication.mobinaute.identifiant) : "";
            WebServiceMethods.getContentApplication(this, String.valueOf(application.identifiant), String.valueOf(SynApplication.deviceId), mobinauteId,
                    new Callback<ResultModel<ArrayList<SynContentResponse>>>() {
                        @Override
                        public void onResponse(Call<ResultModel<ArrayList<SynContentResponse>>> call, Response<ResultModel<ArrayList<SynContentResponse>>> response) {
                            ResultModel<ArrayList<SynContentResponse>> body = response.body();
                            if (body != null && body.success && body.result != null) {
                                // The content is wrapped in the same SynArrayResponse type as the
                                // other lists and stored before it is counted, so start sees it.
                                SynArrayResponse<SynContentResponse> content = new SynArrayResponse<>(SynContentResponse.class);
                                content.success = true;
                                content.items.addAll(body.result);
                                SynApplication.content = content;
                                loaded(null, content);
                            } else {
                                // A SynResponse whose success is left unset carries the body's
                                // error, so loaded treats it as a failure and shows that error.
                                SynResponse failure = new SynResponse();
                                if (body != null) failure.error = body.error;
                                loaded(null, failure);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultModel<ArrayList<SynContentResponse>>> call, Throwable t) {
                            // loaded takes an Exception, so any other Throwable is wrapped in one.
                            loaded(t instanceof Exception ? (Exception) t : new Exception(t), null);
                        }
                    });
        }
    }

    /** Saves the application for the app selector, or updates the stored one of the same key. */
    private static void store(SynApplicationResponse application) {
        try {
            // Reusing the stored row's id makes save() update that row rather than add a second
            // one with the same key.
            List<SynApplicationResponse> stored = SynApplicationResponse.find(SynApplicationResponse.class, "APP_SECRET_KEY = ?", application.appSecretKey);
            if (!stored.isEmpty()) application.setId(stored.get(0).getId());
            application.save();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + " || " + e.getCause());
        }
    }

    /** The user stored for this application, or null when none is. */
    private static SynMobinauteResponse storedMobinaute(String appSecretKey) {
        SynMobinauteResponse mobinaute = new SynMobinauteResponse();
        try {
            // getMobinaute fills this object from storage; if that fails, the start goes on as if
            // no user were stored.
            mobinaute.getMobinaute(appSecretKey);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + " || " + e.getCause());
            return null;
        }
        // An identifiant of zero or less means nothing was stored.
        return mobinaute.identifiant > 0 ? mobinaute : null;
    }

    /** Counts one finished load; the first failure shows the error and stops the start. */
    private boolean loaded(Exception exception, SynResponse response) {
        // After the first failure every later result is dropped uncounted, so _pendingLoads never
        // reaches zero and start never runs.
        if (_failed) return false;
        if (exception != null || response == null || !response.success) {
            _failed = true;
            showError(exception, response);
            return false;
        }
        countDown();
        return true;
    }

    private void countDown() {
        // loaded returns before its caller stores the response, so start cannot run here; posting
        // it to the decor view runs it on a later turn of the main loop, after that store.
        if (--_pendingLoads == 0) {
            // the last load is applied by the caller first
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    private void start() {
        SynApplication app = SynApplication.getApplication();
        SynApplicationResponse application = SynApplication.application;
        // SynApplication.content must be present by now, either loaded above or brought by a
        // login.
        SynApplication.hasModuleFavorite = contentHasFavoriteSystemEnabled(SynApplication.content.items);
        // a signed-in user's profile form, with the user's answers, comes with the content
        for (Object item : SynApplication.content.items) {
            if (((SynContentResponse) item).profilForm != null) SynApplication.profilForm = ((SynContentResponse) item).profilForm;
        }
        // The application's keys configure the app-wide tracking and background modules before any
        // screen opens.
        app.initFlurry(application.keyFlurryAndroid);
        app.initGoogleAnalytics(application.keyGaAndroid);
        app.initBackgroundModules();

        // A newer version of the app is proposed (or forced) before the first screen opens.
        SynCheckVersion.getInstance().hasNewVersion(this, new SynCheckVersion.ICheckNewVersion() {
            @Override
            public void callback(boolean updating) {
                // While an update is under way, no screen is opened and this activity stays on its
                // spinner.
                if (!updating) openFirstScreen();
            }
        });
    }

    private void openFirstScreen() {
        // Example: identificationStart true with no stored user opens LoginActivity; with a stored
        // user, or with identificationStart false, the menu opens.
        Class<?> next = SynApplication.application.identificationStart && SynApplication.mobinaute == null
                ? LoginActivity.class : NavigationDrawerActivity.class;
        startActivity(new Intent(this, next));
        // Finishing this activity keeps Back on the next screen from returning to the spinner.
        finish();
    }

    /**
     * The spinner screen stays open after an error, since start is not reached.
     */
    private void showError(Exception exception, SynResponse response) {
        if (exception != null) Log.e(TAG, exception.getMessage() + " || " + exception.getCause());
        Tools.displayErrorWSMessage(this, service(), exception, response, null);
    }

    /**
     * The screen is only a progress bar, so the action-bar hooks that AbstractActivity requires
     * are left empty.
     */
    @Override
    public void updateActionBar() {
    }

    @Override
    public void showMenuButton() {
    }

    @Override
    public void showBackButton() {
    }

    @Override
    public void showCloseButton() {
    }

    @Override
    public void setActionBarTitle(String title) {
    }

    @Override
    public void setActionBarFavoriteState(SynContentResponse item) {
    }

    @Override
    public void setActionBarLogout(boolean isVisible) {
    }

    @Override
    public void disableMenuAction() {
    }

    @Override
    public void enableMenuAction() {
    }
}
