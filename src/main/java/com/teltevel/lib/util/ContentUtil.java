/*
 * Reads and writes the app's content in three places: the app's private files directory (called
 * network content here), bundled assets under "content/", and the cache directory. The lookups by
 * name try the private file first and fall back to the asset, so a file written by putContent or
 * putMobileContent shadows a bundled file of the same name. A single shared Jackson ObjectMapper
 * turns the streams and strings into typed objects or maps. Cache files are written by saveToFile
 * and read back by getStringFromFile or getFromFile. Most failures are logged or swallowed and
 * come back as null or false; only the getMappedContent overloads throw IOException.
 */
package com.teltevel.lib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.teltevel.lib.model.AppContentResponse;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ContentUtil {
    private static final String TAG = "IDContentUtil";

    /**
     * Shared by every mapping call in this class; the static block below configures it once,
     * before any method can use it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    static {
        // Without this, any JSON field that has no matching property in the target class makes
        // readValue throw instead of being ignored.
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Picks the single location read by getMappedContent(context, locationType, filename): NETWORK
     * is the private files directory, STATIC the bundled assets.
     */
    public enum LocationType {
        NETWORK,
        STATIC
    };

    public static final String CONTENT_FILENAME = "content.json";
    public static final String TAGGED_APP_FILENAME = "greatgame-tag.json";
    public static final String PROMOTAGED_APP_FILENAME = "greatgame-promotag.json";

    public static final String UTF8_ENCODING = "UTF-8";

    /**
     * Chunk size, in bytes, for the read loops in getStringFromFile and getString.
     */
    public static final int IO_BUFFER_SIZE = 8096;

    public enum AppType {
        GREATGAME_APPS
    }

    /**
     * Writes the content as UTF-8 to the private files directory; every AppType value ends up at
     * content.json. Errors are only logged, so the caller cannot tell whether the save worked.
     */
    public static void putMobileContent(Context context, AppType appType, String content) {
        String content_filename = CONTENT_FILENAME;
        if (appType == AppType.GREATGAME_APPS) {
            content_filename = CONTENT_FILENAME;
        }
        try {
            // MODE_PRIVATE replaces any existing file rather than appending to it.
            FileOutputStream fout = context.openFileOutput(content_filename, Context.MODE_PRIVATE);
            BufferedOutputStream out = new BufferedOutputStream(fout);
            byte[] data = content.getBytes(ContentUtil.UTF8_ENCODING); // specify encoding type!
            out.write(data, 0, data.length); // write data
            out.flush();
            out.close();
            fout.close();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save content to file: " + content_filename, e);
        }
    }

    @Deprecated
    public static AppContentResponse getMobileContent(Context context) {
        return getMobileContent(context, AppType.GREATGAME_APPS);
    }

    /**
     * Maps content.json, private copy first and asset second, into AppContentResponse and calls
     * populateDataFields on it. Returns null when neither file opens or when parsing or mapping
     * fails, since Jackson's parse and mapping exceptions are IOExceptions and are caught below.
     */
    public static AppContentResponse getMobileContent(Context context, AppType appType) {
        String content_filename = CONTENT_FILENAME;
        if (appType == AppType.GREATGAME_APPS) {
            content_filename = CONTENT_FILENAME;
        }

        AppContentResponse ret = null;
        try {
            ret = getMappedContent(context, content_filename, AppContentResponse.class);
            if (ret != null) {
                ret.populateDataFields();
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to open content file: " + content_filename, e);
        }
        return ret;
    }

    /**
     * Returns null only when neither the private file nor the asset can be opened; a parse or
     * mapping failure is thrown to the caller.
     */
    public static <T> T getMappedContent(Context context, String filename, Class<T> valueType) throws IOException {
        InputStream inputStream = getRawNetworkContent(context, filename);
        if (inputStream == null) {
            inputStream = getRawAssetContent(context, filename);
        }
        return inputStream != null ? MAPPER.<T>readValue(inputStream, valueType) : null;
    }

    /**
     * Unlike the typed overload, reads only the chosen location with no fallback, and maps into a
     * HashMap keyed by the top-level JSON field names.
     */
    public static Map getMappedContent(Context context, LocationType locationType, String filename) throws IOException {
        InputStream inputStream;
        if (locationType == LocationType.NETWORK) {
            inputStream = getRawNetworkContent(context, filename);
        } else {
            inputStream = getRawAssetContent(context, filename);
        }
        return inputStream != null ? MAPPER.readValue(inputStream, HashMap.class) : null;
    }

    /**
     * The asset path is always "content/" plus the filename; a missing asset is logged and gives
     * null. The caller owns the returned stream and must close it.
     */
    public static InputStream getRawAssetContent(Context context, String filename) {
        InputStream inputStream = null;
        Resources resources = context.getResources();
        AssetManager assetManager = resources.getAssets();
        try {
            inputStream = assetManager.open("content/" + filename);
        } catch (IOException e) {
            Log.e(TAG, "Failed to open content file: " + filename, e);
        }
        return inputStream;
    }

    /**
     * A missing file is silently turned into null so callers can fall back to the bundled asset.
     */
    public static InputStream getRawNetworkContent(Context context, String filename) {
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput(filename);
        } catch (FileNotFoundException e) { }
        return inputStream;
    }

    /**
     * Defaults to checking the cache directory.
     */
    public static boolean doesFileExist(Context context, String filename) {
        return doesFileExist(context, filename, true);
    }

    /**
     * True checks a file in the cache directory; false checks whether asset "content/" plus
     * filename opens. The private files directory is never checked, so a file written by
     * putContent is not seen here.
     */
    public static boolean doesFileExist(Context context, String filename, boolean isCache) {
        boolean exists = false;
        if(isCache){
            File cacheDir = context.getCacheDir();
            File f = new File(cacheDir, filename);
            exists = f.exists();
        } else {
            try {
                Resources resources = context.getResources();
                AssetManager assetManager = resources.getAssets();
                // Opening and closing the asset is the existence test; any exception leaves exists
                // false.
                assetManager.open("content/" + filename).close();
                exists = true;
            } catch (Exception e) {
            }
        }

        return exists;
    }

    public static void saveToFile(Context context, String filename, String content){
        saveToFile(context, filename, content, true);
    }

    /**
     * The file always goes under getCacheDir, which is created first if absent, and is written as
     * UTF-8; errors only print a stack trace.
     */
    public static void saveToFile(Context context, String filename, String content, boolean isCache){
        try{
            File cacheDir = context.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File f = new File(cacheDir, filename);

            // No append flag, so an existing file of this name is truncated and replaced.
            OutputStream os = new FileOutputStream(f);
            BufferedOutputStream out = new BufferedOutputStream(os);
            byte[] data = content.getBytes(UTF8_ENCODING); // specify encoding type!
            out.write(data, 0, data.length); // write data
            out.flush();
            out.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached file as a string, or null if it is missing or cannot be read.
     */
    public static String getStringFromFile(Context context, String filename){
        try{
            // Reads what saveToFile cached.
            InputStream fis = new FileInputStream(new File(context.getCacheDir(), filename));

            // Bytes are gathered whole before decoding, so a multibyte character split across two
            // reads is decoded correctly.
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int bytesRead = 0; (bytesRead = fis.read(buffer, 0, IO_BUFFER_SIZE)) != -1;) {
                bytes.write(buffer, 0, bytesRead);
            }
            fis.close();

            // Decoded once, as saveToFile wrote it.
            return bytes.toString(UTF8_ENCODING);
        }catch(Exception e){

        }
        return null;
    }

    /**
     * Same lookup order as getMappedContent, private file first and then asset, but returns the
     * raw UTF-8 text; null when neither opens or reading fails.
     */
    public static String getString(Context context, String filename) {
        InputStream inputStream = getRawNetworkContent(context, filename);
        try {
            if (inputStream == null) { // if it's null => fallback to the asset folder location
                inputStream = getRawAssetContent(context, filename);
            }
            if (inputStream != null) {
                byte[] buffer = new byte[IO_BUFFER_SIZE];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int bytesRead = 0; (bytesRead = inputStream.read(buffer, 0, IO_BUFFER_SIZE)) != -1;) {
                    bytes.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                // Decoded once, so a character split between two reads stays whole.
                return(bytes.toString(UTF8_ENCODING));
            }
        }
        catch (Exception e) {
        }
        return(null);
    }

    /**
     * Maps a cache file into valueType; a missing file or a mapping error is logged at debug level
     * and gives null.
     */
    public static <T> T getFromFile(Context context, String filename, Class<T> valueType){
        try{
            File cacheDir = context.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File f = new File(cacheDir, filename);
            InputStream fis = new FileInputStream(f);

            if(fis != null){
                T value = MAPPER.<T>readValue(fis, valueType);
                return value;
            }
        }catch(Exception e){
            Log.d(TAG, "Error fetching content from file: " + filename, e);
        }
        return null;
    }

    /**
     * Returns null for null input or any parse or mapping failure; on failure the whole JSON text
     * is printed to standard error with the stack trace.
     */
    public static <T> T getFromString(Context context, String json, Class<T> valueType){
        T value = null;
        if (json != null) {
            try {
                value = MAPPER.<T>readValue(json, valueType);
            } catch (JsonParseException e) {
                System.err.println("JSON: " + json);
                e.printStackTrace();
            } catch (JsonMappingException e) {
                System.err.println("JSON: " + json);
                e.printStackTrace();
            } catch (IOException e) {
                System.err.println("JSON: " + json);
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Writes a caller-named file to the private files directory, where getString and the typed
     * getMappedContent will find it ahead of a bundled asset with the same name.
     */
    public static void putContent(Context context, String fileName, String content){
        try {
            FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream out = new BufferedOutputStream(fout);
            byte[] data = content.getBytes(ContentUtil.UTF8_ENCODING); // specify encoding type!
            out.write(data, 0, data.length); // write data
            out.flush();
            out.close();
            fout.close();
        } catch (Exception e) {
            Log.e(TAG, "Failed to save content to file: " + fileName, e);
        }
    }
}
