/*
 * Builds the login screen from SynApplication.application: the forgotten-password link and the
 * register button appear only when the application enables them. A login click checks the fields,
 * calls the activity's getAuth, and on success records each returned user with the typed
 * credentials before passing the content to the hosting activity through IGetLogin. The
 * forgotten-password request goes directly to the service with the typed login. Both asynchronous
 * answers are dropped if the fragment has lost its activity meanwhile.
 */
package com.solvarix.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.SynArrayResponse;
import com.solvarix.app.services.SynBooleanResponse;
import com.solvarix.app.services.SynServiceFunctions;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynContentResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The login screen: login and password, checked by the web service (getAuth). A good login stores the user for the
 * application and hands the user's content to the activity (IGetLogin). As the application allows, it also opens the
 * profile form for a registration and asks the service for a forgotten password.
 */
public class LoginFragment extends AbstractFragment {
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * The hosting activity must implement this: login casts getActivity() to it once the
     * authentication succeeds.
     */
    public interface IGetLogin {
        void response(SynArrayResponse content);
    }

    private EditText _etLogin, _etPassword;

    public static LoginFragment newInstance(Context context) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        // The title shown for this fragment is the login button's own text.
        args.putString(ARG_TITLE, context.getString(R.string.login_button));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.fragment_login, container, false);
        _etLogin = (EditText) _rootView.findViewById(R.id.etLogin);
        _etPassword = (EditText) _rootView.findViewById(R.id.etPassword);
        Button login = (Button) _rootView.findViewById(R.id.btLogin);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // SynApplication.application must already be loaded, as LoadingActivity does before any
        // screen opens; its flags decide which optional controls appear.
        final SynApplicationResponse application = SynApplication.application;
        if (application.isForgetPassword) {
            View forgetPassword = _rootView.findViewById(R.id.tvForgetPassword);
            forgetPassword.setVisibility(View.VISIBLE);
            forgetPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPassword();
                }
            });
        }
        if (application.registerForm) {
            Button register = (Button) _rootView.findViewById(R.id.btRegister);
            register.setVisibility(View.VISIBLE);
            register.setText(application.registerLabel);
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registration reuses the application's profile form, titled with
                    // registerLabel.
                    _listener.openForm(SynApplication.profilForm, application.registerLabel, false, true, true);
                }
            });
        }
        try {
            setRootViewStyle(_rootView);
        } catch (Exception e) {
            // the screen keeps its default style
        }
        return _rootView;
    }

    private void login() {
        // Only the login is trimmed; the password is sent exactly as typed, spaces included.
        final String login = _etLogin.getText().toString().trim();
        final String password = _etPassword.getText().toString();
        // A login of only spaces counts as empty, so nothing is sent and an alert names the
        // missing fields.
        if (login.isEmpty() || password.isEmpty()) {
            Tools.showAlert(getActivity(), getString(R.string.login_button), getString(R.string.login_empty_fields));
            return;
        }
        progressShow();
        _listener.getAuth(String.valueOf(SynApplication.application.identifiant), login, password,
                String.valueOf(SynApplication.deviceId), new AbstractActivity.IGetAuth() {
                    @Override
                    public void response(boolean result, ArrayList<SynContentResponse> items, String error) {
                        progressDismiss();
                        // The answer can arrive after the fragment has left its activity; nothing
                        // is shown then.
                        if (getActivity() == null) return;
                        if (!result) {
                            Tools.showAlert(getActivity(), getString(R.string.login_button),
                                    Tools.stringNotEmpty(error) ? error : getString(R.string.ws_error_default));
                            return;
                        }
                        SynArrayResponse<SynContentResponse> content = new SynArrayResponse<>(SynContentResponse.class);
                        content.success = true;
                        content.items.addAll(items);
                        // Each content item that carries a user has that user recorded with the
                        // typed login and password under the application's key; the content then
                        // goes to the activity through IGetLogin.
                        for (SynContentResponse item : items) {
                            if (item.mobinaute != null) {
                                item.mobinaute.setMobinaute(item.mobinaute.identifiant, login, password, item.mobinaute.email,
                                        item.mobinaute.firstname, item.mobinaute.lastname, SynApplication.application.appSecretKey);
                            }
                        }
                        ((IGetLogin) getActivity()).response(content);
                    }
                });
    }

    /** Sends the login typed in to the service, which mails the user a new password; shows its answer. */
    private void forgetPassword() {
        HashMap<String, Object> params = new HashMap<>();
        // The typed login is sent as it is, even when empty; the service decides whether it is
        // known.
        params.put("login", _etLogin.getText().toString().trim());
        params.put("appId", SynApplication.application.identifiant);
        progressShow();
        service().forgetPassword(params, new SynServiceFunctions.IForgetPassword() {
            @Override
            public void callback(SynBooleanResponse response, Exception exception) {
                progressDismiss();
                if (getActivity() == null) return;
                if (exception != null || response == null || !response.success) {
                    Tools.displayErrorWSMessage(getActivity(), service(), exception, response, null);
                    return;
                }
                Tools.showAlert(getActivity(), getString(R.string.forget_password), getString(R.string.forget_password_sent));
            }
        });
    }

    @Override
    public void refreshOnDetach() {
    }
}
