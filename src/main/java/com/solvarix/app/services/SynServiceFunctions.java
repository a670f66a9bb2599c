package com.solvarix.app.services;

import com.solvarix.app.libraries.version.SynModelCheckVersion;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynBeaconResponse;
import com.solvarix.app.services.object.SynCategoryResponse;
import com.solvarix.app.services.object.SynColorResponse;
import com.solvarix.app.services.object.SynConnectorResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynDeviceResponse;
import com.solvarix.app.services.object.SynFontResponse;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.services.object.SynMobinauteResponse;
import com.solvarix.app.services.object.SynPaymentMethodResponse;
import com.solvarix.app.services.object.SynStyleResponse;

import java.util.HashMap;

/**
 * Thin wrappers over the web service calls of SynServiceAbstract. Each method names one endpoint,
 * builds its own options map, supplies an empty response object of the expected type and passes
 * the result to a typed callback. The options map is rebuilt on every call, so no two requests
 * share the same map.
 */
public class SynServiceFunctions extends SynServiceAbstract {
	/**
	 * This interface is a callback of appHasNewVersion method
	 */
	public interface IAppHasNewVersion {
		/**
		 * Callback of appHasNewVersion method
		 *
		 * @param response  , a SynModelCheckVersion
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynModelCheckVersion response, Exception exception);
	}

	/**
	 * This method allows you to know if there is an update of your application or not
	 *
	 * @param params   List of parameters for the service
	 * @param callback Callback
	 */
	public void appHasNewVersion(HashMap<String, Object> params, final IAppHasNewVersion callback) {
		// Endpoint name sent to executeRequest. It is not derived from the method name, so
		// renaming the method leaves the request unchanged.
		String WSUrl = "appHasNewVersion";
		HashMap<String, Object> requestOptions = new HashMap<>();
		// Every call in this class uses POST with a multipart body, whatever the request format.
		requestOptions.put("request_method", "post");
		requestOptions.put("request_format", "array");
		requestOptions.put("upload_type", "multipart-post");
		// cache_enable is a string flag, YES or NO, while cache_ttl is boxed to an Integer. Every
		// call here that caches uses the same value, 30.
		requestOptions.put("cache_enable", "YES");
		requestOptions.put("cache_ttl", 30);
		// The new SynModelCheckVersion is the object the reply is read into. The anonymous
		// callback only narrows its type before passing it on.
		super.executeRequest(WSUrl, params, new SynModelCheckVersion(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
				// A null response casts without error, so a failed call still reaches the caller,
				// with a null response and the exception. Any other response type would throw
				// ClassCastException here, inside the request callback.
				SynModelCheckVersion responseCast = ((SynModelCheckVersion) response);

				// The exception is forwarded as is; callers must check it before using the
				// response.
				callback.callback(responseCast, exception);
            }
        });
	}

	/**
	 * This interface is a callback of getBeacons method
	 */
	public interface IGetBeacons {
		/**
		 * Callback of getBeacons method
		 *
		 * @param response  , a SynArrayResponse<SynBeaconResponse>
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynArrayResponse response, Exception exception);
	}

	/**
	 * This method getBeacons
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getBeacons(HashMap<String, Object> params, final IGetBeacons callback) {
        // Same option set as appHasNewVersion: array format, with caching on at 30.
        String WSUrl = "getBeacons";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        // The element class is passed explicitly because erasure leaves no type argument at
        // runtime.
        super.executeRequest(WSUrl, params, new SynArrayResponse<SynBeaconResponse>(SynBeaconResponse.class), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                // Unchecked cast: only SynArrayResponse is verified at runtime, not the element
                // type. The callback interface takes the raw type, so callers cast the items
                // themselves.
                SynArrayResponse<SynBeaconResponse> responseCast = ((SynArrayResponse<SynBeaconResponse>) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getApplication method
	 */
	public interface IGetApplication {
		/**
		 * Callback of getApplication method
		 *
		 * @param response  , a SynApplicationResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynApplicationResponse response, Exception exception);
	}

	/**
	 * This method getApplication
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getApplication(HashMap<String, Object> params, final IGetApplication callback) {
        // Fetches a single application; the reply is read into a SynApplicationResponse.
        String WSUrl = "getApplication";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynApplicationResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynApplicationResponse responseCast = ((SynApplicationResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of setResponse method
	 */
	public interface ISetResponse {
		/**
		 * Callback of setResponse method
		 *
		 * @param response  , a SynBooleanResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynBooleanResponse response, Exception exception);
	}

	/**
	 * This method setResponse
	 * @param params List of parameters for the service
	 * @param callback Callback
	 * @param isProfil true to answer the profile form, false for a dynamic form
	 */
    public void setResponse(HashMap<String, Object> params, final ISetResponse callback, boolean isProfil) {
        // The form kind only selects the endpoint; every other setting is shared by both.
        String WSUrl;
        if (isProfil) {
            WSUrl = "setResponseProfilForm";
        } else {
            WSUrl = "setResponseDynamicForm";
        }
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        // json_item format, shared only with registerMobinaute and getPaypalPurchase. All other
        // calls here use array.
        requestOptions.put("request_format", "json_item");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        // The reply is read as a boolean result.
        super.executeRequest(WSUrl, params, new SynBooleanResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynBooleanResponse responseCast = ((SynBooleanResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of registerMobinaute method
	 */
	public interface IRegisterMobinaute {
		/**
		 * Callback of registerMobinaute method
		 *
		 * @param response  , a SynIntegerResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 * @param params    , the parameters sent to the service
		 */
		public void callback(SynIntegerResponse response, Exception exception, HashMap<String, Object> params);
	}

	/**
	 * This method registerMobinaute
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void registerMobinaute(final HashMap<String, Object> params, final IRegisterMobinaute callback) {
        // params is final so the anonymous callback can capture it and hand it back.
        String WSUrl = "registerMobinaute";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        // Uses json_item, like setResponse.
        requestOptions.put("request_format", "json_item");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynIntegerResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynIntegerResponse responseCast = ((SynIntegerResponse) response);

                // Passes back the same map object given to registerMobinaute; no copy is made
                // here. This lets the callback see the request that produced the reply.
                callback.callback(responseCast, exception, params);
            }
        });
    }

	/**
	 * This interface is a callback of getContentById method
	 */
	public interface IGetContentById {
		/**
		 * Callback of getContentById method
		 *
		 * @param response  , an SynContentResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynContentResponse response, Exception exception);
	}

	/**
	 * This method getContentById
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getContentById(HashMap<String, Object> params, final IGetContentById callback) {
        // Looks up one content item using params; the reply is read into a SynContentResponse.
        String WSUrl = "getContentById";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynContentResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynContentResponse responseCast = ((SynContentResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getApplications method
	 */
	public interface IGetApplications {
		/**
		 * Callback of getApplications method
		 *
		 * @param response , a SynArrayResponse<SynApplicationResponse>
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynArrayResponse response, Exception exception);
	}

	/**
	 * This method getApplications
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getApplications(HashMap<String, Object> params, final IGetApplications callback) {
        // List form of getApplication; the items are SynApplicationResponse.
        String WSUrl = "getApplications";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynArrayResponse<SynApplicationResponse>(SynApplicationResponse.class), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynArrayResponse<SynApplicationResponse> responseCast = ((SynArrayResponse<SynApplicationResponse>) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getAppStyles method
	 */
	public interface IGetAppStyles {
		/**
		 * Callback of getAppStyles method
		 *
		 * @param response , a SynArrayResponse<SynStyleResponse>
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynArrayResponse response, Exception exception);
	}

	/**
	 * This method getAppStyles
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getAppStyles(HashMap<String, Object> params, final IGetAppStyles callback) {
        // Items are SynStyleResponse. Caching is on at 30, as for colors, fonts and categories.
        String WSUrl = "getAppStyles";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynArrayResponse<SynStyleResponse>(SynStyleResponse.class), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynArrayResponse<SynStyleResponse> responseCast = ((SynArrayResponse<SynStyleResponse>) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of registerDevice method
	 */
	public interface IRegisterDevice {
		/**
		 * Callback of registerDevice method
		 *
		 * @param response , a SynDeviceResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynDeviceResponse response, Exception exception);
	}

	/**
	 * This method registerDevice
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void registerDevice(HashMap<String, Object> params, final IRegisterDevice callback) {
        // The device, badge, group and beacon log calls set cache_enable to NO and a TTL of 0,
        // unlike the read calls above.
        String WSUrl = "registerDevice";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "NO");
        requestOptions.put("cache_ttl", 0);
        // The reply is a SynDeviceResponse, not a boolean like the other device calls.
        super.executeRequest(WSUrl, params, new SynDeviceResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynDeviceResponse responseCast = ((SynDeviceResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of updateDeviceUserData method
	 */
	public interface IUpdateDeviceUserData {
		/**
		 * Callback of updateDeviceUserData method
		 *
		 * @param response , a SynBooleanResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynBooleanResponse response, Exception exception);
	}

	/**
	 * This method updateDeviceUserData
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void updateDeviceUserData(HashMap<String, Object> params, final IUpdateDeviceUserData callback) {
        // Caching is off, as for registerDevice.
        String WSUrl = "updateDeviceUserData";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "NO");
        requestOptions.put("cache_ttl", 0);
        super.executeRequest(WSUrl, params, new SynBooleanResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynBooleanResponse responseCast = ((SynBooleanResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of addDeviceLocation method
	 */
	public interface IAddDeviceLocation {
		/**
		 * Callback of addDeviceLocation method
		 *
		 * @param response , a SynBooleanResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynBooleanResponse response, Exception exception);
	}

	/**
	 * This method addDeviceLocation
	 * @param params  List of parameters for the service
	 * @param callback Callback
	 */
    public void addDeviceLocation(HashMap<String, Object> params, final IAddDeviceLocation callback) {
        // Caching is off; the reply is a boolean result.
        String WSUrl = "addDeviceLocation";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "NO");
        requestOptions.put("cache_ttl", 0);
        super.executeRequest(WSUrl, params, new SynBooleanResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynBooleanResponse responseCast = ((SynBooleanResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of updateBadgeValue method
	 */
    public interface IUpdateBadgeValue {
		/**
		 * Callback of updateBadgeValue method
		 *
		 * @param response , a  SynBooleanResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
        public void callback(SynBooleanResponse response, Exception exception);
    }

	/**
	 * This method updateBadgeValue
	 * @param params  List of parameters for the service
	 * @param callback Callback
	 */
    public void updateBadgeValue(HashMap<String, Object> params, final IUpdateBadgeValue callback) {
        // Caching is off; the reply is a boolean result.
        String WSUrl = "updateBadgeValue";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "NO");
        requestOptions.put("cache_ttl", 0);
        super.executeRequest(WSUrl, params, new SynBooleanResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynBooleanResponse responseCast = ((SynBooleanResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of addToGroup method
	 */
	public interface IAddToGroup {
		/**
		 * Callback of addToGroup method
		 *
		 * @param response , a SynIntegerResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynIntegerResponse response, Exception exception);
	}

	/**
	 * This method addToGroup
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void addToGroup(HashMap<String, Object> params, final IAddToGroup callback) {
        // Caching is off. Unlike removeFromGroup, the reply is an integer result.
        String WSUrl = "addToGroup";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "NO");
        requestOptions.put("cache_ttl", 0);
        super.executeRequest(WSUrl, params, new SynIntegerResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynIntegerResponse responseCast = ((SynIntegerResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of removeFromGroup method
	 */
	public interface IRemoveFromGroup {
		/**
		 * Callback of removeFromGroup method
		 *
		 * @param response  , a SynBooleanResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynBooleanResponse response, Exception exception);
	}

	/**
	 * This method removeFromGroup
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void removeFromGroup(HashMap<String, Object> params, final IRemoveFromGroup callback) {
        // Caching is off; the reply is a boolean result.
        String WSUrl = "removeFromGroup";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "NO");
        requestOptions.put("cache_ttl", 0);
        super.executeRequest(WSUrl, params, new SynBooleanResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynBooleanResponse responseCast = ((SynBooleanResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getConnectors method
	 */
	public interface IGetConnectors {
		/**
		 * Callback of getConnectors method
		 *
		 * @param response , a SynArrayResponse<SynConnectorResponse>
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynArrayResponse response, Exception exception);
	}

	/**
	 * This method getConnectors
	 * @param params  List of parameters for the service
	 * @param callback Callback
	 */
    public void getConnectors(HashMap<String, Object> params, final IGetConnectors callback) {
        // Items are SynConnectorResponse. The same IGetConnectors callback is reused by
        // getPaymentModules.
        String WSUrl = "getConnectors";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynArrayResponse<SynConnectorResponse>(SynConnectorResponse.class), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynArrayResponse<SynConnectorResponse> responseCast = ((SynArrayResponse<SynConnectorResponse>) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This method getPaymentModules
	 * @param params  List of parameters for the service
	 * @param callback Callback
	 */
    public void getPaymentModules(HashMap<String, Object> params, final IGetConnectors callback) {
        // The endpoint name differs from the method name and is sent exactly as written.
        String WSUrl = "getPaiementModuleByApp";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        // This reuses IGetConnectors, so the raw array it receives holds SynPaymentMethodResponse
        // items, not connectors.
        super.executeRequest(WSUrl, params, new SynArrayResponse<SynPaymentMethodResponse>(SynPaymentMethodResponse.class), requestOptions, new IExecuteRequest() {
            @Override
            public void callback(SynResponse response, Exception exception) {
                SynArrayResponse<SynPaymentMethodResponse> responseCast = ((SynArrayResponse<SynPaymentMethodResponse>) response);
                callback.callback(responseCast, exception);
            }
        });
    }

    /**
     * Callback for getPaypalPurchase; the response carries a single string result.
     */
    public interface IGetPaypalPurchase {
        /**
         * Callback of getPaypalPurchase method
         *
         * @param response  , a SynStringResponse
         * @param exception , a Exception. Not null if exception occurred, else null
         */
        public void callback(SynStringResponse response, Exception exception);
    }
    /**
     * Posts params to paypalPurchase in json_item format and reads the reply as a
     * SynStringResponse.
     */
    public void getPaypalPurchase(HashMap<String, Object> params, final IGetPaypalPurchase callback) {
        String WSUrl = "paypalPurchase";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "json_item");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynStringResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynStringResponse responseCast = ((SynStringResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }


	/**
	 * This interface is a callback of logBeacon method
	 */
	public interface ILogBeacon {
		/**
		 * Callback of logBeacon method
		 *
		 * @param response  , a SynIntegerResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynIntegerResponse response, Exception exception);
	}

	/**
	 * This method logBeacon
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void logBeacon(HashMap<String, Object> params, final ILogBeacon callback) {
        // Caching is off; the reply is an integer result.
        String WSUrl = "logBeacon";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "NO");
        requestOptions.put("cache_ttl", 0);
        super.executeRequest(WSUrl, params, new SynIntegerResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynIntegerResponse responseCast = ((SynIntegerResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getAppColors method
	 */
	public interface IGetAppColors {
		/**
		 * Callback of getAppColors method
		 *
		 * @param response  , a SynArrayResponse<SynColorResponse>
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynArrayResponse response, Exception exception);
	}

	/**
	 * This method getAppColors
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getAppColors(HashMap<String, Object> params, final IGetAppColors callback) {
        // Items are SynColorResponse.
        String WSUrl = "getAppColors";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynArrayResponse<SynColorResponse>(SynColorResponse.class), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynArrayResponse<SynColorResponse> responseCast = ((SynArrayResponse<SynColorResponse>) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getAppFonts method
	 */
	public interface IGetAppFonts {
		/**
		 * Callback of getAppFonts method
		 *
		 * @param response  , a SynArrayResponse<SynFontResponse>
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynArrayResponse response, Exception exception);
	}

	/**
	 * This method getAppFonts
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getAppFonts(HashMap<String, Object> params, final IGetAppFonts callback) {
        // Items are SynFontResponse.
        String WSUrl = "getAppFonts";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynArrayResponse<SynFontResponse>(SynFontResponse.class), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynArrayResponse<SynFontResponse> responseCast = ((SynArrayResponse<SynFontResponse>) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getAppCategories method
	 */
	public interface IGetAppCategories {
		/**
		 * Callback of getAppCategories method
		 *
		 * @param response  , a SynArrayResponse<SynCategoryResponse>
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynArrayResponse response, Exception exception);
	}

	/**
	 * This method getAppCategories
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getAppCategories(HashMap<String, Object> params, final IGetAppCategories callback) {
        // Items are SynCategoryResponse.
        String WSUrl = "getAppCategories";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynArrayResponse<SynCategoryResponse>(SynCategoryResponse.class), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynArrayResponse<SynCategoryResponse> responseCast = ((SynArrayResponse<SynCategoryResponse>) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getApplicationByCode method
	 */
	public interface IGetApplicationByCode {
		/**
		 * Callback of getApplicationByCode method
		 *
		 * @param response  , a SynApplicationResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynApplicationResponse response, Exception exception);
	}

	/**
	 * This method getApplicationByCode
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getApplicationByCode(HashMap<String, Object> params, final IGetApplicationByCode callback) {
        // Same reply type and options as getApplication; only the endpoint differs.
        String WSUrl = "getApplicationByCode";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynApplicationResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynApplicationResponse responseCast = ((SynApplicationResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getProfilForm method
	 */
	public interface IGetProfilForm {
		/**
		 * Callback of getProfilForm method
		 *
		 * @param response  , a SynFormResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynFormResponse response, Exception exception);
	}

	/**
	 * This method getProfilForm
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getProfilForm(HashMap<String, Object> params, final IGetProfilForm callback) {
        // The reply is read into a SynFormResponse.
        String WSUrl = "getProfilForm";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynFormResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynFormResponse responseCast = ((SynFormResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of getMobinaute method
	 */
	public interface IGetMobinaute {
		/**
		 * Callback of getMobinaute method
		 *
		 * @param response  , a SynMobinauteResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynMobinauteResponse response, Exception exception);
	}

	/**
	 * This method getMobinaute
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void getMobinaute(HashMap<String, Object> params, final IGetMobinaute callback) {
        // The reply is read into a SynMobinauteResponse, whereas registerMobinaute returns only an
        // integer.
        String WSUrl = "getMobinaute";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynMobinauteResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynMobinauteResponse responseCast = ((SynMobinauteResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }

	/**
	 * This interface is a callback of uploadMedia method
	 */
	public interface IUploadMedia {
		/**
		 * Callback of uploadMedia method
		 *
		 * @param response  , a  SynUploadResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynUploadResponse response, Exception exception);
	}

	/**
	 * This method uploadMedia
	 * @param picture  File to upload
	 * @param params  List of parameters for the service
	 * @param callback Callback
	 */
    public void uploadMedia(SynUploadRequest picture, HashMap<String, Object> params, final IUploadMedia callback) {
        // Goes through uploadFile rather than executeRequest, so no response template is supplied
        // here.
        String WSUrl = "uploadMedia";

        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        // Caching is off for the upload.
        requestOptions.put("cache_enable", "NO");
        requestOptions.put("cache_ttl", 30);

        super.uploadFile(picture, WSUrl, params, requestOptions, new IUploadFile() {
            @Override
            public void callback(SynUploadResponse response, Exception exception) {
                callback.callback(response, exception);
            }
        });
    }

	/**
	 * This interface is a callback of forgetPassword method
	 */
	public interface IForgetPassword {
		/**
		 * Callback of forgetPassword method
		 *
		 * @param response  , a SynBooleanResponse
		 * @param exception , a Exception. Not null if exception occurred, else null
		 */
		public void callback(SynBooleanResponse response, Exception exception);
	}

	/**
	 * This method forgetPassword
	 * @param params List of parameters for the service
	 * @param callback Callback
	 */
    public void forgetPassword(HashMap<String, Object> params, final IForgetPassword callback) {
        // The reply is a boolean result.
        String WSUrl = "forgetPassword";
        HashMap<String, Object> requestOptions = new HashMap<>();
        requestOptions.put("request_method", "post");
        requestOptions.put("request_format", "array");
        requestOptions.put("upload_type", "multipart-post");
        requestOptions.put("cache_enable", "YES");
        requestOptions.put("cache_ttl", 30);
        super.executeRequest(WSUrl, params, new SynBooleanResponse(), requestOptions, new IExecuteRequest() {

            @Override
            public void callback(SynResponse response, Exception exception) {
                SynBooleanResponse responseCast = ((SynBooleanResponse) response);

                callback.callback(responseCast, exception);
            }
        });
    }
}
