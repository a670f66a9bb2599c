/*
 * Static helpers used across the screens. Image loads and file downloads share a pool of four
 * background threads and answer on the main thread through one Handler, and loaded images can be
 * kept in an LRU cache keyed by URL. The alert overloads all funnel into one builder, which falls
 * back to a toast when there is no activity. Preferences go either to a SecurePreferences store,
 * where each value is encrypted with Encryption under a key from the package name and the device's
 * ANDROID_ID and filed under the SHA-256 hex of its name, or to a plain store with Base64 values.
 */
package com.solvarix.app.libraries;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.media.ExifInterface;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.securepreferences.SecurePreferences;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.services.SynResponse;
import com.solvarix.app.services.SynService;
import com.solvarix.app.services.object.SynApplicationResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Static helpers shared by the screens: alerts and messages, images and files, strings and URLs, units, device state
 * and the preference stores that keep the signed-in user.
 */
public class Tools {
    public static final String TAG = Tools.class.getSimpleName();

    private static final String SHARED_PREFERENCES_NAME = "solvarix_preferences";
    /**
     * Group 1 captures the 11 id characters that follow youtu.be/, or youtube.com/ followed by
     * watch?...v=, embed/, v/ or shorts/; the optional part before v= lets v come after other
     * query parameters, as in watch?t=5&v= followed by the id.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/))([A-Za-z0-9_-]{11})");

    /**
     * These four threads are shared by loadImageAsync and downloadFile, so at most four fetches
     * run at once and the others queue.
     */
    private static final ExecutorService _executor = Executors.newFixedThreadPool(4);
    /**
     * Results are posted here because views and callbacks must be handled on the main thread.
     */
    private static final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is in bytes, since sizeOf returns each bitmap's byte count: a 1000x1000 ARGB_8888
     * bitmap counts 4,000,000 bytes, so two fit in 8,388,608 and a third evicts the least recently
     * used.
     */
    private static final LruCache<String, Bitmap> _images = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** How an image fills its view. */
    public enum ImageState { CenterCrop, Circular, FitCenter }

    /** cancelClick: the second (negative or neutral) button; okClick: the positive button. */
    public interface IAlertCallback {
        void response(boolean cancelClick, boolean okClick);
    }

    /** path: the local file, or null with error set. */
    public interface IDownloadFile {
        void response(String path, String error);
    }

    // ---------------------------------------------------------------------------------------------
    //    Alerts and messages
    // ---------------------------------------------------------------------------------------------
    public static void showAlert(Context context, int titleId, int messageId) {
        showAlert(context, context.getString(titleId), context.getString(messageId));
    }

    public static void showAlert(Context context, String title, String message) {
        showAlert(context, title, message, null);
    }

    /**
     * This dialog has a single OK button, so only the okClick answer can reach the callback.
     */
    public static void showAlert(Context context, String title, String message, IAlertCallback callback) {
        showAlert(context, title, message, context.getString(R.string.button_ok), null, false, callback);
    }

    public static void showAlert(Context context, int titleId, int messageId, int positiveId, int negativeId, boolean twoChoices, IAlertCallback callback) {
        showAlert(context, context.getString(titleId), context.getString(messageId), context.getString(positiveId),
                context.getString(negativeId), twoChoices, callback);
    }

    /**
     * With twoChoices the second label is a negative button, otherwise a neutral one. Without an activity to
     * show a dialog in (an application context), the message is shown as a toast.
     */
    public static void showAlert(Context context, String title, String message, String positive, String negative,
                                 boolean twoChoices, final IAlertCallback callback) {
        // The toast joins title and message with " : " because a toast has no title.
        if (!(context instanceof Activity)) {
            Toast.makeText(context, title + " : " + message, Toast.LENGTH_LONG).show();
            return;
        }
        // An activity that is finishing cannot host a dialog, so nothing is shown and the callback
        // is not called.
        if (((Activity) context).isFinishing()) {
            return;
        }
        // Since the dialog cannot be cancelled, the back key and outside taps do not close it, and
        // the callback only hears button presses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.response(false, true);
                    }
                });
        // A null second label gives a dialog with only the positive button.
        if (negative != null) {
            DialogInterface.OnClickListener second = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.response(true, false);
                }
            };
            if (twoChoices) builder.setNegativeButton(negative, second);
            else builder.setNeutralButton(negative, second);
        }
        builder.show();
    }

    public static void displayCrouton(Activity activity, int messageId, Style style, ViewGroup viewGroup) {
        Crouton.makeText(activity, activity.getString(messageId), style, viewGroup).show();
    }

    /** The server's own error text when it sent one, else the network or the default error. */
    public static void displayErrorWSMessage(Activity activity, SynService service, Exception exception, SynResponse response, IAlertCallback callback) {
        String message;
        // The server's text is used only when no exception occurred. An exception while offline
        // gives the network message, and every other case, such as an exception while connected or
        // a blank error, gives the default text.
        if (exception == null && response != null && stringNotEmpty(response.error)) {
            message = response.error;
        } else if (exception != null && !isNetworkAvailable(activity)) {
            message = activity.getString(R.string.error_network_label);
        } else {
            message = activity.getString(R.string.ws_error_default);
        }
        showAlert(activity, activity.getString(R.string.ws_error_title), message, callback);
    }

    // ---------------------------------------------------------------------------------------------
    //    Images, icons and files
    // ---------------------------------------------------------------------------------------------
    /** A relative media path is put under the application's media host; an absolute URL is kept as it is. */
    public static String buildSolvarixPathImageUrl(SynApplicationResponse application, String path) {
        if (!stringNotEmpty(path) || path.matches("(?i)^[a-z]+://.*") || application == null || !stringNotEmpty(application.hostFtpRess)) {
            return path;
        }
        // Exactly one slash joins host and path: host "h/" or "h" with path "/a.jpg" or "a.jpg"
        // all give "h/a.jpg".
        String host = application.hostFtpRess.endsWith("/") ? application.hostFtpRess : application.hostFtpRess + "/";
        return host + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * Loads the image at url into the view off the main thread (kept in memory when useCache), fading in with
     * animationId when it is not 0; the progress bar, if any, is hidden once done. A failure leaves the default
     * picture.
     */
    public static void loadImageAsync(final Context context, final String url, final ImageState state, final ImageView imageView,
                                      final boolean useCache, final int animationId, final ProgressBar progressBar) {
        if (!stringNotEmpty(url)) {
            loadDefaultPicture(context, imageView);
            return;
        }
        // The tag records the URL this view last asked for, and the posted result checks it so
        // that a recycled view is not given an older image.
        imageView.setTag(url);
        // A cache hit is shown at once, without the animation.
        Bitmap cached = useCache ? _images.get(url) : null;
        if (cached != null) {
            setImage(context, imageView, cached, state, 0, progressBar);
            return;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // openUrl throws for HTTP 400 and above, and decodeStream returns null for data
                // that is not an image; both end in the default picture.
                try (InputStream in = openUrl(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.e(TAG, "image " + url + " || " + e.getMessage());
                }
                final Bitmap loaded = bitmap;
                // Only successful loads are cached, so a failed URL is fetched again next time.
                if (loaded != null && useCache) _images.put(url, loaded);
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(imageView.getTag())) return; // the view was recycled for another image
                        if (loaded == null) loadDefaultPicture(context, imageView);
                        else setImage(context, imageView, loaded, state, animationId, progressBar);
                    }
                });
            }
        });
    }

    private static void setImage(Context context, ImageView imageView, Bitmap bitmap, ImageState state, int animationId, ProgressBar progressBar) {
        // Circular shows the bitmap through a RoundedBitmapDrawable set to circular. The other
        // states set the bitmap itself: FitCenter shows it whole, and CenterCrop fills the view
        // and crops the overflow.
        if (state == ImageState.Circular) {
            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            round.setCircular(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(round);
        } else {
            imageView.setScaleType(state == ImageState.FitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
        }
        // An animationId of 0 means no animation.
        if (animationId != 0) imageView.startAnimation(AnimationUtils.loadAnimation(context, animationId));
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    public static void loadDefaultPicture(Context context, ImageView imageView) {
        // FIT_CENTER is set so the icon shows whole, whatever scale type an earlier image left on
        // the view.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.mipmap.app_icon);
    }

    /**
     * Downloads url into the cache folder (shared through the app's FileProvider) and answers on the main thread.
     * With useCache an earlier download of the same URL is answered at once.
     */
    public static void downloadFile(Context context, final String url, boolean useCache, final IDownloadFile callback) {
        File folder = new File(context.getCacheDir(), "downloads");
        folder.mkdirs();
        // The file name is the 40-character SHA-1 hex of the URL, so a given URL always maps to
        // the same file; String.valueOf turns a null url into "null".
        String name = new String(getShaHash("SHA-1", String.valueOf(url)), StandardCharsets.US_ASCII);
        // The extension is a final dot with 1 to 5 letters or digits, before any query or
        // fragment: ".../a.pdf?x=1" keeps ".pdf", and ".../page" gets none.
        Matcher extension = Pattern.compile("(\\.[A-Za-z0-9]{1,5})(?:[?#].*)?$").matcher(String.valueOf(url));
        final File file = new File(folder, name + (extension.find() ? extension.group(1) : ""));
        // An empty file does not count as a cached download; on a cache hit the callback runs on
        // the caller's thread before this method returns.
        if (useCache && file.isFile() && file.length() > 0) {
            callback.response(file.getAbsolutePath(), null);
            return;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                File part = null;
                // a part file of its own, as one URL may be fetched twice at once (a gallery whose pages show one photo)
                try (InputStream in = openUrl(url); OutputStream out = new FileOutputStream(part = File.createTempFile(file.getName(), ".part", file.getParentFile()))) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KiB chunks until read reports the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                } catch (Exception e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                // The data goes into the part file and is renamed into place only when complete,
                // so the cache path never holds a half-written download; when error is null the
                // part file exists, so renameTo is never reached with a null.
                if (error == null && !part.renameTo(file)) error = "cannot write " + file;
                // part is null only when openUrl or createTempFile failed before the part file was
                // made.
                if (error != null && part != null) part.delete();
                final String failure = error;
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of path and error is non-null.
                        callback.response(failure == null ? file.getAbsolutePath() : null, failure);
                    }
                });
            }
        });
    }

    private static InputStream openUrl(String url) throws Exception {
        // Timeouts are in milliseconds: 30 seconds to connect and 60 seconds between reads.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        // getResponseCode sends the request; a status of 400 or more becomes an exception such as
        // "HTTP 404 for " followed by the URL.
        if (connection.getResponseCode() >= 400) {
            throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    /** Icon names such as "fa-star" (FontAwesome) or "gmi-menu" (material names, drawn with their FontAwesome twin); null when unknown. */
    public static IconicsDrawable imageIconGenerator(Context context, String iconName, int sizePx, int color) {
        if (!stringNotEmpty(iconName)) return null;
        // Trimming and lower-casing make "FA-Star " match as well.
        String name = iconName.trim().toLowerCase(Locale.ROOT);
        switch (name) {
            // Only these four gmi names are mapped; any other gmi name fails the lookup below and
            // gives null.
            case "gmi-menu": name = "fa-bars"; break;
            case "gmi-chevron-left": name = "fa-chevron-left"; break;
            case "gmi-close": name = "fa-times"; break;
            case "gmi-pin": name = "fa-map-marker"; break;
            default: break;
        }
        try {
            // "fa-star" and "faw-star" both become "faw_star", and "fa-map-marker" becomes
            // "faw_map_marker"; valueOf throws IllegalArgumentException for a name with no
            // constant, which turns into null.
            FontAwesome.Icon icon = FontAwesome.Icon.valueOf("faw_" + name.replaceFirst("^(fa|faw)[-_]", "").replace('-', '_'));
            return new IconicsDrawable(context).icon(icon).color(color).sizePx(sizePx);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Sized from the view itself (its height, else its width), 24dp when it is not laid out yet. */
    public static IconicsDrawable imageIconGenerator(Context context, String iconName, View view, int color) {
        // Before layout both height and width are 0, so the 24dp fallback is used.
        int size = view.getHeight() > 0 ? view.getHeight() : view.getWidth();
        return imageIconGenerator(context, iconName, size > 0 ? size : getPixelFromDp(context, 24), color);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** The folder of the signature pictures. */
    public static File getDir() {
        // The folder is under the app's private files folder; mkdirs leaves an existing folder as
        // it is.
        File dir = new File(SynApplication.getApplication().getFilesDir(), "signatures");
        dir.mkdirs();
        return dir;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        // Math.max keeps a zero or negative size away from createScaledBitmap, which needs
        // positive sizes; true turns on filtering for a smoother result.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** Turns the bitmap upright as the EXIF orientation of the file at path says; null for a null bitmap. */
    public static Bitmap rotateImage(Bitmap bitmap, String path) {
        if (bitmap == null) return null;
        int degrees = 0;
        try {
            // Only the three plain rotations turn the image; mirrored orientations and an
            // unreadable file give 0, and the bitmap comes back unchanged.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + " || " + e.getCause());
        }
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 degrees, the new bitmap has its width and height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // ---------------------------------------------------------------------------------------------
    //    Strings, URLs, distances, units
    // ---------------------------------------------------------------------------------------------
    public static boolean stringNotEmpty(String text) {
        // A string of only whitespace counts as empty.
        return text != null && text.trim().length() > 0;
    }

    public static boolean stringContainsSubString(String text, String part, boolean ignoreCase) {
        if (text == null || part == null) return false;
        // Locale.ROOT keeps the case folding independent of the device language, for example of
        // the Turkish dotless i.
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
    }

    public static boolean booleanFromInt(int value) {
        return value != 0;
    }

    public static boolean isUrlString(String url) {
        // Trimmed and case-insensitive: http or https followed by at least one more character.
        return url != null && url.trim().matches("(?i)^https?://.+");
    }

    public static boolean isUrlMail(String url) {
        return url != null && url.trim().toLowerCase(Locale.ROOT).startsWith("mailto:");
    }

    /** ("item://42", "://", 1) gives "42"; null when there is no such part. */
    public static String splitAndReturnAtIndex(String text, String separator, int index) {
        if (text == null || separator == null) return null;
        String[] parts = text.split(Pattern.quote(separator));
        return index >= 0 && index < parts.length ? parts[index] : null;
    }

    /** A tel: URI with the digits and a leading + of the number. */
    public static String formatPhoneNumber(String phone) {
        String number = phone == null ? "" : phone.trim();
        // "+33 (0)1 23" keeps the plus and the digits 330123, giving "tel:+330123".
        String digits = number.replaceAll("[^0-9]", "");
        return "tel:" + (number.startsWith("+") ? "+" : "") + digits;
    }

    /** The 11-character video id of a YouTube address (watch, short, embed links), else null. */
    public static String extractYoutubeIdentifier(String url) {
        if (url == null) return null;
        Matcher matcher = YOUTUBE_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** In metres. */
    public static float distanceBetweenTwoLocations(Location from, Location to) {
        return from.distanceTo(to);
    }

    /** "850 m" under a kilometre, then "1,2 km". */
    public static String distanceFormat(int meters) {
        if (meters < 1000) return meters + " m";
        // Locale.FRANCE writes a decimal comma: 1500 gives "1,5 km", and 999 gives "999 m".
        return String.format(Locale.FRANCE, "%.1f km", meters / 1000f);
    }

    public static int getPixelFromDp(Context context, float dp) {
        // For example, 24 dp at density 2.75 gives 66 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void openGoogleMapRoute(LatLng from, LatLng to, Context context) {
        // The route opens in whichever app handles this map URL; NEW_TASK lets a non-activity
        // context start it, and startActivity throws when no app can.
        Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + from.latitude + "," + from.longitude
                + "&daddr=" + to.latitude + "," + to.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    //    Device and application
    // ---------------------------------------------------------------------------------------------
    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor exists from API 21; on older versions the status bar keeps its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // ---------------------------------------------------------------------------------------------
    //    Preference stores
    // ---------------------------------------------------------------------------------------------
    /** The encrypted store of one application, named and keyed by its secret key. */
    public static SecurePreferences getSecuredPreferences(Context context, String appSecretKey) {
        // The store name is "secure_" plus the first 16 hex digits of the SHA-256 of the secret,
        // so each secret gets its own file.
        String name = new String(getShaHash("SHA-256", appSecretKey), StandardCharsets.US_ASCII);
        return new SecurePreferences(context, appSecretKey, "secure_" + name.substring(0, 16));
    }

    public static SharedPreferences getSharedPreferences() {
        return SynApplication.getApplication().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The values' own key, bound to this install of the app on this device. */
    public static String getSecurePreferencesValuesEncryptionKey() {
        Context context = SynApplication.getApplication();
        // The key is the 64-character SHA-256 hex of the package name and ANDROID_ID, so it
        // changes whenever ANDROID_ID does, and values written before then no longer decrypt.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new String(getShaHash("SHA-256", context.getPackageName() + ":" + androidId), StandardCharsets.US_ASCII);
    }

    /** The hexadecimal digest of text, as bytes. */
    public static byte[] getShaHash(String algorithm, String text) {
        try {
            // Each byte becomes two lowercase hex digits, so SHA-1 gives 40 characters and SHA-256
            // gives 64; the result is the ASCII bytes of that text, not the raw digest.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString().getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            // An unknown algorithm name surfaces as an IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /** Each value is encrypted (then Base64) under the hash of its name, as SynMobinauteResponse reads them. */
    public static void setSecuredPreferenceParams(SecurePreferences preferences, Map<String, Object> params) throws Exception {
        // One Encryption serves the whole batch, and each value still gets its own random IV.
        Encryption encryption = new Encryption(getSecurePreferencesValuesEncryptionKey());
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf stores a null value as "null" and a number as its text.
            byte[] value = String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8);
            // The entry key is the SHA-256 hex of the name; Base64.DEFAULT wraps long output into
            // lines, which Base64.decode accepts.
            editor.putString(new String(getShaHash("SHA-256", entry.getKey())), Base64.encodeToString(encryption.encrypt(value), Base64.DEFAULT));
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void deleteSecuredPreferenceParams(SecurePreferences preferences, Map<String, Object> params) {
        SharedPreferences.Editor editor = preferences.edit();
        // Keys are hashed the same way as in setSecuredPreferenceParams so that the same names
        // remove the same entries; only the map's keys are read.
        for (String key : params.keySet()) editor.remove(new String(getShaHash("SHA-256", key)));
        editor.commit();
    }

    /** Each value is kept obfuscated under its bare name. */
    public static void setSharedPreferenceParams(SharedPreferences preferences, Map<String, Object> params) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            editor.putString(entry.getKey(), obfuscateStr(String.valueOf(entry.getValue())));
        }
        editor.commit();
    }

    public static void deleteSharedPreferenceParams(SharedPreferences preferences, Map<String, Object> params) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only the map's keys are read; its values are ignored.
        for (String key : params.keySet()) editor.remove(key);
        editor.commit();
    }

    private static String obfuscateStr(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The inverse of what setSharedPreferenceParams stores; "" stays "". */
    public static String unobfuscateStr(String text) {
        if (text == null || text.isEmpty()) return "";
        // Text that is not valid Base64 makes decode throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
