package com.solvarix.app.libraries.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;
import android.util.LruCache;

import com.solvarix.app.libraries.cache.SynCacheKey.SynCacheKeyType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two-level cache: objects sit in an LruCache in memory and as files in a folder under the app
 * cache dir. Memory entries, file names and TTL preference entries all use key.toString() as their
 * name.
 */
public class SynCache {
	
	// ---------------------------------------------
	// @name Constants
	// ---------------------------------------------
	
	public final static String TAG	= SynCache.class.getSimpleName();
	public final static String kSynCacheDirName	= "SynCache";
	public final static String kSynCacheTtlKey = "SynCacheTtl";
	public final static int CACHE_DEFAULT_MAX_SIZE_MEMORY = 50;
	public final static long CACHE_DEFAULT_MAX_SIZE_DISK = 500;
	public final static int CACHE_NUMBER_OBJECTS_SAVED_ATER_CLEAN_MEMORY = 10;
	public static final boolean CACHE_DEBUG = false;
	
	// ---------------------------------------------
	// @name Properties
	// ---------------------------------------------
	
	private Context _appContext;
	private File _libraryPath;
	private ArrayList _memoryKeys;
	private long _totalCacheMemorySize;
	private long _totalCacheDiskSize;
	
	/** LruCache library*/
	private LruCache<Object, Object> _lru;

	/** Is not recomendable to delete the cache in reading moments. User only when write
	 * To active this param please sure the folder size should be manageable*/
	public boolean cleanCacheOnlyAtWriting;
	
	/** If you need save objects directly on cache disk */
	public boolean cacheDiskEnabled;
	
	/** If you need save objects directly on cache memory */
	public boolean cacheMemoryEnabled;
	
	/** Maximum space in bytes on disk cache */
	public long maxCacheDiskInBytes;
	
	/** Maximum space in bytes on memory cache */
	public int maxCacheMemoryInBytes;
	
	/** Number of last object to store when memory cache is full */
	public int numberOfLastObjectInMemory;
	
	// ---------------------------------------------
	// @name Class methods
	// ---------------------------------------------
	
	public SynCache(Context applicationContext, boolean cleanCacheOnlyAtWriting){
		
		_appContext = applicationContext;
		this.cleanCacheOnlyAtWriting = cleanCacheOnlyAtWriting;
		initialize();
	}
	
	private void initialize(){
		
		//INITIAL CONFIGURATION
		cacheDiskEnabled = true; 
		cacheMemoryEnabled = true;
		// 500 * 1024 * 1024 = 524,288,000 bytes. It is computed in long because the constant is
		// long.
		maxCacheDiskInBytes = CACHE_DEFAULT_MAX_SIZE_DISK * 1024 * 1024; //a megabyte
		maxCacheMemoryInBytes = CACHE_DEFAULT_MAX_SIZE_MEMORY * 1024 * 1024;
		numberOfLastObjectInMemory = CACHE_NUMBER_OBJECTS_SAVED_ATER_CLEAN_MEMORY;

		//EACH MEMORY OBJECT KEY LIST
		if(_memoryKeys == null)
			_memoryKeys = new ArrayList();

		//MAX MEMORY ASSIGNATION
		_lru = new LruCache<Object, Object>(maxCacheMemoryInBytes);
		
		//CACHE DIR CREATION (CACHE DIRECTORY)
		createCacheFoler();
		
		//BETWEEN FIRST AND SECOND TIME CALLED UPDATE PROPERTIES
		cacheDiskSize();
		
		//CLEAN CACHE ON INITIALISATION 
		clearCacheDiskWithTtl();
	}
	
	/**
	 * Seconds, the same unit as timeToLive and as lastModified / 1000.
	 */
	private long timestampNow(){
		return System.currentTimeMillis() / 1000l;
	}
	
	public ArrayList getMemoryKeys(){
		return _memoryKeys;
	}
	
	// ---------------------------------------------
	// @name Methods for Cache
	// ---------------------------------------------
	
	//CACHE DIR FOR FILES
	private void createCacheFoler(){

		try {

			File appFilesDir = _appContext.getCacheDir();
			_libraryPath = new File(appFilesDir.getAbsolutePath() + File.separator + kSynCacheDirName);
			_libraryPath.mkdir();

		} catch (Exception e) {

			if(e != null)
				Log.e(TAG, e.getMessage()+" || "+ e.getCause());
		}
	}
	
	// ---------------------------------------------
	// @name Cache Size 
	// ---------------------------------------------
	
	public long cacheDiskSize(){
		
		// Reset first so a missing folder reports 0. Only files directly in the folder are summed.
		long totalDiskSize = 0; 
		_totalCacheDiskSize = totalDiskSize;
		
		if(_libraryPath.exists()){
			
			for (File cachedFile : _libraryPath.listFiles()) {
				totalDiskSize += cachedFile.length();  	   
			}
			
			_totalCacheDiskSize = totalDiskSize;
		}
		
		return _totalCacheDiskSize;
	}
	
	public long getCacheDiskRest() {

		long freeDiskSpace = 0;
		cacheDiskSize();
		// Clamped at 0 once usage exceeds the limit. Example: 520 MB used of 500 MB gives 0, not a
		// negative value.
		freeDiskSpace = _totalCacheDiskSize > maxCacheDiskInBytes ? 0 : (maxCacheDiskInBytes - _totalCacheDiskSize);

		return freeDiskSpace;
	}
	
	// ---------------------------------------------
	// @name Cache Disk 
	// ---------------------------------------------
	
	private String filePathForKey(SynCacheKey key){
		
		String cachePath = null;
		
		if(key != null){
			
			// A null key gives a null path.
			cachePath = _libraryPath.getAbsolutePath() + File.separator + key.toString();
		}
		
		return cachePath;
	}
	
	private boolean keyExistsOnCacheDisk(SynCacheKey key){
		
		boolean exists = false;
		
		if(key != null){
			
			String cachePath = filePathForKey(key);
			File cachedFile = new File(cachePath);
			exists = cachedFile.exists();
			
		}
		
		return exists;
		
	}
	
	/**
	 * Returns null for SynCacheKeyTypeUndefined or on any failure, so such objects are never
	 * written to disk.
	 */
	private byte[] objectToData(Object object, SynCacheKeyType objectType){
		
		byte[] data = null;
		
		try {
			
			//IF IS A IMAGE WE SAVE IN JPEG FORMAT
			if(objectType == SynCacheKeyType.SynCacheKeyTypeBitmapJPEG){
				
				Bitmap image = (Bitmap)object;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();  
				image.compress(CompressFormat.JPEG, 100, bos); 
				data = bos.toByteArray();
			}
			
			//IF IS A IMAGE WE SAVE IN PNG FORMAT
			if(objectType == SynCacheKeyType.SynCacheKeyTypeBitmapPNG){
				
				Bitmap image = (Bitmap)object;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();  
				image.compress(CompressFormat.PNG, 100, bos); 
				data = bos.toByteArray();
			}
			
			//IF IS ONLY A STRING WE SAVE IN UTF FORMAT
			else if(objectType == SynCacheKeyType.SynCacheKeyTypeString){
				
				String dataString = (String)object;
				data = dataString.getBytes("UTF-8");
			}
			
			//IF IS AN ARRAY OF BYTES
			else if(objectType == SynCacheKeyType.SynCacheKeyTypeBytesArray){
				
				// The array is stored as given, without a copy.
				data = ((byte[])object);
			}
			
			//IF IS AN OBJECT SERIALIZABLE 
			else if(objectType == SynCacheKeyType.SynCacheKeyTypeObject){
				
				// writeObject throws for a non-serializable object; that is logged and null is
				// returned.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(object);
				data = bos.toByteArray();
				
			}
			
			
		} catch (Exception e) { 
			
			if(e != null)
				Log.e(TAG, e.getMessage()+" || "+ e.getCause());
		}
		
		return data;
	}
	
	
	/**
	 * BytesArray and any unmatched type fall through to the raw bytes.
	 */
	private Object dataToObject(byte[] data, SynCacheKeyType objectType){
		
		Object object = null;
		
		try {
			
			if(objectType == SynCacheKeyType.SynCacheKeyTypeBitmapJPEG || objectType == SynCacheKeyType.SynCacheKeyTypeBitmapPNG){
				
				BitmapFactory.Options options = new Options();
				object = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
			else if(objectType == SynCacheKeyType.SynCacheKeyTypeString){

				String dataString = new String(data, "UTF-8");
				object = dataString;
			}
			else if(objectType == SynCacheKeyType.SynCacheKeyTypeObject){
				
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				ObjectInputStream ois = new ObjectInputStream(bis);
				object = ois.readObject();
				
			}
			else{
				object = data;
			}

		} catch (Exception e) { 
			
			if(e != null)
				Log.e(TAG, e.getMessage()+" || "+ e.getCause());
		}
		
		return object;
	}
	
	public Object objectFromDiskForKey(SynCacheKey key){
		
		//CACHE CLEAN WITHOUT IT HAS INITIAL CLEAN
		clearCacheDiskWithTtl();
		
		Object obj = null;
		
		try {

			// Undefined keys are never read from disk. A null key throws here; the exception is
			// caught, logged, and null is returned.
			if(key.type != SynCacheKeyType.SynCacheKeyTypeUndefined && keyExistsOnCacheDisk(key)){

				String cachePath = filePathForKey(key);
				File cachedFile = new File(cachePath);
				// The whole file is read into one int-sized buffer with a single read call.
				byte[] byteArray = new byte[(int)cachedFile.length()];

				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(cachedFile));
				buf.read(byteArray, 0, byteArray.length);
				buf.close();

				obj = dataToObject(byteArray, key.type);
			}
			
		} catch (Exception e) { 

			if(e != null)
				Log.e(TAG, e.getMessage()+" || "+ e.getCause());
		}

		return obj;
	}
	
	private boolean addObjectToCacheDisk(Object object, SynCacheKey key){
		
		boolean saved = false;
		byte[] data = objectToData(object, key.type); 

		if(data != null){
			
			try {
				
				long diskSpace = getCacheDiskRest();
				// Overwrites the in-memory size stored by setObjectForKey with the encoded size on
				// disk.
				key.lenght = data.length;

				//CACHE IS FULL
				if(data.length >= diskSpace){
					
					clearCacheDiskForFreeSize((maxCacheDiskInBytes/2)); //DELETE SPACE FOR FREE APROX. HALF OF FREE SPACE ALLOWED  
				}

				String path = filePathForKey(key);
				File cachedFile = new File(path);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cachedFile));
				bos.write(data);
				bos.flush();
				bos.close();
				
				_totalCacheDiskSize += data.length;
				saved = true;
				
			} catch (Exception e) { 

				if(e != null)
					Log.e(TAG, e.getMessage()+" || "+ e.getCause());
			}

		}

		return saved;
	}
	
	// ---------------------------------------------
	// @name Cache Setters and Getters
	// ---------------------------------------------
	
	private long getSizeInBytesOfObject(Object object){
		
		long sizeInBytes = 0l;
		
		if(object instanceof Bitmap){

			Bitmap imageTmp = (Bitmap)object;
			sizeInBytes = imageTmp.getByteCount();
		}
		else if(object instanceof String){
				
			try { 
				String data = (String)object;
				sizeInBytes = data.getBytes("UTF-8").length; 
			} 
			catch (UnsupportedEncodingException e) {
				
				if(e != null)
					Log.e(TAG, e.getMessage()+" || "+ e.getCause());
			}
		}
		else if(object instanceof byte[]){
			
			byte[] data = (byte[])object;
			sizeInBytes = data.length;
		}
		else if(object instanceof Object){
			
			byte[] data = objectToData(object, SynCacheKeyType.SynCacheKeyTypeObject);
			//NOT SERIALIZABLE OBJECTS GIVE NO DATA
			sizeInBytes = data != null ? data.length : 0;
		}
		
		return sizeInBytes;
	}
	
	/**
	 * A null object is not cached anywhere, but its TTL is still stored.
	 */
	public void setObjectForKey(Object object, SynCacheKey key){
		
		//CACHE ON MEMORY
		if(cacheMemoryEnabled && object != null){
			
			long sizeObject = getSizeInBytesOfObject(object);
			key.lenght = sizeObject;
			long cacheTotalSize = _totalCacheMemorySize + sizeObject;
			
			// Reaching the limit keeps only the newest numberOfLastObjectInMemory keys, and the
			// running total restarts from this object's size.
			if(cacheTotalSize >= maxCacheMemoryInBytes){
				
				clearCacheMemoryExceptLast(numberOfLastObjectInMemory);
				_totalCacheMemorySize = sizeObject;
			}
			else{
				
				_totalCacheMemorySize += sizeObject;
			}
			
			// Keys are appended in insertion order. A repeated key is added again, so the list can
			// hold duplicates.
			_memoryKeys.add(key);
			_lru.put(key.toString(), object);
		}
		
		//CACHE ON DISK
		if(cacheDiskEnabled && object != null && addObjectToCacheDisk(object, key)){
			
			//saved on disk
		}
		
		//SAVE TTL
		saveTtlForKey(key);
	}
	
	private void saveTtlForKey(SynCacheKey key){
		
		// The same preferences file as kSynCacheTtlKey. Mode 0 is MODE_PRIVATE, and commit writes
		// synchronously.
		Editor editor = _appContext.getSharedPreferences("SynCacheTtl", 0).edit();

		editor.putInt(key.toString(), key.timeToLive);
		editor.commit();
		
	}
	
	/**
	 * Memory is checked first, then disk. A disk hit is put into the LruCache but not into
	 * _memoryKeys. On overflow the whole memory cache is evicted, not just the oldest entries.
	 */
	public Object objectForKey(SynCacheKey key){
		
		Object obj = null;
		
		//IF CACHE IN MEMORY IS TURN ON
		if(cacheMemoryEnabled && key != null){
			
			obj = _lru.get(key.toString());
		}
		
		//IF CACHE IN DISK IS TURN ON AND DIDNT EXIST IN MEMORY
		if(obj == null && cacheDiskEnabled && key != null){
			
			obj = objectFromDiskForKey(key); 

			if(obj != null){
				
				long sizeObject = getSizeInBytesOfObject(obj);
				long cacheTotalSize = _totalCacheMemorySize + sizeObject;
				
				if(cacheTotalSize >= maxCacheMemoryInBytes){
					
					clearCacheMemory();
					_totalCacheMemorySize = sizeObject;
				}
				else{	
					
					_totalCacheMemorySize += sizeObject;
				}
				
				//SAVE IN MEMORY
				_lru.put(key.toString(), obj);
			}
		}
		
		return obj;
	}
	
	// ---------------------------------------------
	// @name Delete Cache
	// ---------------------------------------------
	
	private void clearCacheDiskForFreeSize(long freeSize){
		

        //ELEMENTS ON CACHE FOLDER
        File[] startFilesArray = _libraryPath.listFiles();
        
        //NO AVOID CLEAN FOLDER LESS THAN 2 ELEMENTS
        if(startFilesArray != null && startFilesArray.length > 1) {
        
            //FIRST REMOVE OLD OBJECTS
            Arrays.sort(startFilesArray, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            });

            long totalFreeSize = 0;

            for (File cachedFile : startFilesArray) {

                //ONLY REMOVE ELEMENTS WHILE THE FREED SIZE IS BELOW THE REQUESTED SIZE
                if(totalFreeSize < freeSize) {
                	
                	long sizeOfRemovedFile = cachedFile.length();
                    boolean deleted = cachedFile.delete();
                    if(deleted){
                    	totalFreeSize += sizeOfRemovedFile;
                    }
                }
            }
        }
		
		//UPDATE DISK CACHE SET
		cacheDiskSize();
	}
	
	
	/**
	 * Runs on construction and before every disk read, unless cleanCacheOnlyAtWriting is set. A
	 * file's TTL in seconds is looked up by its file name; a missing or 0 TTL means it never
	 * expires. Example: TTL 3600 and a file last written 4000 s ago gives an age over 3600, so the
	 * file is deleted.
	 */
	@SuppressWarnings("unused")
	private void clearCacheDiskWithTtl(){
		
		//ONLY CLEAN HERE IF SYNCACHE IS NOT SET TO CLEAN ONLY AT WRITING TIME
		if(cleanCacheOnlyAtWriting == false){
			
			SharedPreferences prefs = _appContext.getSharedPreferences(kSynCacheTtlKey, 0);
			Editor editor = _appContext.getSharedPreferences(kSynCacheTtlKey, 0).edit();
			
	        //ELEMENTS ON CACHE FOLDER
	        File[] filesArray = _libraryPath.listFiles();
	        
	        for (File cachedFile : filesArray) {
	        	
	        	String fileName = cachedFile.getName();
	        	long fileDate = cachedFile.lastModified() / 1000l;
	        	long timeToLive = prefs.getInt(fileName, 0);
	        	
	        	//FILE HAS TTL
	        	if(timeToLive > 0){
	        		
	        		//MEASURE ITS LIVE TIME
	        		long lifetimeOfFile = timestampNow() - fileDate;
	        		
	        		//TTL EXCEEDED???
	        		if(lifetimeOfFile >= timeToLive){
	        			
		        		//REMOVE FILE AND STATUS OF TTL
	        			boolean deleted = cachedFile.delete();
	        			
	        			// The TTL entry is dropped only when the file was really deleted, so a
	        			// failed delete is retried on the next pass.
	        			if(deleted){
	        				
	        				editor.remove(fileName);
	        				editor.commit();
		        		}
	        		}
	        	}
	            
	        }
			
			//UPDATE DISK CACHE SET
			cacheDiskSize();
		}
	}
	
	/**
	 * Uses the TTL carried by the key, not the stored preference. A missing file has lastModified
	 * 0, so with a TTL above 0 its age is huge and it counts as expired. With TTL 0 the result is
	 * false even when no file exists.
	 */
	public boolean cacheHasExpireForKey(SynCacheKey key){
		boolean hasExpire = false;
		
		String cachePath = filePathForKey(key);
		File cachedFile = new File(cachePath);
		
		if(cachedFile != null){
			
			long fileDate = cachedFile.lastModified() / 1000l;
        	long timeToLive = key.timeToLive;
        	
        	long lifetimeOfFile = timestampNow() - fileDate;
        	
        	if(timeToLive > 0 && lifetimeOfFile >= timeToLive)
        	hasExpire = true;
		}
		else
		{
			hasExpire = true;
		}
		
		return hasExpire;
	}
	
	/**
	 * _memoryKeys is oldest first. Example: 15 keys and numberOfExcept 10 remove the first 5, and
	 * their lenght is subtracted from the total.
	 */
	private void clearCacheMemoryExceptLast(int numberOfExcept){
		
		if(_memoryKeys.size() > numberOfExcept){
			
			//ERASE OBJECTS EXCEPT LAST GIVEN NUMBER
			int numberCountForErase = _memoryKeys.size() - numberOfExcept;
			
			for (int i = 0; i < numberCountForErase; i++) {
				
				SynCacheKey key = (SynCacheKey)_memoryKeys.get(i);
				_lru.remove(key.toString());
				_totalCacheMemorySize -= key.lenght;
			}
			
			//REMOVE OBJECT INFO FROM CONTROL ARRAY 
			if(_memoryKeys.size() > numberCountForErase)
				_memoryKeys.subList(0, numberCountForErase).clear();
		}
		
	}
	
	/**
	 * _memoryKeys and _totalCacheMemorySize are left as they are. Callers reset the total
	 * themselves.
	 */
	public void clearCacheMemory(){
		
		_lru.evictAll();
	}
	
	private void clearCacheDisk(){
		
		File[] filesArray = _libraryPath.listFiles();

		for (File cachedFile : filesArray) {  

			cachedFile.delete();
		}
		
		cacheDiskSize();
	}
	
	private void clearAllCaches(){
		
		clearCacheMemory();
		clearCacheDisk();
	}
}
