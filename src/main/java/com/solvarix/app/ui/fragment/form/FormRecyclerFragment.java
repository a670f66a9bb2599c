/*
 * Shows one form as pages of inputs split at "break_page" inputs, through a RecyclerView whose
 * adapter is given this fragment and writes answers into its public maps. Script outputs are
 * recomputed from those maps by scanJSScripts. Sending is a chain of callbacks:
 * callbackSendResponse checks every page, uploads one local picture or signature per pass and
 * calls itself again until none is left, then sendResponses either buys a store subscription,
 * opens a web payment page, or goes straight to sendAnswers. sendAnswers posts the answers, or
 * registers a user from the profile form. Drafts are saved on pause only after an edit and deleted
 * on a successful send.
 */
package com.solvarix.app.ui.fragment.form;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.libraries.inappbilling.InAppBillingManager;
import com.solvarix.app.services.SynBooleanResponse;
import com.solvarix.app.services.SynIntegerResponse;
import com.solvarix.app.services.SynServiceFunctions;
import com.solvarix.app.services.SynStringResponse;
import com.solvarix.app.services.SynUploadRequest;
import com.solvarix.app.services.SynUploadResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynFormDraft;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.services.object.SynMobinauteResponse;
import com.solvarix.app.services.object.SynPaymentMethodResponse;
import com.solvarix.app.services.object.SynProductResponse;
import com.solvarix.app.ui.activity.LoadingActivity;
import com.solvarix.app.ui.activity.PhotoViewerActivity;
import com.solvarix.app.ui.fragment.WebBrowserFragment;
import com.solvarix.app.ui.fragment.form.adapter.FormRecyclerAdapter;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * A form, page by page (its "break_page" inputs end the pages): the rows write their answers into the fields below;
 * script outputs are computed from the script inputs; sending checks the inputs, uploads the pictures and signatures,
 * then sends the answers (setResponseProfilForm for the profile form, else setResponseDynamicForm), or registers a new
 * user from the profile form when nobody is signed in. A form left unsent is kept as a draft until it is sent.
 */
public class FormRecyclerFragment extends AbstractFragment {
    public static final String TAG = FormRecyclerFragment.class.getSimpleName();
    public static final String ARG_IS_PROFIL_FORM = "isProfilForm";
    /**
     * Request codes that onActivityResult uses to tell the photo viewer, the camera and the
     * gallery apart.
     */
    public static final int REQUEST_GALLERY = 2, REQUEST_TAKE_PHOTO = 3, REQUEST_IMPORT_PHOTO = 4;

    /** Set by any edit in any form: the user has started filling one in. */
    public static boolean _userHasBeginToFill = false;

    /**
     * Answers keyed by input identifiant. Script outputs are written here too; everything in it
     * goes into drafts and is sent as strings.
     */
    public HashMap<Integer, Object> responses = new HashMap<>();
    public boolean formIsDisabled = false;
    /**
     * Script variable name to the identifiant of the input whose answer is bound to that name in
     * scanJSScripts.
     */
    public Map<String, Integer> JSInputs = new HashMap<>();
    /**
     * Row position on the current page to the output input shown there; the key is passed to
     * notifyItemChanged.
     */
    public Map<Integer, SynFormInputsResponse> JSOutputs = new HashMap<>();
    /**
     * Picture input identifiant to its list of local file paths; uploads replace each path with
     * the server's URL.
     */
    public Map<Integer, ArrayList> _multiPicture = new HashMap<>();
    /**
     * Signature input identifiant to a local file path, or to its URL once uploaded.
     */
    public HashMap<Integer, String> _multiSignature = new HashMap<>();
    /** The page shown, zero-based. */
    public int _pageFormBreak = 0;
    public FormRecyclerAdapter _adapter;
    public SynProductResponse productSelected;
    /**
     * -1 while no product is chosen; the id and quantity are sent with the answers and with the
     * web payment request.
     */
    public int productSelectedId = -1;
    public int productQteSelected = 0;
    public SynPaymentMethodResponse _currentPaymentMethod;
    public boolean _isInApp = false;
    public boolean hasProductPurchase = false;

    private boolean _isProfilForm;
    /**
     * Each page ends with its "break_page" input, if it has one.
     */
    private final List<ArrayList<SynFormInputsResponse>> _pages = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so showPage refills it in place instead of
     * replacing it.
     */
    private final ArrayList<SynFormInputsResponse> _pageInputs = new ArrayList<>();
    /**
     * The camera's target file and the input it belongs to, kept until the camera result arrives.
     */
    private File _photoFile;
    private int _photoInputId;

    public static FormRecyclerFragment newInstance(SynFormResponse form, String formTitle, boolean isProfilForm) {
        FormRecyclerFragment fragment = new FormRecyclerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FORM, form);
        args.putString(ARG_TITLE, formTitle);
        args.putBoolean(ARG_IS_PROFIL_FORM, isProfilForm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments mean this is not the profile form; with no form at all, sending does
        // nothing.
        _isProfilForm = getArguments() != null && getArguments().getBoolean(ARG_IS_PROFIL_FORM);
        formIsDisabled = form == null;
        // Example: inputs A, break, B give the pages [A, break] and [B]. A form ending with a
        // break adds no empty page after it, and a form with no inputs gets one empty page, so
        // _pages.get(0) always exists.
        ArrayList<SynFormInputsResponse> page = new ArrayList<>();
        if (form != null && form.inputsForm != null) {
            for (SynFormInputsResponse input : form.inputsForm) {
                page.add(input);
                if ("break_page".equals(input.type)) {
                    _pages.add(page);
                    page = new ArrayList<>();
                }
            }
        }
        if (!page.isEmpty() || _pages.isEmpty()) _pages.add(page);
        _pageInputs.addAll(_pages.get(0));
        // The static flag is cleared for the new form before the draft is restored, so a restored
        // but unchanged draft is not saved again on pause.
        _userHasBeginToFill = false;
        // The draft is restored before the view is built, so the adapter shows the restored
        // answers.
        restoreDraft();
        initInAppBilling();
    }

    /** A form that sells store subscriptions ("inapp_period" products) gets the store's billing manager. */
    private void initInAppBilling() {
        ArrayList<String> subscriptions = new ArrayList<>();
        if (form != null && form.inputsForm != null) {
            for (SynFormInputsResponse input : form.inputsForm) {
                for (SynProductResponse product : input.products) {
                    // Only products of type "inapp_period" that have a store identifier are
                    // collected, across every input of the form.
                    if ("inapp_period".equalsIgnoreCase(product.type) && product.storeIdentifier != null) subscriptions.add(product.storeIdentifier);
                }
            }
        }
        _isInApp = !subscriptions.isEmpty();
        if (!_isInApp) return;
        // The manager is kept in SynApplication, where sendResponses and restoreInAppPurchases
        // find it; purchases made through it report to their own callback in sendResponses, so
        // this one ignores them.
        InAppBillingManager manager = new InAppBillingManager(getActivity(), null, subscriptions, new InAppBillingManager.IInstanciateBillingProcessor() {
            @Override
            public void callbackInitialization(boolean isInitialized) {
                Log.d(TAG, "billing initialized: " + isInitialized);
            }

            @Override
            public void callbackPurchase(String productId, String purchaseData, boolean hasError, int errorCode) {
            }
        });
        manager.instanciateBillingProcessor();
        SynApplication.setInAppBillingManager(manager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // a signed-in user's own account offers the logout
        setActionBarLogout(_isProfilForm && SynApplication.mobinaute != null);
    }

    @Override
    public void onPause() {
        super.onPause();
        setActionBarLogout(false);
        // A draft is written only after an edit, and only when there is a form to key it by.
        if (_userHasBeginToFill && form != null) saveDraft();
    }

    private List<SynFormDraft> drafts() {
        return SynFormDraft.find(SynFormDraft.class, "FORM_ID = ?", String.valueOf(form.identifiant));
    }

    /** The answers, signatures and pictures of this form, kept as JSON until it is sent. */
    private void saveDraft() {
        // Deleting first keeps at most one draft per form.
        SynFormDraft.deleteAll(SynFormDraft.class, "FORM_ID = ?", String.valueOf(form.identifiant));
        SynFormDraft draft = new SynFormDraft();
        draft.formId = form.identifiant;
        draft.jsonResponses = new Gson().toJson(responses);
        draft.jsonSignatures = new Gson().toJson(_multiSignature);
        draft.jsonPictures = new Gson().toJson(_multiPicture);
        draft.save();
    }

    private void restoreDraft() {
        if (form == null) return;
        List<SynFormDraft> drafts = drafts();
        if (drafts.isEmpty()) return;
        SynFormDraft draft = drafts.get(0);
        Gson gson = new Gson();
        // The pictures are read back as lists of strings, the same shape addPicture and the photo
        // viewer use.
        HashMap<Integer, Object> savedResponses = gson.fromJson(draft.jsonResponses, new TypeToken<HashMap<Integer, Object>>() {}.getType());
        HashMap<Integer, String> savedSignatures = gson.fromJson(draft.jsonSignatures, new TypeToken<HashMap<Integer, String>>() {}.getType());
        HashMap<Integer, ArrayList> savedPictures = gson.fromJson(draft.jsonPictures, new TypeToken<HashMap<Integer, ArrayList<String>>>() {}.getType());
        if (savedResponses != null) {
            for (Map.Entry<Integer, Object> answer : savedResponses.entrySet()) {
                Object value = answer.getValue();
                // Gson reads every number back as a Double: the whole ones were given as integers
                if (value instanceof Double && (Double) value % 1 == 0) value = ((Double) value).intValue();
                responses.put(answer.getKey(), value);
            }
        }
        // Restored entries overwrite any of the same identifiant.
        if (savedSignatures != null) _multiSignature.putAll(savedSignatures);
        if (savedPictures != null) _multiPicture.putAll(savedPictures);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.fragment_form, container, false);
        RecyclerView recyclerView = (RecyclerView) _rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives this fragment, through which its rows write answers and register
        // their script inputs and outputs.
        _adapter = new FormRecyclerAdapter(getContext(), _pageInputs, form, this);
        recyclerView.setAdapter(_adapter);
        try {
            setRootViewStyle(_rootView);
        } catch (Exception e) {
            // the screen keeps its default style
        }
        return _rootView;
    }

    /** The number of pages. */
    public int getCurrentPage() {
        return _pages.size();
    }

    /**
     * showPage ignores out-of-range pages, so Previous on the first page and Next on the last do
     * nothing.
     */
    public void onFirstClicked() { showPage(0); }
    public void onPreviousClicked() { showPage(_pageFormBreak - 1); }
    public void onNextClicked() { showPage(_pageFormBreak + 1); }
    public void onLastClicked() { showPage(_pages.size() - 1); }

    private void showPage(int page) {
        if (page < 0 || page >= _pages.size()) return;
        _pageFormBreak = page;
        _pageInputs.clear();
        _pageInputs.addAll(_pages.get(page));
        // The output map is keyed by row positions on the page being left, so it is emptied before
        // the new page is shown.
        JSOutputs.clear();
        _adapter.notifyDataSetChanged();
    }

    /**
     * Each output row's script (jsOutput) is evaluated with the inputs' variables (jsInput names bound to their
     * answers, numbers as numbers) and every input's constants (jsConstant) defined; the result becomes its answer.
     */
    public void scanJSScripts() {
        // Without outputs on the page, no script context is created at all.
        if (JSOutputs.isEmpty()) return;
        Context js = Context.enter();
        try {
            // Optimization level -1 makes the Rhino library interpret scripts instead of compiling
            // them into Java classes, which it cannot load at run time on Android.
            js.setOptimizationLevel(-1);
            Scriptable scope = js.initStandardObjects();
            if (form != null && form.inputsForm != null) {
                for (SynFormInputsResponse input : form.inputsForm) {
                    // The constants of every input on every page are defined before any variable,
                    // so both variables and outputs can use them.
                    if (Tools.stringNotEmpty(input.jsConstant)) js.evaluateString(scope, input.jsConstant, "jsConstant", 1, null);
                }
            }
            for (Map.Entry<String, Integer> variable : JSInputs.entrySet()) {
                Object value = responses.get(variable.getValue());
                Object jsValue = value;
                if (value != null) {
                    try {
                        // Example: "3,5" becomes the number 3.5 and "abc" stays a string; an
                        // unanswered input is bound as null.
                        jsValue = Double.parseDouble(value.toString().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        jsValue = value.toString();
                    }
                }
                scope.put(variable.getKey().trim(), scope, jsValue);
            }
            for (Map.Entry<Integer, SynFormInputsResponse> output : JSOutputs.entrySet()) {
                String result;
                try {
                    Object value = js.evaluateString(scope, output.getValue().jsOutput, "jsOutput", 1, null);
                    // Example: a result of 7.0 is written as "7", while 2.5 and infinities go
                    // through Context.toString.
                    result = value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())
                            && !Double.isInfinite(((Number) value).doubleValue())
                            ? String.valueOf(((Number) value).longValue()) : Context.toString(value);
                } catch (Exception e) {
                    // A script that fails leaves an empty answer.
                    result = "";
                }
                // Only an answer that changed is stored and its row refreshed.
                if (!result.equals(responses.get(output.getValue().identifiant))) {
                    responses.put(output.getValue().identifiant, result);
                    _adapter.notifyItemChanged(output.getKey());
                }
            }
        } finally {
            Context.exit();
        }
    }

    /** Uploads the local pictures and signatures first (their answers become the server's URLs), then sends. */
    public void callbackSendResponse() {
        // Each call uploads at most one local file and returns; the upload's callback calls this
        // method again, which checks the inputs again and finds the next one. Example: two local
        // pictures and one signature mean three uploads and four passes, the last of which sends.
        if (formIsDisabled) return;
        if (!checkInputs()) return;
        for (Map.Entry<Integer, ArrayList> pictures : _multiPicture.entrySet()) {
            ArrayList list = pictures.getValue();
            for (int i = 0; i < list.size(); i++) {
                // A path still found on disk is local; one already replaced by a URL is skipped.
                if (Tools.fileExists(String.valueOf(list.get(i)))) {
                    uploadThenSend(String.valueOf(list.get(i)), list, i);
                    return;
                }
            }
        }
        for (Map.Entry<Integer, String> signature : _multiSignature.entrySet()) {
            if (Tools.fileExists(signature.getValue())) {
                uploadThenSend(signature.getValue(), null, signature.getKey());
                return;
            }
        }
        sendResponses();
    }

    /** Shows the page and the message of the first input that breaks its rules; true when none does. */
    private boolean checkInputs() {
        // Every page is checked, not only the one shown; the form jumps to the page of the first
        // fault.
        for (int page = 0; page < _pages.size(); page++) {
            for (SynFormInputsResponse input : _pages.get(page)) {
                String fault = fault(input);
                if (fault != null) {
                    if (page != _pageFormBreak) showPage(page);
                    Tools.showAlert(getActivity(), title != null ? title : form.title, fault);
                    return false;
                }
            }
        }
        return true;
    }

    /** The input's error message (or a default one naming it) when its answer, or the server's one its row shows, breaks a rule, else null. */
    private String fault(SynFormInputsResponse input) {
        // A picture input is judged by its list, a signature by its path or URL, and any other
        // input by its answer here, or else by the value the server returned in input.response.
        Object answer = "Picture".equals(input.type) ? _multiPicture.get(input.identifiant)
                : "Signature".equals(input.type) ? _multiSignature.get(input.identifiant)
                : responses.containsKey(input.identifiant) ? responses.get(input.identifiant) : input.response.value_text;
        // A list with at least one picture counts as the non-empty text "x".
        String text = answer == null ? "" : answer instanceof List ? (((List) answer).isEmpty() ? "" : "x") : answer.toString().trim();
        boolean broken;
        if (text.isEmpty()) {
            // An empty answer fails only when mandatory is 1; an optional empty answer skips every
            // other rule.
            broken = input.mandatory == 1;
        } else {
            // String.matches requires the whole text to match the pattern, not just part of it.
            broken = (Tools.stringNotEmpty(input.expressRegul) && !text.matches(input.expressRegul))
                    || ("mail".equals(input.type) && !Patterns.EMAIL_ADDRESS.matcher(text).matches())
                    || ("URL".equals(input.type) && !Patterns.WEB_URL.matcher(text).matches())
                    || (("numeric".equals(input.type) || "integer".equals(input.type)) && outOfRange(input, text));
        }
        if (!broken) return null;
        return Tools.stringNotEmpty(input.errorMessage) ? input.errorMessage : getString(R.string.form_field_invalid, input.label);
    }

    /**
     * Text that is not a number is out of range; the bounds apply only when maxValue is above
     * minValue. Example: with min 1 and max 10, "12" fails and "3,5" passes as 3.5; with min and
     * max both 0, any number passes.
     */
    private static boolean outOfRange(SynFormInputsResponse input, String text) {
        double value;
        try {
            value = Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return true;
        }
        return input.maxValue > input.minValue && (value < input.minValue || value > input.maxValue);
    }

    /**
     * index is the position in the pictures list, or the signature's input identifiant when
     * pictures is null. The whole file is read into memory before it is uploaded.
     */
    private void uploadThenSend(String path, final ArrayList pictures, final int index) {
        SynUploadRequest request;
        try {
            request = new SynUploadRequest(Files.readAllBytes(new File(path).toPath()), new File(path).getName());
        } catch (Exception e) {
            Tools.showAlert(getActivity(), R.string.ws_error_title, R.string.ws_error_default);
            return;
        }
        progressShow();
        service().uploadMedia(request, new HashMap<String, Object>(), new SynServiceFunctions.IUploadMedia() {
            @Override
            public void callback(SynUploadResponse response, Exception exception) {
                progressDismiss();
                if (exception != null || response == null || !response.success || response.fileUrl == null) {
                    Tools.displayErrorWSMessage(getActivity(), service(), exception, response, null);
                    return;
                }
                // Replacing the path with the URL is what makes the next pass skip this file.
                if (pictures != null) pictures.set(index, response.fileUrl);
                else _multiSignature.put(index, response.fileUrl);
                callbackSendResponse();
            }
        });
    }

    /** A store subscription is bought first; the answers are sent once the store confirms it. */
    private void sendResponses() {
        // One of three ways is taken: a store subscription, the PAYPAL_ID payment method through a
        // web page, or sending at once. The first two send only after the purchase succeeded.
        final InAppBillingManager manager = SynApplication.getInAppBillingManager();
        if (productSelected != null && "inapp_period".equalsIgnoreCase(productSelected.type) && manager != null) {
            manager.subscribeInAppProduct("inapp_period", productSelected, new InAppBillingManager.IInstanciateBillingProcessor() {
                @Override
                public void callbackInitialization(boolean isInitialized) {
                }

                @Override
                public void callbackPurchase(String productId, String purchaseData, boolean hasError, int errorCode) {
                    if (hasError) {
                        SynApplication.purchaseError = true;
                        Tools.showAlert(getActivity(), R.string.error_product_cancel_signup_title, R.string.error_product_cancel_signup);
                    } else {
                        sendAnswers(purchaseData);
                    }
                }
            });
            return;
        }
        if (productSelected != null && _currentPaymentMethod != null && _currentPaymentMethod.identifiant == SynPaymentMethodResponse.PAYPAL_ID) {
            payOnTheWeb();
            return;
        }
        sendAnswers(null);
    }

    /** A product paid through the web payment module: its payment page opens, and the answers go once it succeeded. */
    private void payOnTheWeb() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("synAppId", SynApplication.application.identifiant);
        // 0 stands for no signed-in user here and in sendAnswers.
        params.put("mobinauteId", SynApplication.mobinaute != null ? SynApplication.mobinaute.identifiant : 0);
        params.put("productId", productSelectedId);
        params.put("quantity", productQteSelected);
        progressShow();
        service().getPaypalPurchase(params, new SynServiceFunctions.IGetPaypalPurchase() {
            @Override
            public void callback(SynStringResponse response, Exception exception) {
                progressDismiss();
                if (getActivity() == null) return;
                if (exception != null || response == null || !response.success || !Tools.isUrlString(response.result)) {
                    Tools.displayErrorWSMessage(getActivity(), service(), exception, response, null);
                    return;
                }
                SynContentResponse page = new SynContentResponse();
                page.webUrl = response.result;
                page.title = productSelected.label;
                // The web page's callback reports "OK" on success; any other result counts as a
                // cancelled purchase.
                _listener.openWebSite(page, "productId=" + productSelectedId + "&quantity=" + productQteSelected, true,
                        new WebBrowserFragment.IWebBrowserResponse() {
                            @Override
                            public void callback(String result) {
                                if ("OK".equals(result)) {
                                    sendAnswers(null);
                                } else {
                                    SynApplication.purchaseError = true;
                                    Tools.showAlert(getActivity(), R.string.error_product_cancel_signup_title, R.string.error_product_cancel_signup);
                                }
                            }
                        });
            }
        });
    }

    private void sendAnswers(String purchaseData) {
        // Each answer becomes a string through String.valueOf. Pictures and signatures are added
        // after the answers and replace entries of the same identifiant; pictures are joined with
        // ";", so [u1, u2] becomes "u1;u2".
        HashMap<String, Object> answers = new LinkedHashMap<>();
        for (Map.Entry<Integer, Object> answer : responses.entrySet()) {
            answers.put(String.valueOf(answer.getKey()), String.valueOf(answer.getValue()));
        }
        for (Map.Entry<Integer, ArrayList> pictures : _multiPicture.entrySet()) {
            StringBuilder urls = new StringBuilder();
            for (Object url : pictures.getValue()) urls.append(urls.length() > 0 ? ";" : "").append(url);
            answers.put(String.valueOf(pictures.getKey()), urls.toString());
        }
        for (Map.Entry<Integer, String> signature : _multiSignature.entrySet()) {
            answers.put(String.valueOf(signature.getKey()), signature.getValue());
        }
        // The profile form without a signed-in user creates an account instead of posting answers.
        if (_isProfilForm && SynApplication.mobinaute == null) {
            register(answers);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("formId", form.identifiant);
        params.put("synAppId", SynApplication.application.identifiant);
        params.put("mobinauteId", SynApplication.mobinaute != null ? SynApplication.mobinaute.identifiant : 0);
        params.put("deviceId", SynApplication.deviceId);
        params.put("responses", answers);
        if (productSelected != null) {
            params.put("productId", productSelectedId);
            params.put("productQuantity", productQteSelected);
            // 0 is sent as the payment method when none was chosen.
            params.put("paymentMethodId", _currentPaymentMethod != null ? _currentPaymentMethod.identifiant : 0);
            if (purchaseData != null) params.put("purchaseData", purchaseData);
        }
        progressShow();
        // The trailing _isProfilForm flag tells the service which kind of form is answered.
        service().setResponse(params, new SynServiceFunctions.ISetResponse() {
            @Override
            public void callback(SynBooleanResponse response, Exception exception) {
                progressDismiss();
                if (getActivity() == null) return;
                if (exception != null || response == null || !response.success) {
                    Tools.displayErrorWSMessage(getActivity(), service(), exception, response, null);
                    return;
                }
                // The flag and the stored draft are cleared so that the next pause saves nothing;
                // a form with uniqueField 1 is marked as already answered.
                _userHasBeginToFill = false;
                SynFormDraft.deleteAll(SynFormDraft.class, "FORM_ID = ?", String.valueOf(form.identifiant));
                form.isAlreadyAnswered = form.uniqueField == 1;
                String message = Tools.stringNotEmpty(form.validationText) ? form.validationText : getString(R.string.form_confirm);
                Tools.showAlert(getActivity(), title != null ? title : form.title, message, new Tools.IAlertCallback() {
                    @Override
                    public void response(boolean cancelClick, boolean okClick) {
                        // a form opened on top of another screen goes back to it; at the root it stays
                        if (getActivity() != null && !((AbstractActivity) getActivity()).rootFragmentDisplayed()) getActivity().onBackPressed();
                    }
                });
            }
        }, _isProfilForm);
    }

    /**
     * A new user from the profile form: its e-mail (also the login) and password inputs, its first two text inputs
     * as first and last name. Once registered, the user is stored and the application reloads for them.
     */
    private void register(HashMap<String, Object> answers) {
        // Answers are taken in form order: the "mail" answer is also the login, and the first and
        // second "text" answers become the first and last names. Without a "mail" input, the login
        // stays null.
        final HashMap<String, Object> params = new HashMap<>();
        List<String> names = new ArrayList<>();
        for (SynFormInputsResponse input : form.inputsForm) {
            Object answer = answers.get(String.valueOf(input.identifiant));
            if (answer == null) continue;
            if ("mail".equals(input.type)) params.put("email", answer);
            else if ("pass".equals(input.type)) params.put("password", answer);
            else if ("text".equals(input.type)) names.add(answer.toString());
        }
        params.put("login", params.get("email"));
        if (names.size() > 0) params.put("firstname", names.get(0));
        if (names.size() > 1) params.put("lastname", names.get(1));
        params.put("appId", SynApplication.application.identifiant);
        params.put("responses", answers);
        progressShow();
        service().registerMobinaute(params, new SynServiceFunctions.IRegisterMobinaute() {
            @Override
            public void callback(SynIntegerResponse response, Exception exception, HashMap<String, Object> sent) {
                progressDismiss();
                if (getActivity() == null) return;
                if (exception != null || response == null || !response.success || response.result <= 0) {
                    Tools.displayErrorWSMessage(getActivity(), service(), exception, response, null);
                    return;
                }
                _userHasBeginToFill = false;
                SynMobinauteResponse mobinaute = new SynMobinauteResponse();
                // The new user is set under the application's key before LoadingActivity restarts;
                // with no extras, that restart reloads the same application and reads the stored
                // user back.
                mobinaute.setMobinaute(response.result, (String) params.get("login"), (String) params.get("password"), (String) params.get("email"),
                        (String) params.get("firstname"), (String) params.get("lastname"), SynApplication.application.appSecretKey);
                SynApplication.mobinaute = mobinaute;
                startActivity(new Intent(getActivity(), LoadingActivity.class));
                getActivity().finish();
            }
        });
    }

    public void callbackTakePhoto(int inputId) {
        _photoInputId = inputId;
        // A new file in the cache directory for each shot; the FileProvider URI with the
        // write-grant flag lets the camera app write into it. The authority passed must match a
        // provider declared for this app.
        _photoFile = new File(getContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(getContext(), "com.solvarix.argens.fileprovider", _photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void callbackImportPhoto(int inputId) {
        _photoInputId = inputId;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMPORT_PHOTO);
    }

    public void openPhoto(int inputId, String photoTitle) {
        Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
        intent.putExtra("pictures", new Gson().toJson(_multiPicture.get(inputId)));
        intent.putExtra("inputId", inputId);
        intent.putExtra("from_form", true);
        intent.putExtra("title", photoTitle);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void removePhoto(int inputId) {
        _multiPicture.remove(inputId);
        responses.remove(inputId);
        _adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing and leaves the form's fill flag untouched.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_GALLERY && data != null) {
            ArrayList<String> pictures = new Gson().fromJson(data.getStringExtra("pictures"), new TypeToken<ArrayList<String>>() {}.getType());
            _multiPicture.put(data.getIntExtra("inputId", 0), pictures != null ? pictures : new ArrayList<String>());
        } else if (requestCode == REQUEST_TAKE_PHOTO && _photoFile != null && _photoFile.length() > 0) {
            addPicture(_photoFile);
        } else if (requestCode == REQUEST_IMPORT_PHOTO && data != null && data.getData() != null) {
            // Picked content is copied into the cache so that it has a file path that uploads and
            // fileExists can use.
            File file = new File(getContext().getCacheDir(), "import_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContext().getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copying stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                Tools.showAlert(getActivity(), R.string.alert_photo_title, R.string.alert_photo_msg);
                return;
            }
            addPicture(file);
        }
        // Any successful result, including edits from the photo viewer, counts as filling in the
        // form.
        _userHasBeginToFill = true;
        _adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void addPicture(File file) {
        // The file is decoded only to check that it is an image; the bitmap itself is not kept.
        Bitmap check = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (check == null) {
            Tools.showAlert(getActivity(), R.string.alert_photo_title, R.string.alert_photo_msg);
            return;
        }
        if (!_multiPicture.containsKey(_photoInputId)) _multiPicture.put(_photoInputId, new ArrayList<String>());
        _multiPicture.get(_photoInputId).add(file.getAbsolutePath());
    }

    /** Reloads the subscriptions the store says are owned, and tells whether the selected one is among them. */
    public void restoreInAppPurchases() {
        InAppBillingManager manager = SynApplication.getInAppBillingManager();
        if (manager != null && manager.isBillingProcessorInitialized()) {
            manager.setSubscriptionsInAppPayloadHashMap();
            // Ownership is looked up by the selected product's store identifier; with no product
            // selected, it is reported as not owned.
            boolean owned = productSelected != null && manager._subscriptionsInAppPayloadHashMap.containsKey(productSelected.storeIdentifier);
            Tools.showAlert(getActivity(), getString(R.string.choose_product), getString(owned ? R.string.subscription_restored : R.string.subscription_not_owned));
        }
    }

    public void displaySimpleCrouton(String message, Style style, ViewGroup viewGroup) {
        // Without a target view group, the message is shown over this fragment's root view.
        Crouton.makeText(getActivity(), message, style, viewGroup != null ? viewGroup : (ViewGroup) _rootView).show();
    }

    @Override
    public void refreshOnDetach() {
    }
}
