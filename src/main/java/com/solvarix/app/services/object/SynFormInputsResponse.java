/*
 * Holds one entry of a form's input list. populateWithJSONObject fills it from a JSON object,
 * toDictionary turns it into a flat map, and the Parcel methods pass it between Android
 * components. Parsing unwraps an optional "result" wrapper and copies the scalar keys. It then
 * builds the nested answer object, the list_value entries and the product entries, each through
 * that type's own populateWithJSONObject. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them, and neither the map nor the parcel carries the nested answer or
 * the title field.
 */
package com.solvarix.app.services.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvarix.app.services.SynResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynFormInputsResponse extends SynResponse implements Parcelable {

	/**
	 * TAG labels both log lines from parse failures, including the one in the inner answer class,
	 * which reads this outer constant.
	 */
	public static final String TAG = SynFormInputsResponse.class.getSimpleName();
	/**
	 * These key constants serve both as Gson serialized names and as org.json lookup keys, so
	 * renaming one changes the JSON mapping and the keys produced by toDictionary together.
	 */
	public static final String IDENTIFIANT = "id";
	public static final String TYPE = "type";
	public static final String LABEL = "label";
	public static final String ORDERS = "orders";
	public static final String MANDATORY = "mandatory";
	public static final String MIN_VALUE = "min_value";
	public static final String MAX_VALUE = "max_value";
	public static final String JS_INPUT = "js_input";
	public static final String JS_OUTPUT = "js_output";
	public static final String JS_CONSTANT = "js_constant";
	public static final String EXPESS_REGUL = "express_regul";
	public static final String DEFAULT_VALUE = "default_value";
	public static final String LENGHT_VALUE = "length_value";
	public static final String ERROR_MESSAGE = "error_message";
	public static final String PLACEHOLDER_MESSAGE = "placeholder_message";
	public static final String SUCCESS_MESSAGE = "success_message";
	public static final String VISIBILITY = "visibility";
	public static final String RESPONSE = "response";
	public static final String LIST_VALUE = "list_value";
	public static final String PRODUCT = "product";

	@SerializedName(IDENTIFIANT)
	@Expose
	public int identifiant;
	@SerializedName(TYPE)
	@Expose
	public String type;
	@SerializedName(LABEL)
	@Expose
	public String label;
	@SerializedName(ORDERS)
	@Expose
	public int orders;
	@SerializedName(MANDATORY)
	@Expose
	public int mandatory;
	@SerializedName(MIN_VALUE)
	@Expose
	public long minValue;
	@SerializedName(MAX_VALUE)
	@Expose
	public long maxValue;
	@SerializedName(JS_CONSTANT)
	@Expose
	public String jsConstant;
	@SerializedName(JS_INPUT)
	@Expose
	public String jsInput;
	@SerializedName(JS_OUTPUT)
	@Expose
	public String jsOutput;
	@SerializedName(EXPESS_REGUL)
	@Expose
	public String expressRegul;
	@SerializedName(DEFAULT_VALUE)
	@Expose
	public String defaultValue;
	@SerializedName(LENGHT_VALUE)
	@Expose
	public int lenghtValue;
	@SerializedName(ERROR_MESSAGE)
	@Expose
	public String errorMessage;
	@SerializedName(PLACEHOLDER_MESSAGE)
	@Expose
	public String placeholderMessage;
	@SerializedName(VISIBILITY)
	@Expose
	public String	visibility;

	/**
	 * The initializer matters for the Parcel constructor: field initializers run before its body,
	 * so readTypedList gets a non-null list. populateWithJSONObject swaps in a new list once
	 * parsing reaches that step.
	 */
	@SerializedName(LIST_VALUE)
	@Expose
	public ArrayList<SynListValueResponse> listValue =  new ArrayList<>();

	/**
	 * Never written to the parcel or the map, so a copy rebuilt from a Parcel holds this
	 * initializer's empty instance.
	 */
	@SerializedName(RESPONSE)
	@Expose
	public SynFormInputsResponseResponse response = new SynFormInputsResponseResponse();

	@SerializedName(PRODUCT)
	@Expose
	public ArrayList<SynProductResponse> products = new ArrayList<>();

	/**
	 * Not parsed, mapped or parcelled, so it only carries a value a caller assigns directly, and
	 * it is null after a parcel round trip.
	 */
	public String title;

	public SynFormInputsResponse(){

	}

	/**
	 * Builds an input without JSON. The maxLenght argument lands in maxValue, widened to long,
	 * while lenghtValue, orders and minValue stay 0. The listValue argument replaces the empty
	 * default and is kept by reference, so later changes by the caller show through.
	 */
	public SynFormInputsResponse(int	identifiant, String label, String inputType, String placeHolder, String defaultValue,
								 int maxLenght, ArrayList<SynListValueResponse> listValue, int mandatory){
		this.identifiant = identifiant;
		this.label = label;
		this.type = inputType;
		this.placeholderMessage = placeHolder;
		this.defaultValue = defaultValue;
		this.maxValue = maxLenght;
		this.listValue = listValue;
		this.mandatory = mandatory;

	}

	@Override
	public void populateWithJSONObject(JSONObject jsonObject) {
		// The parent receives the original object, including any "result" wrapper, before the
		// unwrapping below.
		super.populateWithJSONObject(jsonObject);

		if (jsonObject != null) {

			// Any exception from here on is caught and logged, leaving the object part-filled:
			// keys read before the failure get their new values and later ones keep what they held
			// before.
			try {
				// unwrap the "result" object when present
				if (jsonObject.has("result")) {
					jsonObject = jsonObject.getJSONObject("result");
				}

				this.identifiant = intValueFromJSONObject(jsonObject, IDENTIFIANT);
				this.type = stringValueFromJSONObject(jsonObject, TYPE);
				this.label = stringValueFromJSONObject(jsonObject, LABEL);
				this.orders = intValueFromJSONObject(jsonObject, ORDERS);
				this.mandatory = intValueFromJSONObject(jsonObject, MANDATORY);
				this.minValue = longValueFromJSONObject(jsonObject, MIN_VALUE);
				this.maxValue = longValueFromJSONObject(jsonObject, MAX_VALUE);
				this.jsInput = stringValueFromJSONObject(jsonObject, JS_INPUT);
				this.jsOutput = stringValueFromJSONObject(jsonObject, JS_OUTPUT);
				this.jsConstant = stringValueFromJSONObject(jsonObject, JS_CONSTANT);
				this.expressRegul = stringValueFromJSONObject(jsonObject, EXPESS_REGUL);
				this.defaultValue = stringValueFromJSONObject(jsonObject, DEFAULT_VALUE);
				this.lenghtValue = intValueFromJSONObject(jsonObject, LENGHT_VALUE);
				this.errorMessage = stringValueFromJSONObject(jsonObject, ERROR_MESSAGE);
				this.placeholderMessage = stringValueFromJSONObject(jsonObject,PLACEHOLDER_MESSAGE);
				this.visibility  = stringValueFromJSONObject(jsonObject, VISIBILITY);

				// Because a fresh instance is made here, an answer from an earlier parse does not
				// carry over once this step is reached.
				this.response = new SynFormInputsResponseResponse();
				// If the key is absent or null, the fresh empty response stays. A non-object value
				// makes getJSONObject throw into the catch below.
				if (jsonObject.has(RESPONSE) && !jsonObject.isNull(RESPONSE)) {
					// The inner class unwraps a "response" key again if this object has one, so
					// {"response":{...}} and {"response":{"response":{...}}} end up in the same
					// fields.
					JSONObject tmpJson = jsonObject.getJSONObject(RESPONSE);
					if (tmpJson != null)
						this.response.populateWithJSONObject(tmpJson);
				}


				// list_value is only checked with has(), so a JSON null or a non-array value makes
				// getJSONArray throw. That skips this list and the products below, and products
				// then keeps its earlier value.
				this.listValue = new  ArrayList<SynListValueResponse>();
				if (jsonObject.has(LIST_VALUE)) {
					JSONArray tmpJsonList = jsonObject.getJSONArray(LIST_VALUE);
					if (tmpJsonList != null){
						for (int i = 0; i <tmpJsonList.length(); i++){
							// A non-object element throws here, so the entries parsed before it
							// stay in listValue, the rest are dropped and products is not parsed.
							JSONObject tmpJson = tmpJsonList.getJSONObject(i);
							SynListValueResponse tmpSimple = new SynListValueResponse();
							tmpSimple.populateWithJSONObject(tmpJson);
							this.listValue.add(tmpSimple);
						}
					}
				}

				// Same pattern as list_value: each element becomes a SynProductResponse, added in
				// array order.
				this.products = new  ArrayList<SynProductResponse>();
				if (jsonObject.has(PRODUCT)) {
					JSONArray tmpJsonList = jsonObject.getJSONArray(PRODUCT);
					if (tmpJsonList != null){
						for (int i = 0; i <tmpJsonList.length(); i++){
							JSONObject tmpJson = tmpJsonList.getJSONObject(i);
							SynProductResponse tmpSimple = new SynProductResponse();
							tmpSimple.populateWithJSONObject(tmpJson);
							this.products.add(tmpSimple);
						}
					}
				}
			}catch(Exception exception){
				// The log line joins the message and the cause with " || ", and either may print
				// as null.
				if (exception != null)
					Log.e(TAG, exception.getMessage() + " || " + exception.getCause());
			}
		}
	}

	@Override
	public HashMap<String, Object> toDictionary(){
		HashMap<String, Object> result = new HashMap<String, Object>();

		result.put(IDENTIFIANT, this.identifiant);
		result.put(TYPE, this.type);
		result.put(LABEL, this.label);
		result.put(ORDERS, this.orders);
		result.put(MANDATORY, this.mandatory);
		result.put(MIN_VALUE, this.minValue);
		result.put(MAX_VALUE, this.maxValue);
		result.put(JS_CONSTANT, this.jsConstant);
		result.put(JS_INPUT, this.jsInput);
		result.put(JS_OUTPUT, this.jsOutput);
		result.put(EXPESS_REGUL, this.expressRegul);
		result.put(DEFAULT_VALUE, this.defaultValue);
		result.put(LENGHT_VALUE, this.lenghtValue);
		result.put(ERROR_MESSAGE, this.errorMessage);
		result.put(PLACEHOLDER_MESSAGE, this.placeholderMessage);
		result.put(VISIBILITY, this.visibility);
		result.put(LIST_VALUE, this.listValue);
		result.put(PRODUCT , this.products);

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags){
		super.writeToParcel(out, flags);
		out.writeInt(this.identifiant);
		out.writeString(this.type);
		out.writeString(this.label);
		out.writeInt(this.orders);
		out.writeInt(this.mandatory);
		out.writeLong(this.minValue);
		out.writeLong(this.maxValue);
		out.writeString(this.jsConstant);
		out.writeString(this.jsInput);
		out.writeString(this.jsOutput);
		out.writeString(this.expressRegul);
		out.writeString(this.defaultValue);
		out.writeInt(this.lenghtValue);
		out.writeString(this.errorMessage);
		out.writeString(this.placeholderMessage);
		out.writeString(this.visibility);
		out.writeTypedList(this.listValue);
		out.writeTypedList(this.products);

	}

	/**
	 * Field initializers run after super(in) and before these reads, so listValue and products are
	 * already empty lists when readTypedList fills them.
	 */
	protected SynFormInputsResponse(Parcel in) {
		super(in);
		this.identifiant = in.readInt();
		this.type = in.readString();
		this.label = in.readString();
		this.orders = in.readInt();
		this.mandatory = in.readInt();
		this.minValue = in.readLong();
		this.maxValue = in.readLong();
		this.jsConstant = in.readString();
		this.jsInput = in.readString();
		this.jsOutput = in.readString();
		this.expressRegul = in.readString();
		this.defaultValue = in.readString();
		this.lenghtValue = in.readInt();
		this.errorMessage = in.readString();
		this.placeholderMessage = in.readString();
		this.visibility = in.readString();
		in.readTypedList(listValue,SynListValueResponse.CREATOR);
		in.readTypedList(products,SynProductResponse.CREATOR);
	}

	/**
	 * Android's Parcelable contract looks this static field up by name to rebuild instances.
	 */
	public static final Parcelable.Creator<SynFormInputsResponse> CREATOR = new Parcelable.Creator<SynFormInputsResponse>() {
		@Override
		public SynFormInputsResponse createFromParcel(Parcel source) {
			return new SynFormInputsResponse(source);
		}

		@Override
		public SynFormInputsResponse[] newArray(int size) {
			return new SynFormInputsResponse[size];
		}
	};



	/**
	 * A non-static inner class, so each instance is tied to an outer SynFormInputsResponse and
	 * calls that object's inherited JSON helpers. It can only be created through an outer
	 * instance, as in outer.new SynFormInputsResponseResponse().
	 */
	public class SynFormInputsResponseResponse {
		public static final String DATE_RESPONSE = "date_response";
		public static final String VALUE_TEXT = "value_text";
		public static final String VALUE_DATETIME = "value_datetime";
		public static final String VALUE_NUM = "value_num";
		public static final String VALUE_LIST_ID = "value_list_id";

		@SerializedName(DATE_RESPONSE)
		@Expose
		public String	 date_response ;

		@SerializedName(VALUE_TEXT)
		@Expose
		public String 	 value_text ;

		@SerializedName(VALUE_DATETIME)
		@Expose
		public String 	 value_datetime ;

		@SerializedName(VALUE_NUM)
		@Expose
		public double 	 value_num ;

		@SerializedName(VALUE_LIST_ID)
		@Expose
		public String 	 value_list_id ;

		/**
		 * Parses one answer. A failure is logged under the outer TAG and leaves the fields read
		 * before it set.
		 */
		public void populateWithJSONObject(JSONObject jsonObject) {

			if (jsonObject != null) {
				try {
					// unwrap the "response" object when present
					if (jsonObject.has(RESPONSE)) {
						jsonObject = jsonObject.getJSONObject(RESPONSE);
					}
					this.date_response= stringValueFromJSONObject(jsonObject, DATE_RESPONSE);
					this.value_text= stringValueFromJSONObject(jsonObject, VALUE_TEXT);
					this.value_datetime= stringValueFromJSONObject(jsonObject, VALUE_DATETIME);
					this.value_num = doubleValueFromJSONObject(jsonObject, VALUE_NUM);
					this.value_list_id = stringValueFromJSONObject(jsonObject, VALUE_LIST_ID);
				}catch(Exception exception){
					if (exception != null)
						Log.e(TAG, exception.getMessage() + " || " + exception.getCause());
				}
			}
		}

		/**
		 * The outer toDictionary does not call this, so the answer only reaches a map when a
		 * caller asks for it here.
		 */
		public HashMap<String, Object> toDictionary() {
			HashMap<String, Object> result = new HashMap<String, Object>();

			result.put(DATE_RESPONSE, this.date_response);
			result.put(VALUE_TEXT, this.value_text);
			result.put(VALUE_DATETIME, this.value_datetime);
			result.put(VALUE_NUM, this.value_num);
			result.put(VALUE_LIST_ID, this.value_list_id);

			return result;
			}

	}

}
