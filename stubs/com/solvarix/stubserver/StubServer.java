package com.solvarix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's back end (which cannot be had): a small working web service on the JDK's HTTP server. It
 * answers https://engine.example/services/islive and /services/request/NAME (every web-service function), the
 * version check on https://v11.engine.example, the Retrofit calls on http://v11.engine.example/, the media it names
 * and the connector feeds. Its state is loaded from stubs/stub-data.json and changed by the requests.
 * <p>
 * Run on its own: {@code java -cp target/classes com.solvarix.stubserver.StubServer [httpsPort httpPort]}.
 */
public class StubServer {
    public static final int ERROR_MISSING_PARAMETER = 1, ERROR_UPLOAD = 3, ERROR_NODE_NOT_EXISTS = 9,
            ERROR_FUNCTION_NOT_IMPLEMENTED = 11, ERROR_NO_RESULT = 12;

    private static StubServer running;

    private final JsonObject data;
    private final File stubsDir;
    private final File uploadDir;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /** Every request received, "name params", newest last. */
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StubServer(File stubsDir) throws IOException {
        this.stubsDir = stubsDir;
        this.data = new JsonParser().parse(new String(Files.readAllBytes(new File(stubsDir, "stub-data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        this.uploadDir = Files.createTempDirectory("stub-uploads").toFile();
    }

    /** The server of this JVM, started once on 443 and 80 with the build's key pair (target/stub-server.p12). */
    public static synchronized StubServer startDefault() throws Exception {
        if (running == null) {
            running = new StubServer(new File("stubs"));
            running.start(443, 80, new File("target/stub-server.p12"));
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("stubs"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 443, args.length > 1 ? Integer.parseInt(args[1]) : 80,
                new File("target/stub-server.p12"));
        System.out.println("stub server running");
    }

    public void start(int httpsPort, int httpPort, File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    /** The loaded state, which tests and the start command may change as the back office would. */
    public JsonObject data() {
        return data;
    }

    // ---------------------------------------------------------------------------------------------
    //    Transport
    // ---------------------------------------------------------------------------------------------
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/media/")) {
                serveFile(exchange, path.substring("/media/".length()));
                return;
            }
            if (path.startsWith("/payment/")) {
                // the payment page of a payment service that cannot be had: it takes no payment, so it offers only to
                // cancel, the page the app watches for
                send(exchange, "text/html; charset=utf-8", "<html><body><a href=\"/payment/cancelPaiement#\">Annuler</a></body></html>"
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/services/islive")) {
                send(exchange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, Object> params = parseParams(exchange, body);
            String answer;
            synchronized (this) {
                log.add(exchange.getRequestMethod() + " " + name + " " + params);
                answer = gson.toJson(path.startsWith("/feeds/") ? feed(name) : answer(name, params));
            }
            send(exchange, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, "application/json", gson.toJson(error(ERROR_FUNCTION_NOT_IMPLEMENTED, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(uploadDir, name);
        if (!file.isFile()) file = new File(new File(stubsDir, "media"), name);
        if (name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, type, Files.readAllBytes(file.toPath()));
    }

    /** Form fields, a JSON object, multipart parts up to the close delimiter (UTF-8 text) or the query string. */
    private Map<String, Object> parseParams(HttpExchange exchange, byte[] body) {
        Map<String, Object> params = new LinkedHashMap<>();
        String sent = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")), type = sent.toLowerCase();
        if (exchange.getRequestURI().getRawQuery() != null) parseForm(exchange.getRequestURI().getRawQuery(), params);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, sent.substring(type.indexOf("boundary=") + 9), params);
        } else if (type.contains("json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                params.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue());
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, Object> params) {
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            if (part.startsWith("--")) break; // the close delimiter ends the body
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) continue;
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            params.put(name, name.equals("file_data") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------------------------------------
    //    Web-service functions
    // ---------------------------------------------------------------------------------------------
    private JsonObject answer(String name, Map<String, Object> p) throws IOException {
        switch (name) {
            case "auth": {
                JsonObject user = findUser(p);
                if (user == null) return error(ERROR_NO_RESULT, "Identifiant ou mot de passe incorrect");
                JsonObject token = new JsonObject();
                token.addProperty("token", UUID.randomUUID().toString());
                return ok(token);
            }
            case "disconnect": return okBoolean();
            case "appHasNewVersion": return newVersion(p);
            case "getApplication": return one(find("applications", "app_secret_key", p.get("appSecretKey")), "Application inconnue");
            case "getApplicationByCode": return one(find("applications", "code", p.get("code")), "Application inconnue");
            case "getApplications": {
                JsonArray apps = new JsonArray();
                for (JsonElement app : data.getAsJsonArray("applications")) {
                    Object android = p.get("identifierAndroid");
                    if (android == null || android.equals(str(app, "identifier_android"))) apps.add(app);
                }
                return ok(apps);
            }
            case "getContentById": return one(findContent(data.getAsJsonArray("contents"), intParam(p, "id")), "Contenu inconnu");
            case "getAppStyles": return ok(ofApp("styles", p));
            case "getAppColors": return ok(ofApp("colors", p));
            case "getAppFonts": return ok(ofApp("fonts", p));
            case "getAppCategories": return ok(ofApp("categories", p));
            case "getConnectors": return ok(ofApp("connectors", p));
            case "getPaiementModuleByApp": return ok(ofApp("payment_modules", p));
            case "getBeacons": return ok(ofApp("beacons", p));
            case "getProfilForm": return one(find("forms", "id", profilFormId(p)), "Formulaire inconnu");
            case "getMobinaute": return one(find("users", "id", p.get("id")), "Utilisateur inconnu");
            case "registerMobinaute": return registerMobinaute(p);
            case "forgetPassword": {
                Object address = p.containsKey("email") ? p.get("email") : p.get("login");
                JsonObject user = address == null ? null : find("users", "email", address);
                if (user == null && address != null) user = find("users", "login", address);
                return user == null ? error(ERROR_NO_RESULT, "Adresse inconnue") : okBoolean();
            }
            case "setResponseProfilForm": {
                JsonObject user = find("users", "id", p.get("mobinauteId")), answer = setResponse(p);
                if (user != null && answer.get("success").getAsBoolean()) keepProfile(user, p.get("responses"));
                return answer;
            }
            case "setResponseDynamicForm": return setResponse(p);
            case "registerDevice": return ok(store("devices", p));
            case "addToGroup": return ok(store("groups", p));
            case "logBeacon": return ok(store("beacon_logs", p));
            case "updateDeviceUserData":
            case "addDeviceLocation":
            case "updateBadgeValue":
            case "removeFromGroup":
                store(name, p);
                return okBoolean();
            case "paypalPurchase": {
                JsonObject product = find("products", "id", p.get("productId"));
                if (product == null) return error(ERROR_NODE_NOT_EXISTS, "Produit inconnu");
                return ok(new com.google.gson.JsonPrimitive("https://engine.example/payment/" + product.get("id").getAsInt() + "?quantity=" + p.get("quantity")));
            }
            case "uploadMedia": return upload(p);
            case "getContentApplication": return contentOf(intParam(p, "appId"), find("users", "id", p.get("mobinauteId")));
            case "authentification": {
                JsonObject user = findUser(p);
                if (user == null) return error(ERROR_NO_RESULT, "Identifiant ou mot de passe incorrect");
                return contentOf(intParam(p, "appId"), user);
            }
            default: return error(ERROR_FUNCTION_NOT_IMPLEMENTED, "Fonction inconnue : " + name);
        }
    }

    private JsonObject newVersion(Map<String, Object> p) {
        JsonObject app = find("applications", "identifier_android", p.get("bundle"));
        if (app == null) return error(ERROR_NO_RESULT, "Application inconnue");
        if (compareVersions(str(app, "version_android"), String.valueOf(p.get("version"))) <= 0) {
            return error(ERROR_NO_RESULT, "Pas de nouvelle version");
        }
        JsonObject result = new JsonObject();
        result.addProperty("store_url", str(app, "store_url_android"));
        result.addProperty("version", str(app, "version_android"));
        result.addProperty("force_update", app.get("force_update_android").getAsInt());
        return ok(result);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int left = i < x.length ? parseInt(x[i]) : 0, right = i < y.length ? parseInt(y[i]) : 0;
            if (left != right) return Integer.compare(left, right);
        }
        return 0;
    }

    private JsonObject registerMobinaute(Map<String, Object> p) {
        if (p.get("login") == null || p.get("password") == null) return error(ERROR_MISSING_PARAMETER, "Identifiant et mot de passe requis");
        if (find("users", "login", p.get("login")) != null) return error(ERROR_NO_RESULT, "Cet identifiant est déjà utilisé");
        JsonObject user = new JsonObject();
        for (String key : new String[]{"login", "password", "email", "firstname", "lastname"}) {
            if (p.get(key) != null) user.addProperty(key, String.valueOf(p.get(key)));
        }
        user.addProperty("app_id", intParam(p, "appId"));
        keepProfile(user, p.get("responses"));
        return ok(store("users", user));
    }

    /** Keeps a user's answers to the profile form, by input id, over those given before. */
    private void keepProfile(JsonObject user, Object responses) {
        JsonObject profile = user.has("profile") ? user.getAsJsonObject("profile") : new JsonObject();
        JsonElement given = gson.toJsonTree(responses);
        if (given.isJsonObject()) {
            for (Map.Entry<String, JsonElement> answer : given.getAsJsonObject().entrySet()) profile.add(answer.getKey(), answer.getValue());
        }
        user.add("profile", profile);
    }

    /** The application's profile form holding this user's answers, in the value field its rows read; null when it has none. */
    private JsonObject profileFormOf(int appId, JsonObject user) {
        JsonObject app = find("applications", "id", appId);
        JsonObject form = app == null ? null : find("forms", "id", app.get("profil_form_id"));
        if (form == null) return null;
        form = form.deepCopy();
        JsonObject profile = user.has("profile") ? user.getAsJsonObject("profile") : new JsonObject();
        for (JsonElement input : form.getAsJsonArray("inputs_form")) {
            JsonObject row = input.getAsJsonObject();
            JsonElement value = profile.get(row.get("id").getAsString());
            String type = str(row, "type").toLowerCase();
            if (value == null || type.equals("pass")) continue;
            JsonObject response = new JsonObject();
            String field = type.equals("integer") || type.equals("numeric") ? "value_num"
                    : type.startsWith("date") || type.equals("time") ? "value_datetime"
                    : type.startsWith("list") ? "value_list_id" : "value_text";
            response.add(field, value);
            row.add("response", response);
        }
        return form;
    }

    private JsonObject setResponse(Map<String, Object> p) {
        int formId = intParam(p, "formId");
        JsonObject form = find("forms", "id", formId);
        if (form == null) return error(ERROR_NODE_NOT_EXISTS, "Formulaire inconnu");
        String user = String.valueOf(p.get("mobinauteId"));
        JsonArray answered = form.has("answered_by") ? form.getAsJsonArray("answered_by") : new JsonArray();
        if (form.get("unique_field").getAsInt() == 1 && !"0".equals(user) && answered.contains(new com.google.gson.JsonPrimitive(user))) {
            return error(ERROR_NO_RESULT, "Vous avez déjà répondu à ce formulaire");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("form_id", formId);
        answer.addProperty("mobinaute_id", user);
        answer.add("responses", gson.toJsonTree(p.get("responses")));
        if (p.get("productId") != null) {
            answer.addProperty("product_id", intParam(p, "productId"));
            answer.addProperty("product_quantity", intParam(p, "productQuantity"));
        }
        store("answers", answer);
        if (form.get("unique_field").getAsInt() == 1 && !"0".equals(user)) {
            answered.add(user);
            form.add("answered_by", answered);
        }
        return okBoolean();
    }

    private JsonObject upload(Map<String, Object> p) throws IOException {
        if (!(p.get("file_data") instanceof byte[])) return error(ERROR_UPLOAD, "Fichier manquant");
        String original = String.valueOf(p.get("file_name")).replaceAll("[^A-Za-z0-9._-]", "_");
        String name = UUID.randomUUID().toString().substring(0, 8) + "_" + original;
        Files.write(new File(uploadDir, name).toPath(), (byte[]) p.get("file_data"));
        JsonObject result = new JsonObject();
        result.addProperty("file_name", name);
        result.addProperty("file_url", "https://engine.example/media/" + name);
        result.addProperty("file_thumb_url", "https://engine.example/media/" + name);
        return ok(result);
    }

    /** The application's root contents, in the Retrofit envelope; after a login the first one carries the user. */
    private JsonObject contentOf(int appId, JsonObject user) {
        JsonArray roots = new JsonArray();
        for (JsonElement content : data.getAsJsonArray("contents")) {
            if (content.getAsJsonObject().get("app_id").getAsInt() == appId) roots.add(content.deepCopy());
        }
        if (roots.size() == 0) return error(ERROR_NO_RESULT, "Application sans contenu");
        if (user != null) {
            unprotect(roots);
            JsonObject mobinaute = user.deepCopy();
            mobinaute.remove("password");
            mobinaute.remove("profile");
            roots.get(0).getAsJsonObject().add("mobinaute", mobinaute);
            roots.get(0).getAsJsonObject().add("profil_form", profileFormOf(appId, user));
        }
        return ok(roots);
    }

    /** A signed-in user of the application may see its protected contents. */
    private static void unprotect(JsonArray contents) {
        for (JsonElement content : contents) {
            JsonObject c = content.getAsJsonObject();
            if ("protege".equals(str(c, "accessibility"))) c.addProperty("accessibility", "membre");
            if (c.has("nodes")) unprotect(c.getAsJsonArray("nodes"));
        }
    }

    private JsonObject feed(String name) {
        JsonObject feeds = data.getAsJsonObject("feeds");
        String key = name.replace(".json", "");
        return feeds.has(key) ? feeds.getAsJsonObject(key) : error(ERROR_NODE_NOT_EXISTS, "Flux inconnu");
    }

    // ---------------------------------------------------------------------------------------------
    //    State
    // ---------------------------------------------------------------------------------------------
    private JsonObject findUser(Map<String, Object> p) {
        Object login = p.get("login");
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            boolean sameLogin = login != null && (login.equals(str(u, "login")) || login.equals(str(u, "email")));
            if (sameLogin && String.valueOf(p.get("password")).equals(str(u, "password"))
                    && (!p.containsKey("appId") || u.get("app_id").getAsInt() == intParam(p, "appId"))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject find(String table, String key, Object value) {
        if (value == null) return null;
        for (JsonElement row : data.getAsJsonArray(table)) {
            JsonElement field = row.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(String.valueOf(value))) return row.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject findContent(JsonArray contents, int id) {
        for (JsonElement content : contents) {
            JsonObject c = content.getAsJsonObject();
            if (c.get("id").getAsInt() == id) return c;
            if (c.has("nodes")) {
                JsonObject found = findContent(c.getAsJsonArray("nodes"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Object profilFormId(Map<String, Object> p) {
        JsonObject app = find("applications", "id", p.get("synAppId"));
        return app == null ? null : app.get("profil_form_id");
    }

    private JsonArray ofApp(String table, Map<String, Object> p) {
        JsonArray rows = new JsonArray();
        Object appId = p.containsKey("synAppId") ? p.get("synAppId") : p.get("appId");
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (String.valueOf(appId).equals(row.getAsJsonObject().get("app_id").getAsString())) rows.add(row);
        }
        return rows;
    }

    /** Appends a row with a new id and returns that id. */
    private JsonElement store(String table, Object row) {
        if (!data.has(table)) data.add(table, new JsonArray());
        JsonArray rows = data.getAsJsonArray(table);
        JsonObject stored = row instanceof JsonObject ? (JsonObject) row : gson.toJsonTree(row).getAsJsonObject();
        int id = 1;
        for (JsonElement existing : rows) {
            if (existing.getAsJsonObject().has("id")) id = Math.max(id, existing.getAsJsonObject().get("id").getAsInt() + 1);
        }
        stored.addProperty("id", id);
        rows.add(stored);
        return new com.google.gson.JsonPrimitive(id);
    }

    private static int intParam(Map<String, Object> p, String key) {
        return parseInt(String.valueOf(p.get(key)));
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonElement row, String key) {
        JsonElement value = row.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.addProperty("error", "");
        envelope.addProperty("error_code", 0);
        envelope.add("result", result);
        return envelope;
    }

    private static JsonObject okBoolean() {
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        return ok(result);
    }

    private static JsonObject one(JsonObject row, String unknown) {
        return row == null ? error(ERROR_NODE_NOT_EXISTS, unknown) : ok(row);
    }

    static JsonObject error(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", false);
        envelope.addProperty("error", message);
        envelope.addProperty("error_code", code);
        return envelope;
    }
}
