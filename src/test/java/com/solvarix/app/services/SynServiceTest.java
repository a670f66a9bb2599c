/*
 * Sends SynService requests to the stub back end and checks its response objects through JSON
 * parsing and Parcel round trips. setUp starts the stub and installs a minimal
 * SynApplicationResponse with identifiant 1 before building the service, because content is read
 * for the loaded application. Each request test passes a callback that stores the answer in an
 * AtomicReference, then polls with Backend.until, which keeps the main looper running until the
 * answer from the network thread has been delivered. The server log, a list of request strings, is
 * then searched to see what actually went out.
 */
package com.solvarix.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvarix.app.SynApplication;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynBeaconResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.services.object.SynListValueResponse;
import com.solvarix.app.services.object.SynProductResponse;
import com.solvarix.app.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The app's own SynService against the stub back end, over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class SynServiceTest {
    /**
     * Built again in setUp for every test, after SynApplication.application has been set.
     */
    private SynService service;

    @Before
    public void setUp() {
        // Called only for its side effect, so the stub is running before the service sends
        // anything.
        Backend.server();
        // contents are read for the loaded application
        SynApplication.application = new SynApplicationResponse();
        SynApplication.application.identifiant = 1;
        service = new SynService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void contentByIdAndUnknownId() throws Exception {
        // Two requests are in flight at once; the wait below needs both callbacks, in whatever
        // order they arrive.
        final AtomicReference<SynContentResponse> known = new AtomicReference<>(), unknown = new AtomicReference<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", 21);
        service.getContentById(params, (response, e) -> known.set(response));
        HashMap<String, Object> missing = new HashMap<>();
        missing.put("id", 999);
        service.getContentById(missing, (response, e) -> unknown.set(response));
        Backend.until(() -> known.get() != null && unknown.get() != null);

        assertTrue(known.get().success);
        assertEquals("Photo du village", known.get().title);
        assertEquals("photo", known.get().type);
        assertFalse(unknown.get().success);
        // An unknown id still yields a response object: success is false, errorCode is the
        // not-exists code, and no title is filled.
        assertEquals(SynServiceAbstract.kSynServiceErrorNodeNotExists, unknown.get().errorCode);
        assertNull(unknown.get().title);
    }

    /** A response cached for one login is not served to the next one. */
    @Test
    public void aLoginIsNotAnsweredFromTheCacheOfTheRequestBeforeIt() throws Exception {
        // One holder per step, and the steps must run in order: a content request that fills the
        // cache, a login, then the same content request again.
        final AtomicReference<Object> before = new AtomicReference<>(), token = new AtomicReference<>(), after = new AtomicReference<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", 21);
        service.getContentById(params, (response, e) -> before.set(response));
        // Waiting here means the first answer is already cached before the login starts.
        Backend.until(() -> before.get() != null);
        HashMap<String, Object> login = new HashMap<>();
        login.put("login", "marie");
        login.put("password", "secret");
        // The token from auth is kept so that the log check below can find it in the later
        // request.
        service.auth(login, (response, e) -> token.set(response.token));
        Backend.until(() -> token.get() != null);
        service.getContentById(params, (response, e) -> after.set(response));
        Backend.until(() -> after.get() != null);

        // isCacheLocal false means the repeated request went to the server although the same
        // parameters had just been answered; the log then shows that it carried the new token.
        assertFalse(((SynContentResponse) after.get()).isCacheLocal);
        assertTrue(Backend.server().log.toString().contains("ws_token=" + token.get()));
    }

    @Test
    public void getRequestIsSentAsGet() throws Exception {
        final AtomicReference<SynResponse> answer = new AtomicReference<>();
        HashMap<String, Object> params = new HashMap<>(), options = new HashMap<>();
        params.put("id", 21);
        // These options replace the defaults: GET, array format, cache off with a TTL of 0, so the
        // answer must come from the server and its log line records the method.
        options.put(SynServiceAbstract.kSynServiceRequestMethod, SynServiceAbstract.kSynServiceMethodGet);
        options.put(SynServiceAbstract.kSynServiceRequestFormat, "array");
        options.put(SynServiceAbstract.kSynServiceCacheEnable, SynServiceAbstract.kSynServiceNo);
        options.put(SynServiceAbstract.kSynServiceCacheTtl, 0);
        service.executeRequest("getContentById", params, new SynContentResponse(), options, (response, e) -> answer.set(response));
        Backend.until(() -> answer.get() != null);

        assertTrue(answer.get().success);
        // The stub logs method, name and parameters; {id=21} is how the HashMap of params prints.
        assertTrue(Backend.server().log.toString().contains("GET getContentById {id=21}"));
    }

    /** Every field of an upload reaches the server, in UTF-8; an empty or undecodable file still makes a request. */
    @Test
    public void uploadSendsEveryFieldOfItsFile() throws Exception {
        final AtomicReference<SynUploadResponse> answer = new AtomicReference<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", "Été");
        params.put("form_id", 3);
        // The seven UTF-8 bytes of the text give file_size=7, and this file is typed
        // application/octet-stream, as the checks below expect.
        service.uploadMedia(new SynUploadRequest("bonjour".getBytes("UTF-8"), "café.txt"), params, (response, e) -> answer.set(response));
        Backend.until(() -> answer.get() != null);

        assertTrue(answer.get().success);
        // Only the newest log entry is read; it is the upload because nothing else was sent after
        // it.
        String logged = Backend.server().log.get(Backend.server().log.size() - 1);
        for (String field : new String[] {"label=Été", "form_id=3", "file_name=café.txt", "file_size=7", "file_mimetype=application/octet-stream"}) {
            assertTrue(logged, logged.contains(field));
        }
        // An empty file still gets a MIME type and does not fail.
        assertEquals("application/octet-stream", new SynUploadRequest(new byte[0], "vide.txt").fileMimeType);
        // This four-byte file named photo.png is typed image/png, yet it is too short to give a
        // width, so fileWidth stays 0.
        SynUploadRequest truncated = new SynUploadRequest(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, "photo.png");
        assertEquals("image/png", truncated.fileMimeType);
        assertEquals(0, truncated.fileWidth);
    }

    /**
     * Writes the value into a fresh Parcel and reads it back with its CREATOR, as Android does
     * between processes; setDataPosition(0) rewinds, so reading starts at the first byte written.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** Answers read from JSON and passed through a Parcel keep what they hold. */
    @Test
    public void answersKeepTheirValuesThroughJsonAndParcels() throws Exception {
        // populateWithJSONObject reads both success and result from the JSON, and the parcelled
        // copy must keep both.
        SynBooleanResponse plain = new SynBooleanResponse();
        plain.populateWithJSONObject(new JSONObject("{\"success\":true,\"result\":true}"));
        assertEquals(Boolean.TRUE, plain.result);
        SynBooleanResponse copied = parcelled(plain, SynBooleanResponse.CREATOR);
        assertTrue(copied.success);
        assertEquals(Boolean.TRUE, copied.result);
        // A response that was never populated comes back from a Parcel with result FALSE, not
        // null.
        assertEquals(Boolean.FALSE, parcelled(new SynBooleanResponse(), SynBooleanResponse.CREATOR).result);
        SynIntegerResponse refused = new SynIntegerResponse();
        // A failed answer's error text and code must survive the Parcel as well.
        refused.populateWithJSONObject(new JSONObject("{\"success\":false,\"error\":\"Refus\",\"error_code\":12,\"result\":0}"));
        SynIntegerResponse refusedCopy = parcelled(refused, SynIntegerResponse.CREATOR);
        assertEquals("Refus", refusedCopy.error);
        assertEquals(12, refusedCopy.errorCode);

        SynFormInputsResponse numeric = new SynFormInputsResponse();
        // value_num is read as a double from the nested response object; 2.5 shows that the
        // fraction is kept.
        numeric.populateWithJSONObject(new JSONObject("{\"id\":1,\"type\":\"numeric\",\"response\":{\"value_num\":2.5}}"));
        assertEquals(2.5, numeric.response.value_num, 0);
        SynFormInputsResponse unanswered = new SynFormInputsResponse();
        // A null response does not stop the list values from being read: the single list_value
        // entry is still there.
        unanswered.populateWithJSONObject(new JSONObject("{\"id\":2,\"type\":\"list\",\"response\":null,"
                + "\"list_value\":[{\"id\":7,\"text_value\":\"Oui\"}]}"));
        assertEquals(1, unanswered.listValue.size());
        // Fresh objects come back from a Parcel with their Boolean flags as FALSE rather than
        // null.
        assertEquals(Boolean.FALSE, parcelled(new SynListValueResponse(), SynListValueResponse.CREATOR).isDefaultValue);
        assertEquals(Boolean.FALSE, parcelled(new SynProductResponse(), SynProductResponse.CREATOR).isEnabled);

        SynBeaconResponse beacon = new SynBeaconResponse();
        // One date is parsed from a string, one is built from epoch milliseconds, and one is left
        // unset; the copy must keep the two set dates and keep the unset one null.
        beacon.dateStart = SynResponse.stringToDate("2026-12-01 09:30:00", "yyyy-MM-dd HH:mm:ss");
        beacon.dateDisplay = new Date(1765000000000L);
        SynBeaconResponse beaconCopy = parcelled(beacon, SynBeaconResponse.CREATOR);
        assertEquals(beacon.dateStart, beaconCopy.dateStart);
        assertEquals(beacon.dateDisplay, beaconCopy.dateDisplay);
        assertNull(beaconCopy.dateEnd);
    }
}
