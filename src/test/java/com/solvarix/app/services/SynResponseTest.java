package com.solvarix.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynResponseTest {

	@Test
	public void envelopeGivesSuccessAndError() throws Exception {
		SynResponse ok = new SynResponse();
		ok.populateWithJSONObject(new JSONObject("{\"success\":true,\"error\":\"\",\"error_code\":0,\"result\":{}}"));
		assertTrue(ok.success);

		SynResponse failed = new SynResponse();
		failed.populateWithJSONObject(new JSONObject("{\"success\":false,\"error\":\"Unknown content\",\"error_code\":3}"));
		assertFalse(failed.success);
		assertEquals(3, failed.errorCode);
		assertEquals("Unknown content", failed.error);
	}
}
