/*
 * Packages a file for upload. The constructors turn either a Bitmap, re-encoded as PNG, or raw
 * bytes into one shared init step. That step stores the bytes and their length, guesses a MIME
 * type from the first byte, and for JPEG or PNG decodes the bytes to record pixel width and
 * height. toDictionary then exposes the metadata, but not the bytes or the isImage flag, as a map
 * keyed by the FILE* constants.
 */
package com.solvarix.app.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class SynUploadRequest {

    /**
     * These five keys name the entries in the map built by toDictionary.
     */
    public static final String FILESIZE = "file_size";
    public static final String FILEMIMETYPE = "file_mimetype";
    public static final String FILENAME = "file_name";
    public static final String FILEHEIGHT = "file_height";
    public static final String FILEWIDTH = "file_width";

    public static final String TAG = SynUploadRequest.class.getSimpleName();

    public String fileName;
    public String fileMimeType;
    public long fileSize;
    public int fileWidth;
    public int fileHeight;
    public boolean isImage;
    public byte[] fileData;

    public SynUploadRequest(Bitmap image, String typeFile, String name) {
        // A null bitmap leaves data null, so init stores nothing and every field keeps its default
        // of null, 0 or false.
        byte[] data = null;
        if (image != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 does not change the output; the encoded bytes
            // start with 0x89, and init types them as image/png.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            data = stream.toByteArray();
        }
        init(data, name);
    }

    public SynUploadRequest(byte[] data, String name) {
        init(data, name);
    }

    private void init(byte[] data, String name)
    {
        if (data != null)
        {
            fileName = name;
            // Must be set before the check below, which reads it to decide whether to decode
            // dimensions.
            fileMimeType = this.contentTypeForImageData(data);
            fileSize = data.length;
            fileData = data;
            // Only JPEG and PNG count as images. Bytes starting with 0x47 are typed image/gif but
            // get isImage false, and width and height stay 0.
            if ((fileMimeType.equalsIgnoreCase("image/jpg")) || (fileMimeType.equalsIgnoreCase("image/jpeg")) || (fileMimeType.equalsIgnoreCase("image/png")))
            {
                // Bytes that do not decode keep the width and height at 0.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    fileWidth = bitmap.getWidth();
                    fileHeight = bitmap.getHeight();
                }
                // Set to true even when decoding returned null, so isImage reflects the guessed
                // type and not a successful decode.
                isImage = true;
            }
            else
            {
                isImage = false;
            }
        }
    }

    public String contentTypeForImageData(byte[] data) {

        String contentType = "application/octet-stream";
        // Only the first byte is examined. Any other value, or no byte, keeps the octet-stream default.
        byte firstByte = data.length > 0 ? data[0] : 0;

        // The (byte) casts are needed because 0xFF and 0x89 lie outside Java's signed byte range;
        // without them these case constants would not fit a byte switch. Example: data starting
        // 0x89 0x50 gives image/png, while an empty array reads as 0 and keeps the default.
        switch (firstByte) {
            case (byte) 0xFF:
                contentType = "image/jpeg";
                break;
            case (byte) 0x89:
                contentType = "image/png";
                break;
            case (byte) 0x47:
                contentType = "image/gif";
                break;
        }
        return contentType;
    }


    /***
     * Convert Object to HashMap
     */
    public HashMap<String, Object> toDictionary() {
        // fileSize is boxed as a Long and the dimensions as Integers; for non-images the
        // dimensions are 0.
        HashMap<String, Object> myObject = new HashMap<String, Object>();

        myObject.put(FILENAME, fileName);
        myObject.put(FILEMIMETYPE, fileMimeType);
        myObject.put(FILESIZE, fileSize);
        myObject.put(FILEHEIGHT, fileHeight);
        myObject.put(FILEWIDTH, fileWidth);

        return myObject;
    }
}
