package com.solvarix.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvarix.app.SynApplication;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The app's own SynService against the stub back end, over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public class SynServiceTest {
    private SynService service;

    @Before
    public void setUp() {
        Backend.server();
        // contents are read for the loaded application
        SynApplication.application = new SynApplicationResponse();
        SynApplication.application.identifiant = 1;
        service = new SynService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void contentByIdAndUnknownId() throws Exception {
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
        assertEquals(SynServiceAbstract.kSynServiceErrorNodeNotExists, unknown.get().errorCode);
        assertNull(unknown.get().title);
    }
}
