/*
 * Contract for responses that are filled from JSON and turned back into key-value maps.
 */
package com.solvarix.app.services;

import java.util.HashMap;

import org.json.JSONObject;

public interface SynResponseInterface {

	public void populateWithJSONObject(JSONObject jsonObjectSource);

	public HashMap<String, Object> toDictionary();

}
