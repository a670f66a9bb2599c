/*
 * Fetches remote content for a connector and turns it into a list of SynContentResponse objects.
 * contentFromConnector first stores the category list, then obtains a GPS location only if the
 * connector URL contains a coordinate placeholder. It builds a placeholder-to-value map from that
 * location and the item's filter, substitutes it into the URL and dispatches on the connector
 * type. For JSON connectors, a background thread performs a GET, flattens the parsed JSON into
 * leaf dictionaries and maps each one through the connector's mapper templates. The result or the
 * error is posted back to the main thread through IContentFromConnector.
 */
package com.solvarix.app.libraries.connectors;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvarix.app.libraries.Tools;
import com.solvarix.app.libraries.location.GPSTracker;
import com.solvarix.app.services.object.SynCategoryResponse;
import com.solvarix.app.services.object.SynConnectorResponse;
import com.solvarix.app.services.object.SynContentResponse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectorManager {

    public static final String TAG = ConnectorManager.class.getSimpleName();

    /**
     * Callers receive either a content list with a null exception or null contents with an
     * exception. On the JSON path the callback runs on the main looper. The missing-location,
     * missing-connector and unknown-type failures call it directly on the caller's thread.
     */
    public interface IContentFromConnector {
        public abstract void callback(ArrayList<SynContentResponse> contents, Exception exception);
    }

    /**
     * These literal tokens are searched for in the connector URL and replaced by buildURL with the
     * current coordinates; a token with no value stays in the URL as written.
     */
    public static final String kKeyParamLatitude = "{latitude}";
    public static final String kKeyParamLongitude = "{longitude}";
    /**
     * Expressed in seconds and multiplied by 1000 for setConnectTimeout, so 10 gives a 10000 ms
     * connect timeout.
     */
    public static final int kConnectorTimeout = 10;

    private Context _context;
    /**
     * Supplied by the constructor and only read by getConnectorById; it may be null, in which case
     * every lookup returns null.
     */
    private ArrayList<SynConnectorResponse> _connectors;
    /**
     * Replaced on every contentFromConnector call and read by getCategoryById while the request
     * parameters are built, so it reflects the categories of the most recent call.
     */
    private ArrayList<SynCategoryResponse> _categories;
    private int _applicationId;

    // Constructor
    public ConnectorManager(Context context, ArrayList connectors, int applicationId) {
        _context = context;
        _connectors = connectors;
        _applicationId = applicationId;
    }

    // Getter connector from identifiant
    public SynConnectorResponse getConnectorById(int identifiantConnector) {
        // Linear scan that returns the first connector whose id matches; it returns null when the
        // list is null or no id matches.
        if (_connectors != null) {
            for (SynConnectorResponse connector : _connectors) {
                if (connector.id == identifiantConnector) {
                    return connector;
                }
            }
        }
        return null;
    }
    // Getter categories from identifiant
    public SynCategoryResponse getCategoryById(int identifiantCategory) {
        // Same first-match scan over the categories; it yields null until contentFromConnector has
        // supplied a list, and buildParamsWithItem then adds no filter parameter.
        if (_categories != null) {
            for (SynCategoryResponse category : _categories) {
                if (category.id == identifiantCategory) {
                    return category;
                }
            }
        }
        return null;
    }

    /* CONTENT FROM CONNECTOR */
    public void contentFromConnector(SynConnectorResponse connector, SynContentResponse item, ArrayList categories, final IContentFromConnector contentCallback) {
        Log.d(TAG, "contentFromConnector()");
        // Must happen before the parameters are built, because the filter lookup in
        // buildParamsWithItem goes through getCategoryById and this field.
        _categories = categories;
        // A location is sought only when the URL has a latitude or longitude token, so connectors
        // without coordinates never touch the GPS tracker.
        if (URLContainsCoordinates(connector.url)) {
            // Both timestamps are truncated to whole seconds before subtracting, so the logged
            // duration is approximate; a 900 ms fix that crosses a second boundary logs 1,
            // otherwise 0.
            long oldTimeStamp = System.currentTimeMillis()/1000;
            GPSTracker gps = new GPSTracker(_context);
            if (gps.canGetLocation()) {
                Location location = gps.getLocation();
                Log.d(TAG, "Location in " + ((System.currentTimeMillis()/1000) - oldTimeStamp) + " seconds");
                contentFromConnectorWithLocation(connector, item, location, new IContentFromConnector() {
                    @Override
                    public void callback(ArrayList<SynContentResponse> contents, Exception exception) {
                        if (contentCallback != null) {
                            contentCallback.callback(contents, exception);
                        }
                    }
                });
            } else {
                if (contentCallback != null) {
                    contentCallback.callback(null, new Exception("Location Tracker Timeout!"));
                }
            }
        } else {
            // A null location means buildParamsWithItem adds no coordinates, so the parameter map
            // holds at most the filter value.
            contentFromConnectorWithLocation(connector, item, null, new IContentFromConnector() {
                @Override
                public void callback(ArrayList<SynContentResponse> contents, Exception exception) {
                    if (contentCallback != null) {
                        contentCallback.callback(contents, exception);
                    }
                }
            });
        }
    }

    /* PRIVATE */
    private void contentFromConnectorWithLocation(SynConnectorResponse connector, SynContentResponse item, Location location, final IContentFromConnector callback) {
        Log.d(TAG, "contentFromConnectorWithLocation()");
        // The original URL template is passed so the filter tokens can be found in it; the
        // substitution itself happens later in buildURL.
        HashMap<String, Object> params = buildParamsWithItem(item, location, connector.url);
        contentFromConnectorWithParams(connector, params, new IContentFromConnector() {
            @Override
            public void callback(ArrayList<SynContentResponse> contents, Exception exception) {
                if (callback != null) {
                    callback.callback(contents, exception);
                }
            }
        });
    }
    private void contentFromConnectorWithParams(final SynConnectorResponse connector, final HashMap<String, Object> params, final IContentFromConnector callback) {
        Log.d(TAG, "contentFromConnectorWithParams()");
        if (connector != null) {
            // The type comparison ignores case, so "JSON" and "Json" both take the JSON path; any
            // other value ends in the unknown-connector error.
            if (connector.type.equalsIgnoreCase("json")) {
                contentFromJSONConnector(connector, params, new IContentFromConnector() {
                    @Override
                    public void callback(ArrayList<SynContentResponse> contents, Exception exception) {
                        if (callback != null) {
                            callback.callback(contents, exception);
                        }
                    }
                });
            } else if (connector.type.equalsIgnoreCase("rss")) {
                contentFromRSSConnector(connector, params, new IContentFromConnector() {
                    @Override
                    public void callback(ArrayList<SynContentResponse> contents, Exception exception) {
                        if (callback != null) {
                            callback.callback(contents, exception);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.callback(null, new Exception("Unknow connector!"));
                }
            }
        } else {
            if (callback != null) {
                callback.callback(null, new Exception("Missing connector!"));
            }
        }
    }
    private void contentFromRSSConnector(SynConnectorResponse connector, final HashMap<String, Object> params, final IContentFromConnector callback) {
        Log.d(TAG, "contentFromRSSConnector()");
        if (connector == null) {
            if (callback != null) {
                callback.callback(null, new Exception("Missing connector!"));
            }
        }
    }
    private void contentFromJSONConnector(SynConnectorResponse connector, final HashMap<String, Object> params, final IContentFromConnector callback) {
        Log.d(TAG, "contentFromJSONConnector()");
        if (connector != null) {
            // The mapper JSON is parsed and the URL is built on the calling thread before the
            // worker starts, so both are fixed values captured by the runnable.
            final HashMap<String,Object> mapper = getMapper(connector);
            final String urlService = buildURL(connector.url, params);
            // Network I/O runs on a new thread. Every outcome, success or failure, is handed back
            // through a Handler on the main looper rather than on this worker.
            Thread runner = new Thread(new Runnable() {
                public void run() {
                    String response = "";
                    try {
                        // Open Connection
                        URL url = new URL(urlService);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        // Only the connect phase is bounded here; reading the body uses the
                        // connection's default read timeout.
                        urlConnection.setConnectTimeout(kConnectorTimeout * 1000);
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoOutput(false);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("Accept", "application/json");

                        // Read Stream
                        Scanner inStream = new Scanner(urlConnection.getInputStream());
                        while (inStream.hasNextLine())
                            response += (inStream.nextLine());
                        ArrayList<SynContentResponse> contents = null;
                        if (response != null) {
                            // JSON to dictionary
                            JSONObject jObject = new JSONObject(response);
                            HashMap<String,Object> dictionnary = JSONObjectToHashMap(jObject);

                            // Split All Objects in Array
                            ArrayList objects = searchObjects(dictionnary);

                            // Map Objects With Content Object
                            contents = objectsToContents(objects, mapper);
                        }
                        final ArrayList<SynContentResponse> finalContents = contents;
                        // Posting to the main looper lets callbacks update views directly;
                        // contents is copied into a final local so the posted runnable can capture
                        // it.
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.callback(finalContents, null);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        if (e != null) {
                            Log.e(TAG, e.getMessage() + " || " + e.getCause());
                            final Exception ef = e;
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.callback(null, ef);
                                    }
                                }
                            });
                        }
                    }
                }
            });
            runner.start();
        }
    }

    private boolean URLContainsCoordinates(String url) {
        if (url != null) {
            // The check is true if either token is present, so a URL containing only "{latitude}"
            // still triggers a location request.
            return (Tools.stringContainsSubString(url, kKeyParamLatitude, true) || Tools.stringContainsSubString(url, kKeyParamLongitude, true));
        }
        return false;
    }
    /**
     * Builds the placeholder-to-value map that buildURL substitutes. Coordinates are added only
     * when a location was obtained. With the filter enabled, each {...} token of the URL is
     * scanned for (name) groups. When a name equals, ignoring case, the reference of category
     * item.filterCategory, the whole token maps to item.filterValue, URL-encoded. For example "?q={tag(city)}"
     * with reference "city" and filterValue "Paris" puts "{tag(city)}" -> "Paris". The filter
     * lookup depends on _categories, which contentFromConnector sets first.
     */
    private HashMap<String, Object> buildParamsWithItem(SynContentResponse item, Location location, String url) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (location != null) {
            params.put(ConnectorManager.kKeyParamLatitude, location.getLatitude());
            params.put(ConnectorManager.kKeyParamLongitude, location.getLongitude());
        }
        if (Tools.booleanFromInt(item.filterEnable)) {
            // Matches brace tokens made only of letters, digits and parentheses, so a token like
            // "{tag(city)}" is found but one containing an underscore or a space is not.
            String pattern = "\\{([a-zA-Z0-9\\(\\)]*)\\}";
            ArrayList<String> attributes = matchWithRegex(url, pattern);
            if (attributes != null) {
                // Picks out each "(name)" group inside a token; a token with several groups is
                // checked against the category once per group.
                String pattern2 = "\\(([a-zA-Z0-9]*)\\)";
                for (String attribute : attributes) {
                    ArrayList<String> categories = matchWithRegex(attribute, pattern2);
                    if (categories != null) {
                        for (String store : categories) {
                            // The group text still carries its parentheses from the match, so they
                            // are stripped before comparing with the category reference.
                            String category = store.replace("(", "").replace(")", "");
                            SynCategoryResponse categoryObject = getCategoryById(item.filterCategory);
                            if (categoryObject != null) {
                                if (category.equalsIgnoreCase(categoryObject.reference)){
                                    if (item.filterValue != null) {
                                        try {
                                            // The key is the whole token including braces, which
                                            // is exactly the text buildURL replaces. UTF-8 is a
                                            // charset every Java platform supports, so the catch
                                            // does not fire in practice.
                                            params.put(attribute, java.net.URLEncoder.encode(item.filterValue, "UTF-8"));
                                        } catch (java.io.UnsupportedEncodingException e) {
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return params;
    }
    private String buildURL(String url, HashMap<String, Object> params) {
        // String.replace is literal and replaces every occurrence. For example
        // "api?lat={latitude}&lng={longitude}" with 48.85 and 2.35 becomes
        // "api?lat=48.85&lng=2.35". Keys without a token in the URL change nothing.
        String finalURL = new String(url);
        for (String key : params.keySet()) {
            // Coordinates are stored as Double, so their toString form, such as 48.8566, is what
            // lands in the URL.
            String feedValue = params.get(key).toString();
            if (feedValue != null) {
                finalURL = finalURL.replace(key, feedValue);
            }
        }
        return finalURL;
    }

    /**
     * Recursively collects leaf dictionaries. For {"data":{"items":[{"a":1},{"b":{"c":2}}]}} the
     * result is [{a:1},{c:2}], because the outer, data and {b:...} maps all contain nested values.
     */
    private ArrayList searchObjects(Object object) {
        try {
            ArrayList result = new ArrayList();
            if (object != null) {
                if (object instanceof ArrayList) {
                    ArrayList arrayValue = (ArrayList) object;
                    // Primitive elements of an array, such as strings or numbers, are skipped;
                    // only maps and nested arrays contribute results.
                    for (Object value : arrayValue) {
                        if (value instanceof HashMap) {
                            HashMap dico = (HashMap) value;
                            ArrayList temp = searchObjectsInDictionnary(dico);
                            result.addAll(temp);
                        } else if (value instanceof ArrayList) {
                            ArrayList temp = searchObjects(value);
                            result.addAll(temp);
                        }
                    }
                } else if (object instanceof HashMap) {
                    ArrayList temp = searchObjectsInDictionnary((HashMap) object);
                    result.addAll(temp);
                }
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }
    private ArrayList searchObjectsInDictionnary(HashMap dictionnary) {
        try {
            ArrayList result = new ArrayList();
            // Records whether any value is a nested map or list, because only maps without such
            // children count as content objects.
            boolean hasChild = false;
            // Keys come from a HashMap, so results from different sibling keys appear in hash
            // order, not in the order of the JSON text; order within an array is kept.
            for (Object key : dictionnary.keySet()) {
                Object subValue = dictionnary.get(key);
                // Sub Array
                if (subValue instanceof ArrayList) {
                    ArrayList temp = searchObjects(subValue);
                    result.addAll(temp);
                    hasChild = true;
                } else if (subValue instanceof HashMap) {
                    ArrayList temp = searchObjects(subValue);
                    result.addAll(temp);
                    hasChild = true;
                }
            }
            // A map with nested values is never added itself, so its scalar fields are dropped
            // even if it also holds them; only its descendants contribute.
            if (!hasChild) {
                result.add(dictionnary);
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    // Mapper Tools
    private HashMap<String,Object> getMapper(SynConnectorResponse connector) {
        // Starts empty, so a missing or unparsable mapper yields an empty map. Every object then
        // maps to null in dictionaryToContent because no key matches.
        HashMap<String, Object> result = new HashMap<String, Object>();
        if (connector != null) {
            if (connector.mapperAttributs != null) {
                String mapper = connector.mapperAttributs;
                try {
                    JSONObject jObject = new JSONObject(mapper);
                    result = JSONObjectToHashMap(jObject);
                } catch (Exception e) {
                    if (e != null) {
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                    }
                }
            }
        }
        return result;
    }
    /**
     * Nested arrays and objects are converted recursively. If reading an element throws, the error
     * is logged and the elements converted so far are returned.
     */
    private ArrayList<Object> JSONArrayToArrayList(JSONArray jsonArray) {
        ArrayList<Object> result = null;
        if (jsonArray != null) {
            result = new ArrayList<Object>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object anObject = jsonArray.get(i);
                    if (anObject instanceof JSONObject) {
                        HashMap<String, Object> hasMap = JSONObjectToHashMap((JSONObject) anObject);
                        result.add(hasMap);
                    } else if (anObject instanceof JSONArray) {
                        ArrayList<Object> arrayList = JSONArrayToArrayList((JSONArray) anObject);
                        result.add(arrayList);
                    } else {
                        result.add(anObject);
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                }
            }
        }
        return result;
    }
    /**
     * Scalars, including the org.json NULL marker, are stored unchanged. That marker prints as
     * "null", which getValueFromObject later replaces with an empty string.
     */
    private HashMap<String,Object> JSONObjectToHashMap(JSONObject jsonObject) {
        HashMap<String,Object> result = null;
        if (jsonObject != null) {
            result = new HashMap<String,Object>();
            try {
                Iterator<?> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONObject) {
                        HashMap<String,Object> hasMap = JSONObjectToHashMap((JSONObject)value);
                        result.put(key, hasMap);
                    } else if (value instanceof JSONArray) {
                        ArrayList<Object> arrayList = JSONArrayToArrayList((JSONArray)value);
                        result.put(key, arrayList);
                    } else {
                        result.put(key, value);
                    }
                }
            } catch (Exception e) {
                if (e != null) {
                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                }
            }
        }
        return result;
    }
    /**
     * group(0) is the whole match including its delimiters, so callers get tokens such as "{name}"
     * or "(city)" and strip the delimiters themselves.
     */
    private ArrayList<String> matchWithRegex(String inputString, String patternString) {
        try {
            ArrayList<String> matchs = new ArrayList<String>();
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(inputString);
            while (matcher.find()) {
                String textFound = matcher.group(0);
                matchs.add(textFound);
            }
            return matchs;
        } catch (Exception e) {
            throw e;
        }
    }
    private ArrayList<String> extractParamsFromMapper(HashMap<String, Object> mapper, String attributeName) {
        try {
            ArrayList<String> params = new ArrayList<String>();
            if (mapper != null && attributeName != null) {
                // Unlike the URL pattern, underscores are allowed here, so mapper templates can
                // refer to source keys like "{first_name}".
                String pattern = "\\{([a-zA-Z0-9_\\(\\)]*)\\}";
                params = matchWithRegex(attributeName, pattern);
            }
            return params;
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Replaces each placeholder of the template with the object's value. For template "{name} -
     * {city}" and object {name:"Cafe", city:"null"}, the result is "Cafe - ". A placeholder whose
     * key is absent, or whose value is Java null, stays in the text.
     */
    private String getValueFromObject(HashMap<String, Object> object, String sourcemapper, ArrayList<String> params) {
        try {
            String finalValue = new String(sourcemapper);
            if (params != null && object != null) {
                for (String param : params) {
                    // The lookup key is the token without braces and is case-sensitive, unlike the
                    // mapper keys matched in dictionaryToContent.
                    String key = param.replace("{", "").replace("}", "");
                    if (object.containsKey(key)) {
                        Object value = object.get(key);
                        if (value != null) {
                            if (value instanceof String) {
                                // A JSON null, or the literal text "null" in any case, is blanked
                                // rather than printed.
                                if (((String)value).equalsIgnoreCase("null")) {
                                    finalValue = finalValue.replace(param, "");
                                } else {
                                    finalValue = finalValue.replace(param, (String) value);
                                }
                            } else {
                                if (value.toString().equalsIgnoreCase("null")) {
                                    finalValue = finalValue.replace(param, "");
                                } else {
                                    finalValue = finalValue.replace(param, value.toString());
                                }
                            }
                        }
                    }
                }
            }
            return finalValue;
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Builds one content per leaf dictionary in the same order. A dictionary that maps to null is
     * still appended, so the list length equals the number of leaves.
     */
    private ArrayList<SynContentResponse> objectsToContents(ArrayList<HashMap> objects, HashMap mapper) {
        try {
            ArrayList<SynContentResponse> result = new ArrayList<SynContentResponse>();
            if (objects != null) {
                for (HashMap object : objects) {
                    SynContentResponse content = dictionaryToContent(object, mapper);
                    result.add(content);
                }
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Returns null when the dictionary is null or no mapper key names a known attribute. Otherwise
     * it fills only the fields whose mapper key is present.
     */
    private SynContentResponse dictionaryToContent(HashMap dictionnary, HashMap<String,Object> mapper) {
        SynContentResponse content = null;
        if (dictionnary != null) {
            try {
                String[] attributs = getContentAttributs();
                for (String atributName : attributs) {
                    // Mapper keys are matched to attribute names ignoring case, so "Title" in the
                    // mapper fills the title field.
                    for (String key : mapper.keySet()) {
                        if (atributName.equalsIgnoreCase(key)) {
                            // Instance
                            if (content == null) {
                                // Created lazily on the first matching key, with isVisible set to
                                // 1 as its default.
                                content = new SynContentResponse();
                                content.isVisible = 1;
                            }
                            // Found Mapper
                            String sourcemapper = mapper.get(key).toString();
                            // The mapper argument only has to be non-null here; the placeholders
                            // come from the template string alone.
                            ArrayList<String> params = extractParamsFromMapper(mapper, sourcemapper);
                            String value = getValueFromObject(dictionnary, sourcemapper, params);

                            // Fill
                            if (key.equalsIgnoreCase("id")) {
                                try {
                                    // Spaces and dots are removed before parsing, so "1.234"
                                    // becomes 1234 and "12.5" becomes 125. A result that still is
                                    // not an integer leaves identifiant at its default.
                                    content.identifiant = Integer.parseInt(value.toString().trim().replace(" ", "").replace(".", ""));
                                } catch (Exception e) {
                                }
                            }
                            if (key.equalsIgnoreCase("title")) {
                                content.title = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("type")) {
                                content.type = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("icon_name")) {
                                content.iconName = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("subtitle")) {
                                content.subtitle = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("content")) {
                                content.content = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("event_start")) {
                                content.eventStart = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("event_end")) {
                                content.eventEnd = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("preview_url")) {
                                content.previewUrl = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("banner_url")) {
                                content.bannerUrl = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("media_url")) {
                                content.mediaUrl = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("youtube_url")) {
                                content.youtubeUrl = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("web_url")) {
                                content.webUrl = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("address_lng")) {
                                try {
                                    // Coordinates are kept as text with no numeric check, so a
                                    // template with literal parts passes them through unchanged.
                                    content.addressLng = value.toString();
                                } catch (Exception e) {
                                }
                            }
                            if (key.equalsIgnoreCase("address_lat")) {
                                try {
                                    content.addressLat = value.toString();
                                } catch (Exception e) {
                                }
                            }
                            if (key.equalsIgnoreCase("address_street1")) {
                                content.addressStreet1 = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("address_street2")) {
                                content.addressStreet2 = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("address_city")) {
                                content.addressCity = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("address_zip")) {
                                content.addressZip = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("address_country")) {
                                content.addressCountry = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("contact_phone")) {
                                content.contactPhone = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("contact_mail")) {
                                content.contactMail = String.valueOf(value);
                            }
                            if (key.equalsIgnoreCase("share_enable")) {
                                try {
                                    // A missing or non-integer value leaves the field at its
                                    // default, as for the display order.
                                    content.shareEnable = Integer.parseInt(value.toString());
                                } catch (Exception e) {
                                }
                            }
                            if (key.equalsIgnoreCase("display_order")) {
                                try {
                                    // A non-numeric or out-of-range value, including an unreplaced
                                    // "{...}" token, is ignored and the order keeps its default.
                                    content.displayOrder = Integer.parseInt(value.toString());
                                } catch (Exception e) {
                                }
                            }
                            if (key.equalsIgnoreCase("accessibility")) {
                                content.accessibility = String.valueOf(value);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        }
        return content;
    }
    /**
     * Lists the mapper keys that dictionaryToContent recognises. A mapper key outside this list
     * never matches and is ignored, and a new array is built on each call.
     */
    private String[] getContentAttributs() {
        String[] attributes = new String[]{
                "id",
                "title",
                "type",
                "icon_name",
                "subtitle",
                "content",
                "event_start",
                "event_end",
                "publish_date",
                "publish_author",
                "preview_url",
                "banner_url",
                "media_url",
                "youtube_url",
                "web_url",
                "address_lng",
                "address_lat",
                "address_street1",
                "address_street2",
                "address_city",
                "address_zip",
                "address_country",
                "contact_phone",
                "contact_mail",
                "share_enable",
                "display_order",
                "accessibility"
        };
        return attributes;
    }
}
