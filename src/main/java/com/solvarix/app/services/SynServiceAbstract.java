package com.solvarix.app.services;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.GsonBuilder;
import com.solvarix.app.libraries.cache.SynCache;
import com.solvarix.app.libraries.cache.SynCacheKey;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SynServiceAbstract
 * It is the base class to other class
 * Here the requests and uploads made to the service is done
 * Contains relevant information for identifying the device that makes the request
 * Caching of responses
 */
public abstract class SynServiceAbstract {
    /**
     * Keys that will be used in the configuration paramter of the function executeRequest
     */
    public static final String kSynServiceCacheEnable = "cache_enable";
    public static final String kSynServiceCacheTtl = "cache_ttl";
    public static final String kSynServiceUploadType = "upload_type";
    public static final String kSynServiceToken = "ws_token";
    public static final String kSynServiceRequestMethod = "request_method";
    public static final String kSynServiceRequestFormat = "request_format";

    /**
     * Values that will be used in the configuration
     */
    public static final String kSynServiceMethodGet = "get";
    public static final String kSynServiceMethodPost = "post";

    public static final String kSynServiceRequestFormatArray = "array";
    public static final String kSynServiceFormatJsonItem = "json_item";
    public static final String kSynServiceFormatJsonItems = "json_items"; //array of objects

    public static final String kSynServiceUploadBase64 = "base-64";
    public static final String kSynServiceUploadMultipart = "multipart-post";

    public static final String kSynServiceYes = "YES";
    public static final String kSynServiceNo = "NO";

    /**
     * Internal name of the method
     */
    public static final String kSynServiceUploadMedia = "uploadMedia";

    /**
     * Error codes that the service will return if it can not complete the operation
     */
    public static final int kSynServiceErrorMissingParameter = 1;
    public static final int kSynServiceErrorUploadCreateDirectory = 2;
    public static final int kSynServiceErrorUpload = 3;
    public static final int kSynServiceErrorUploadExtensionNotAuthorized = 4;
    public static final int kSynServiceErrorUploadMaxFileSize = 5;
    public static final int kSynServiceErrorUploadResize = 6;
    public static final int kSynServiceErrorQuerySQL = 7;
    public static final int kSynServiceErrorSessionTokenMissing = 8;
    public static final int kSynServiceErrorNodeNotExists = 9;
    public static final int kSynServiceErrorFunctionUncallable = 10;
    public static final int kSynServiceErrorFunctionNotImplemented = 11;
    public static final int kSynServiceErrorNoResult = 12;
    public static final int kSynServiceErrorSessionTokenInvalid = 13;

    // Constants to reference the time of storage
    public static final int kSynServiceTtlEternal = 0;

    /**
     * Global constants
     */
    public static final String TAG = SynServiceAbstract.class.getSimpleName();

    /**
     * Callback for the server availability check
     */
    public interface IServerIsLive {
        void callback(boolean isLive,Exception e);
    }
    /**
     * Callback for the execution of a request
     */
    public interface IExecuteRequest {
        void callback(SynResponse obj,Exception e);
    }
    /**
     * Interfaces necessary to deal with the Acao credential
     */
    public interface IAuth {
        void callback(SynAuthResponse obj,Exception e);
    }
    /**
     * Interfaces necessary to deal with callbacks desconexao
     */
    public interface IDisconnect {
        void callback(SynBooleanResponse obj,Exception e);
    }
    /**
     * Interfaces necessary to deal with callback sending files
     */
    public interface IUploadFile {
        void callback(SynUploadResponse obj,Exception e);
    }
    /**
     * Token that will store user credentials
     * Returned after login to the server
     */
    private String _token;

    public String getToken() {
        return _token;
    }

    /**
     * Boolean flag that indicates whether the server is available
     */
    private boolean _serverLive;

    protected Context _appContext;

    //Object for manipulation and cache responses
    private SynCache _cache;

    /**
     * The liveness check runs on a background thread, and _serverLive stays false until it
     * finishes. Until then, executeRequest treats the server as down and tries the cache first.
     */
    public SynServiceAbstract(){
        this.serverIsLive(null);
    }

    /**
     * Initializes caching the first time it is called
     */
    private void initializeCache() {
        // The cache is only built once _appContext is set. The cache lookups in executeRequest use
        // _cache directly, so _appContext has to be assigned before the first request.
        if(_appContext!=null){
            if(_cache==null){
                _cache = new SynCache(_appContext,true);
                _cache.cleanCacheOnlyAtWriting = true;
                _cache.cacheMemoryEnabled = false;
            }
        }
    }

    /**
     * This method is used to check if the application is online
     */
    public boolean isAppOnline(Activity act) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Create a String from a string code MD5
     * @return MD5 code string
     */
    public String stringToMD5(String string){
        // Returns null only when MD5 is unavailable. The input is turned into bytes using the
        // default charset.
        String md5 = null;
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //Update input string in message digest
            digest.update(string.getBytes());
            //Converts message digest value in base 16 (hex)
            byte[] messageDigest = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Bytes below 0x10 get a leading zero so each byte always gives two hex digits.
                // For example, 0x0A becomes "0a", not "a", and the result is always 32 characters.
                if (((int) messageDigest[i] & 0xff) < 0x10 && ((int) messageDigest[i] & 0xff) >= 0){
                    hexString.append("0");
                }
                // Masking with 0xFF stops sign extension. Byte -1 gives "ff" instead of
                // "ffffffff".
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            if(e!=null){
                debug(e.getMessage());
            }
        }
        return md5;
    }
    /**
     * Builds an MD5 cache key from the name and the options
     */
    private String cacheKeyFromNameAndOptions(String name, HashMap<String,Object> options){
        String jsonOptions = "";
        if(options!=null){
            JSONObject jObject = SynResponse.hashMapToJSON(options);
            jsonOptions = jObject.toString();
        }

        // With null options the key is the MD5 of the name alone.
        return stringToMD5(name+jsonOptions);
    }

    /**
     * Returns the device identifier, falling back to the Android ID
     * @return the recognition code of the device
     */
    private String getUniqueID(Context context){
        String myAndroidDeviceId = "";
        try{
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony.getDeviceId() != null){
                myAndroidDeviceId = mTelephony.getDeviceId();
            }
        }
        catch (Exception e) {
            if(e!=null){
                debug(e.getMessage());
            }
        }
        finally {
            // This runs in finally, so the Android ID is used both when the device ID is null and
            // when reading it threw.
            if(myAndroidDeviceId.isEmpty()){
                myAndroidDeviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            }
        }
        return myAndroidDeviceId;
    }

    /**
     * Method private that returns the application name
     * @return string name
     */
    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    /**
     * Method private that returns the name of the last field declared in Build.VERSION_CODES
     * @return string name
     */
    private String getVersionName() {
        String name = "";
        try{
            // Every public field is visited and only the last name is kept, so the result depends
            // on the order reflection returns the fields. The result is an empty string if
            // reflection fails.
            Field[] fields = Build.VERSION_CODES.class.getFields();
            for (Field field : fields) {
                name = field.getName();
            }
        }
        catch (Exception e) {
            if(e!=null){
                debug(e.getMessage());
            }
        }
        return name;
    }

    /**
     * Returns information about the device that receive the requests
     * Used to make the device easier to recognize
     *
     * @return HashMap Return hash with the information of the device
     */
    private HashMap deviceInfos(){
        HashMap infos = new HashMap();
        // Without a context, the identifier and app name are left out of the map, and only Build
        // values are sent.
        if(_appContext!=null){
            infos.put("device_unique_identifier",getUniqueID(_appContext));
            infos.put("device_app_name",getApplicationName(_appContext));
        }
        infos.put("device_app_version",getVersionName());
        infos.put("device_platform_id",Build.VERSION.RELEASE);
        infos.put("device_name",Build.BRAND+" - "+ Build.USER);
        infos.put("device_system_version",Build.VERSION.RELEASE);
        infos.put("device_system_name","Android "+Build.VERSION.RELEASE);
        infos.put("device_model",Build.BRAND +" "+Build.MODEL);
        infos.put("device_localized_model",Build.BRAND);
        return infos;
    }

    /**
     * Returns the current datetime how timestamp
     * @return long Return the current datetime how timestamp
     */
    private long timestampNow(){
        // Converts milliseconds to whole seconds, e.g. 1500000000123 ms becomes 1500000000.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Method which is responsible for making the connection to the server
     * Handles various types of requests
     * Is using cache or saving answers in
     *
     * @param String name - Name of the webservice
     * @param HashMap params - Parameters sent to the webservice
     * @param SynResponse response - Object of response
     * @param HashMap requestOptions - Settings object to understand the request
     * @param IExecuteRequest callback - Callback function when the operation ends properly
     * @return void
     */
    @SuppressWarnings("unchecked")
    protected void executeRequest(final String name, HashMap<String,Object> params,final SynResponse response,HashMap<String,Object> requestOptions,final IExecuteRequest callback){

        String requestMode = (String)requestOptions.get(kSynServiceRequestMethod);
        String requestFormat = (String)requestOptions.get(kSynServiceRequestFormat);
        String cacheEnable = (String)requestOptions.get(kSynServiceCacheEnable);
        // requestOptions must hold an Integer under kSynServiceCacheTtl. A missing entry fails
        // when it is unboxed, before any request is made.
        int cacheTtl = (Integer)requestOptions.get(kSynServiceCacheTtl);

        //Initialize the default parameters when you have nil
        if(params==null){
            params = new HashMap<String, Object>();
        }

        //Convert dates to the MySQL format of the server
        HashMap<String,Object> tmpParams = new HashMap<String, Object>(params);
        // New values go into tmpParams while params is iterated. This avoids modifying the map
        // being walked, and it leaves the caller's map unchanged, including the token added below.
        Iterator iteratorParams = params.keySet().iterator();
        while (iteratorParams.hasNext()) {
            String key   = (String) iteratorParams.next() ;
            Object value = params.get(key);
            if(value instanceof Date){
                String dateString = SynResponse.dateToMySQL((Date)value);
                tmpParams.put(key,dateString);
            }
        }
        params = tmpParams;

        //Checks if you have already been done the setup cache
        initializeCache();

        //Add the token validation
        if(this._token!=null){
            // The token is added before the cache key is built, so a response cached under one
            // login is not found again under another.
            params.put(kSynServiceToken,this._token);
        }

        //Fetches the cache and returns to callback
        final SynCacheKey cacheKey = SynCacheKey.keyFromNameAndTypeAndOptions(name, SynCacheKey.SynCacheKeyType.SynCacheKeyTypeString, params);
        cacheKey.timeToLive = cacheTtl;

        // The cache is read in two cases: caching is enabled with "YES", or the last liveness
        // check did not report the server as live. The second case applies even when the caller
        // asked for "NO", so auth and disconnect can also be answered from cache while the server
        // is considered down.
        if((cacheEnable!=null && cacheEnable.equalsIgnoreCase(kSynServiceYes)) || (!_serverLive)){
            // This reduces to "server not live, or entry not expired". While the server is down,
            // an expired entry is still returned rather than nothing.
            if(!_serverLive || (!_cache.cacheHasExpireForKey(cacheKey) && _serverLive)){
                String responseCache = (String)_cache.objectForKey(cacheKey);
                if(responseCache!=null){
                    try {
                        JSONObject jsonsObject = new JSONObject(responseCache);//Make a JSON object from the response received
                        response.populateWithJSONObject(jsonsObject);//Populate the response with the JSON object
                        response.isCacheLocal = true;
                        response.cacheLocalName = cacheKey.key;
                        if(callback!=null){
                            // A cache hit calls the callback at once on the calling thread.
                            // Network results are posted to the main looper instead.
                            callback.callback(response,null);
                        }
                        // Returning here skips the network request entirely.
                        return;
                    } catch (JSONException e) {
                        if(e!=null){
                            Log.e(TAG, e.getMessage() + " || " + e.getCause());
                            debug(e.getMessage());
                        }
                    }
                }
            }
        }
        String paramToPass = null;
        // requestFormat and requestMode must both be present. Any mode other than get or post
        // leaves paramToPass null when the format is not json_item.
        if(requestFormat.equalsIgnoreCase(kSynServiceFormatJsonItem)){//Request an extract JSON object, instead of a group of parameters
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
            paramToPass = gson.toJson(params);
        }else{
            // For get and post the body is a query string such as a=1&b=x+y. The same string goes
            // in the URL for GET and in the body for POST.
            if(requestMode.equalsIgnoreCase(kSynServiceMethodGet) || requestMode.equalsIgnoreCase(kSynServiceMethodPost)){
                paramToPass = formatToArray(params);
            }
        }

        final String param = paramToPass;
        //Execute the request on a separate thread
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String json = "";
                String stringUrlFormat = "https://engine.example/services/request/"+name;

                Log.d(TAG,stringUrlFormat);

                if(requestMode.equalsIgnoreCase(kSynServiceMethodGet)){
                    stringUrlFormat = stringUrlFormat + "?" + param;
                }

                try {
                    long startTime = System.currentTimeMillis();//get initial request time
                    URL url = new URL(stringUrlFormat);
                    HttpURLConnection conexao = (HttpURLConnection)url.openConnection();
                    // The connect timeout is 30000 ms (30 s). No read timeout is set here.
                    conexao.setConnectTimeout(30000);
                    conexao.setUseCaches(false);
                    // Only a request with a body turns on output, which would make a GET a POST.
                    final boolean hasBody = !requestMode.equalsIgnoreCase(kSynServiceMethodGet) || requestFormat.equalsIgnoreCase(kSynServiceFormatJsonItem);
                    conexao.setDoOutput(hasBody);
                    //validation settings default
                    if(requestMode.equalsIgnoreCase(kSynServiceMethodGet)){
                        conexao.setRequestMethod("GET");
                    }else if(requestMode.equalsIgnoreCase(kSynServiceMethodPost)){
                        conexao.setRequestMethod("POST");
                        // The fixed length is taken from param.getBytes() in the default charset.
                        // This matches the PrintWriter below, which also encodes with the default
                        // charset, so the declared length equals the bytes written.
                        conexao.setFixedLengthStreamingMode(param.getBytes().length);
                    }

                    if(requestMode.equalsIgnoreCase(kSynServiceMethodPost) || requestMode.equalsIgnoreCase(kSynServiceMethodGet)){
                        conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }

                    // json_item always sends POST with a JSON body, whatever requestMode says. It
                    // runs after the GET/POST branch, so it overrides the method set there.
                    if(requestFormat.equalsIgnoreCase(kSynServiceFormatJsonItem)){
                        conexao.setRequestMethod("POST");
                        conexao.setRequestProperty("Accept", "application/json");
                        conexao.setRequestProperty("Content-type", "application/json;charset=utf-8");
                    }

                    if(hasBody){
                        OutputStream os = conexao.getOutputStream();
                        PrintWriter out = new PrintWriter(os);
                        out.print(param);
                        out.close();
                    }

                    Scanner inStream = new Scanner(conexao.getInputStream());

                    while(inStream.hasNextLine()){
                        // nextLine drops line terminators, so a multi-line body is joined without
                        // separators. That is harmless for JSON.
                        json += (inStream.nextLine());
                    }

                    //Convert resp to a json cue you can build the response object
                    try {
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        Log.d(TAG, "Execution time "+name+" : " + elapsedTime / 1000 + "seconds.");
                        JSONObject jObject = new JSONObject(json);//Make a JSON object from the response received
                        response.populateWithJSONObject(jObject);//Populate the response with the JSON object
                        // cacheLocalName is set on network responses too, so callers can find the
                        // entry even when isCacheLocal is false.
                        response.cacheLocalName = cacheKey.key;
                        //Store the response in the cache when caching is enabled
                        if(response.success && cacheEnable!=null && cacheEnable.equalsIgnoreCase(kSynServiceYes)){
                            // Only successful responses are stored, as the raw JSON text. The
                            // cache branch above parses this same text again.
                            _cache.setObjectForKey(json,cacheKey);
                        }

                        //Function to return when everything goes well
                        // Callbacks are posted to the main looper so callers can update the UI
                        // directly.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable(){
                            public void run(){
                                //execute on UI
                                if(callback!=null){
                                    callback.callback(response,null);
                                }
                            }
                        });

                    } catch (JSONException e) {
                        if(e!=null){
                            Log.e(TAG, e.getMessage() + " || " + e.getCause());
                            debug(e.getMessage());
                            //Function callback statement to return when an error occurs
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable(){
                                public void run(){
                                    if(callback!=null){
                                        callback.callback(null,e);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    if(e!=null){
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                        debug(e.getMessage());
                        //Function callback statement to return when an exception occurs
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable(){
                            public void run(){
                                if(callback!=null){
                                    callback.callback(null,e);
                                }
                            }
                        });
                    }
                }
            }
        })).start();
    }

    /**
     * Formats the parameters as a JSON object string with URL-encoded values
     *
     * @param Hashmap params - values to be sent to the service
     * @return String the formatted parameters, or null if the encoding fails
     */
    private String formatToJSONItem(HashMap<String,Object> params){

        String paramsFinal = "";
        int count = params.size();
        int i = 0;

        for(Map.Entry<String, Object> entry : params.entrySet()) {
            i++;
            String value;
            try{
                // Values are URL-encoded inside the quotes, e.g. {a:"x y"} gives {"a":"x+y"}. Keys
                // are not encoded, and an empty map gives {}.
                value = "\"" + URLEncoder.encode(entry.getValue().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            // A comma is added after every entry except the last, counted with i, so the result
            // has no trailing comma.
            if(i!=count){
                value += "\",";
            }else{
                value += "\"";
            }
            paramsFinal += "\""+entry.getKey()+"\":"+value;
        }

        return "{"+paramsFinal+"}";
    }

    /**
     * Formats the parameters as a URL-encoded query string
     *
     * @param Hashmap params - values to be sent to the service
     * @return String the formatted parameters, or null if the encoding fails
     */
    private String formatToArray(HashMap<String,Object> params){

        String paramsFinal = "";
        int count = params.size();
        int i = 0;

        for(Map.Entry<String, Object> entry : params.entrySet()) {
            i++;
            String value;
            try{
                // Only values are encoded. The order follows the HashMap's iteration order, an
                // empty map gives "", and a null value fails on toString.
                value = URLEncoder.encode(entry.getValue().toString(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java requires UTF-8 support, so a null result is not expected in practice.
                return null;
            }
            // The separator is attached to every value except the last, e.g. {a:1,b:"x y"} gives
            // a=1&b=x+y.
            if(i!=count){
                value += "&";
            }
            paramsFinal += entry.getKey()+"="+value;
        }

        return paramsFinal;
    }

    /**
     * Print a message for the developer
     *
     * @param String message - String with the error
     * @return void
     */
    private void debug(String message){
        // Null and empty messages are skipped, so exceptions without a message are only logged by
        // the caller's Log.e.
        if(message != null && message.length() > 0){
            Log.e(TAG, message);
        }
    }

    /**
     * Method for making request to check whether the server is live or not
     *
     * @param IServerIsLive callback - function callback
     * @return void
     */
    public void serverIsLive(final IServerIsLive callback){
        (new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    URL url = new URL("https://engine.example/services/islive");
                    HttpURLConnection conexao = (HttpURLConnection)url.openConnection();
                    // The connect timeout is 10000 ms (10 s).
                    conexao.setConnectTimeout(10000);
                    conexao.setUseCaches(false);
                    // No output, which would make the GET a POST.
                    conexao.setDoOutput(false);
                    //validation settings default
                    conexao.setRequestMethod("GET");
                    conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    Scanner inStream = new Scanner(conexao.getInputStream());
                    //Process the response
                    String response = "";
                    while(inStream.hasNextLine()){
                        response += (inStream.nextLine());
                    }

                    // The server counts as live only if the joined body equals "OK", ignoring
                    // case. Any other body, or an exception, sets it to not live.
                    if(response.equalsIgnoreCase("OK")){
                        _serverLive = true;
                    }else{
                        _serverLive = false;
                    }

                    if(callback!=null){
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable(){
                            public void run(){
                                // _serverLive is read when the posted runnable runs on the main
                                // thread, not at the moment the value was assigned.
                                callback.callback(_serverLive,null);
                            }
                        });
                    }
                }
                catch (Exception e) {
                    if(e!=null){
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                        debug(e.getMessage());
                        _serverLive = false;
                        debug(e.getMessage());
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable(){
                            public void run(){
                                if(callback!=null){
                                    callback.callback(false,e);
                                }
                            }
                        });
                    }
                }
            }
        })).start();
    }

    /**
     * Method for making the service request sign, or auth
     *
     * @param HashMap params - JSON object with values sent to the service
     * @param IAuth callback - Callback function when the operation ends properly
     * @return void
     */
    public void auth(HashMap<String,Object> params, final IAuth callback) throws UnsupportedEncodingException {

        HashMap<String,Object> requestOptions = new HashMap<String, Object>();
        requestOptions.put(SynServiceAbstract.kSynServiceRequestMethod,SynServiceAbstract.kSynServiceMethodPost);
        requestOptions.put(SynServiceAbstract.kSynServiceRequestFormat,SynServiceAbstract.kSynServiceFormatJsonItem);
        requestOptions.put(SynServiceAbstract.kSynServiceUploadType,SynServiceAbstract.kSynServiceUploadMultipart);
        requestOptions.put(SynServiceAbstract.kSynServiceCacheEnable,SynServiceAbstract.kSynServiceNo);
        requestOptions.put(SynServiceAbstract.kSynServiceCacheTtl, SynServiceAbstract.kSynServiceTtlEternal);

        this.executeRequest("auth", params, new SynAuthResponse(), requestOptions, new IExecuteRequest() {
            @Override
            public void callback(SynResponse obj, Exception e) {
                SynAuthResponse objCast = (SynAuthResponse)obj;
                //The response is null when the request failed
                if (objCast != null) {
                    // The token is replaced whenever a response object comes back, even if its
                    // token field is null. It is stored before the caller's callback runs, so the
                    // callback already sees the new value.
                    _token = objCast.token;
                }
                if (callback != null) {
                    callback.callback(objCast, e);
                }
            }
        });
    }

    /**
     * Method for making request service desconexao
     *
     * @param HashMap params - JSON object with values sent to service
     * @param IDisconnect callback - Callback function when the operation ends properly
     * @return void
     */
    @SuppressWarnings("unchecked")
    public void disconnect(HashMap<String,Object> params, final IDisconnect callback) throws UnsupportedEncodingException {

        HashMap<String,Object> requestOptions = new HashMap<String, Object>();
        requestOptions.put(SynServiceAbstract.kSynServiceRequestMethod,SynServiceAbstract.kSynServiceMethodPost);
        requestOptions.put(SynServiceAbstract.kSynServiceRequestFormat,SynServiceAbstract.kSynServiceFormatJsonItem);
        requestOptions.put(SynServiceAbstract.kSynServiceUploadType,SynServiceAbstract.kSynServiceUploadMultipart);
        requestOptions.put(SynServiceAbstract.kSynServiceCacheEnable,SynServiceAbstract.kSynServiceNo);
        requestOptions.put(SynServiceAbstract.kSynServiceCacheTtl, SynServiceAbstract.kSynServiceTtlEternal);

        this.executeRequest("disconnect", params, new SynBooleanResponse(), requestOptions, new IExecuteRequest() {
            @Override
            public void callback(SynResponse obj, Exception e) {
                SynBooleanResponse objCast = (SynBooleanResponse)obj;
                // The token is cleared whatever the outcome, including when the request failed
                // with an exception.
                _token = null;
                if (callback != null) {
                    callback.callback(objCast, e);
                }
            }
        });
    }

    /**
     * Method for making request to upload file to the server
     *
     * @param SynUploadRequest file - Object with the file to send
     * @param String name - Name of the service
     * @param HashMap params - JSON object with values sent to the service
     * @param HashMap requestOptions - Settings mode of requisition to the service
     * @param IUploadFile callback - Callback function when the operation ends properly
     * @return void
     */
    @SuppressWarnings("unchecked")
    public void uploadFile(final SynUploadRequest file, final String name, final  HashMap<String,Object> params, final HashMap<String,Object> requestOptions,final IUploadFile callback){

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String urlString = "https://engine.example/services/request/"+name;
                    HashMap<String,Object> parameters;
                    if(params!=null){
                        parameters = new HashMap<String, Object>(params);
                    }else{
                        parameters = new HashMap<String, Object>();
                    }
                    // Entries from file.toDictionary() replace caller parameters that have the
                    // same key.
                    parameters.putAll(file.toDictionary());

                    String lineEnd = "\r\n";
                    String twoHyphens = "--";
                    String boundary =  "0xKhTmLbOuNdArY";

                    URL url = new URL(urlString);
                    HttpURLConnection conexao = (HttpURLConnection)url.openConnection();
                    // The connect timeout is 60000 ms (60 s), longer than for plain requests
                    // because of the file payload.
                    conexao.setConnectTimeout(60000);
                    conexao.setDoInput(true);
                    conexao.setDoOutput(true);
                    conexao.setUseCaches(false);

                    conexao.setRequestMethod("POST");

                    conexao.setRequestProperty("Connection", "Keep-Alive");
                    conexao.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

                    // requestOptions must hold an upload type. With a type other than
                    // multipart-post or base-64, the file bytes are not sent at all.
                    String uploadType = (String)requestOptions.get(kSynServiceUploadType);

                    DataOutputStream request = new DataOutputStream(conexao.getOutputStream());
                    //file
                    if(uploadType.equalsIgnoreCase(kSynServiceUploadMultipart)){

                        // In multipart mode the file part is written first, as field file_data,
                        // before the other form fields.
                        request.writeBytes(twoHyphens + boundary + lineEnd);
                        request.write(("Content-Disposition: form-data; name=\"file_data\";filename=\"" + file.fileName +"\""+lineEnd).getBytes("UTF-8"));
                        request.writeBytes("Content-Type: "+file.fileMimeType+lineEnd);
                        request.writeBytes(lineEnd);
                        request.write(file.fileData, 0, file.fileData.length);

                    }else if(uploadType.equalsIgnoreCase(kSynServiceUploadBase64)){
                        // In base-64 mode the file travels as an ordinary form field named
                        // file_data. Base64.DEFAULT inserts line breaks into the encoded text.
                        String dataBase64 = Base64.encodeToString(file.fileData,Base64.DEFAULT);
                        parameters.put("file_data",dataBase64);
                    }

                    //validation token
                    if(_token!=null){
                        // The current session token replaces any ws_token the caller passed.
                        parameters.put(kSynServiceToken,_token);
                    }
                    //Add parameters
                    Iterator iteratorParams = parameters.keySet().iterator();
                    while (iteratorParams.hasNext()) {
                        String key   = (String) iteratorParams.next() ;
                        Object value = parameters.get(key);
                        request.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
                        request.writeBytes("Content-Disposition: form-data; name=\"" + key+"\"" +lineEnd + lineEnd);
                        // Every parameter value must be non-null, because toString is called on
                        // it.
                        request.write(value.toString().getBytes("UTF-8"));
                    }
                    request.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
                    request.flush();
                    request.close();

                    final SynUploadResponse responseObj = new SynUploadResponse();
                    //Process the JSON response
                    String jsonResponse = "";

                    Scanner inStream = new Scanner(conexao.getInputStream());

                    while(inStream.hasNextLine()){
                        jsonResponse += (inStream.nextLine());
                    }

                    // An empty body leaves responseObj unpopulated, yet it is still delivered as a
                    // result without an exception.
                    if(jsonResponse.length() > 0){
                        JSONObject obj = new JSONObject(jsonResponse);
                        responseObj.populateWithJSONObject(obj);
                    }
                    inStream.close();

                    //execute on UI
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable(){
                        public void run(){
                            if(callback!=null){
                                callback.callback(responseObj,null);
                            }
                        }
                    });
                } catch (Exception e) {
                    if(e!=null){
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                        debug(e.getMessage());
                        //Function to return when an error occurs
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable(){
                            public void run(){
                                if(callback!=null){
                                    callback.callback(null,e);
                                }
                            }
                        });
                    }
                }
            }
        })).start();
    }
}
