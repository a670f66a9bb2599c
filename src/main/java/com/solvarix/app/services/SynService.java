/*
 * Stores the given application Context in a field inherited from its parent class.
 */
package com.solvarix.app.services;

import android.content.Context;

public class SynService extends SynServiceFunctions {

	private static SynService             _instance;

	public SynService(Context appContext) {
		_appContext = appContext;
	}

}
