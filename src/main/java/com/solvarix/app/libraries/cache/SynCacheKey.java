/*
 * Builds the keys that SynCache uses to store and look up objects. A key's text is the hex MD5 of
 * a name, optionally followed by the JSON form of an options map, and toString returns it as both
 * the memory cache key and the disk file name. The type chooses how the object is encoded.
 * timeToLive and lenght are read and written by the cache.
 */
package com.solvarix.app.libraries.cache;

import android.util.Log;

import com.solvarix.app.services.SynResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class SynCacheKey{
	
	public final static String TAG	= SynCacheKey.class.getSimpleName();
	
	//
	// CACHE KEYS AND NAMES
	//
	
	public static enum SynCacheKeyType {
		
		SynCacheKeyTypeUndefined,
		SynCacheKeyTypeBitmapJPEG,
		SynCacheKeyTypeBitmapPNG,
		SynCacheKeyTypeBytesArray,
		SynCacheKeyTypeString,
		SynCacheKeyTypeObject
	}
	
	//
	// PROPERTIES
	//
	
	public String key;
	public SynCacheKeyType type;
	/**
	 * Lifetime in seconds, compared with the file's age; the default 0 means the entry never
	 * expires.
	 */
	public int timeToLive;
	/**
	 * Byte size set by the cache when storing, and subtracted from the memory total when the entry
	 * is evicted.
	 */
	public long lenght;
	
	//
	// CONSTRUCTOR METHODS
	//
	
	public SynCacheKey (String k, SynCacheKeyType t){
		
		key = k;
		type = t;
	}
	
	//
	// KEY BUILDER METHODS
	//
	
	public static SynCacheKey keyFromName(String name){
		
		String keyName = md5(name);
		// Undefined type makes the disk read skip this key, so the typed factories overwrite it
		// afterwards.
		SynCacheKey key = new SynCacheKey(keyName, SynCacheKeyType.SynCacheKeyTypeUndefined);
		
		return key;
	}
	
	public static SynCacheKey keyFromNameAndType(String name, SynCacheKeyType type){
		
		SynCacheKey key = SynCacheKey.keyFromName(name);
		key.type = type;
		
		return key;
	}
	
	public static SynCacheKey keyFromNameAndOptions(String name, HashMap<String, Object> options){
		
		String jsonOptions = "";
		
		// With null options the suffix is empty, so the result equals keyFromName(name).
		if(options != null){
			
			JSONObject json = SynResponse.hashMapToJSON(options);
			jsonOptions = json.toString();
		}
		
		String keyName = md5(name + jsonOptions);
		SynCacheKey key = new SynCacheKey(keyName, SynCacheKeyType.SynCacheKeyTypeUndefined);
		
		return key;
	}
	
	public static SynCacheKey keyFromNameAndTypeAndOptions(String name, SynCacheKeyType type, HashMap<String, Object> options){
		
		SynCacheKey key = SynCacheKey.keyFromNameAndOptions(name, options);
		key.type = type;
		
		return key;
	}
	
	public static String md5(String stringToMD5) {
		
	    try {

	    	String md5 = null;
	        MessageDigest md5Digester = MessageDigest.getInstance("MD5");
	        md5Digester.update(stringToMD5.getBytes());

	        byte[] messageDigest = md5Digester.digest();

	        StringBuffer hexString = new StringBuffer();
	        
	        for (int i=0; i < messageDigest.length; i++){
	        	
	             
	        	// Bytes 0 to 15 give one hex digit, so a zero is prepended: 0x0A becomes "0a".
	        	// Negative bytes are masked to two digits, so -1 becomes "ff".
	        	if (messageDigest[i] < 16 && messageDigest[i] >= 0) hexString.append("0");
	    	    
	        	hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	        }
	        
	        md5 = hexString.toString();
	        
	        return md5;
	        
	    } 
	    catch (NoSuchAlgorithmException e) {
	    	
	    	if(e != null)
				Log.e(TAG, e.getMessage()+" || "+ e.getCause());
	    	
	        return null;
	    }
	}
	
	//
	// GENERAL METHODS
	//
	
	@Override
	public String toString(){
		return key;
	}
}
