package com.elmetia.loader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import dalvik.system.DexClassLoader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Extracts the packaged elmetia dex into the app files folder and loads it
 * with a DexClassLoader. Also holds small reflection helpers and a queue of
 * callbacks that wait until a mode is set.
 */
@TargetApi(8)
public class DexLoader {

	static Vector<LoaderCallback> pendingCallbacks = new Vector<LoaderCallback>();
	static int mode = 0; // 0=pending, 1 and 2 = callbacks run at once with true / false

	public static Object[] prepareLoader(Context context) {
		String outputDir = context.getFilesDir() + "/elmetia-dex/dex/";
		File dexDir = new File(outputDir);
		if (!dexDir.exists()) {
			dexDir.mkdirs();
		}
		String dexOutputDir = context.getFilesDir() + "/elmetia-dex/output/";
		String dexOutputPath = outputDir + "elmetia.dex";

		InputStream dexInputStream = null;
		FileOutputStream dexWriter = null;
		DexClassLoader classLoader = null;
		int needLoad = 1;
		String savedVersion = null;
		String packagedVersion = null;
		String TXT_VERSION="elmetia";
		String dexName="elmetia";
		try {
			//open the packaged elmetia raw resource.
			int bin_id = context.getResources().getIdentifier(dexName, "raw", context.getPackageName() );
			dexInputStream = context.getResources().openRawResource(bin_id);
			DataInputStream dexDataInputStream = new DataInputStream(dexInputStream);
			
			//get the version of the extracted dex saved in shared preferences.
			SharedPreferences dex_sp = context.getSharedPreferences(TXT_VERSION, Context.MODE_PRIVATE);	
			savedVersion = dex_sp.getString("kt_dex_version", null);
			
			
			//here we get the version of the packaged dex.
			packagedVersion = dexDataInputStream.readUTF();	
			// A missing saved version (null) never matches, so the first run always extracts.
			if(packagedVersion.equals(savedVersion)){ //if saved version and packaged version are equal, reuse the extracted dex.
				try{
					classLoader = new DexClassLoader(new File(dexOutputPath)
					.getAbsolutePath(), new File(dexOutputDir)
					.getAbsolutePath(), null, context.getClass().getClassLoader());
					// Stays 1 if the loader constructor throws, so a failed reuse falls back to
					// extracting again.
					needLoad=0;
				}
				catch(Exception e)
				{	 
				}
			}
			
			
			if(needLoad==1){
				//skip one byte per byte of the resource name after the version
				for(int i=dexName.getBytes().length; i>0; --i){
					dexDataInputStream.readByte();			
				}
				
				dexWriter = new FileOutputStream(dexOutputPath);
				byte[] bytes = new byte[1024*100];
				int len;
				// DataInputStream keeps no buffer of its own, so reading the raw stream continues
				// right after the skipped bytes.
				while ((len = dexInputStream.read(bytes)) > 0) {
					//the dex is stored with every byte inverted
					for(int i=0; i<len; ++i){
						bytes[i]= (byte) ~bytes[i];
					}
					dexWriter.write(bytes, 0, len);
				}
				dexWriter.flush();
				dexWriter.close();
			}
			
			dexInputStream.close();
		} catch (Exception e) {
			// Any failure while reading or writing closes both streams and returns null instead of a loader pair.
			try { if (dexWriter != null) dexWriter.close(); } catch (Exception ignored) { }
			try { if (dexInputStream != null) dexInputStream.close(); } catch (Exception ignored) { }
			return null;
		}
			
		// Load the freshly extracted dex when the cached one was not used
		if (classLoader == null) {
			// The output folder is only created here, so the reuse path depends on an earlier run
			// having made it.
			File dir = new File(dexOutputDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			classLoader = new DexClassLoader(new File(dexOutputPath)
					.getAbsolutePath(), new File(dexOutputDir)
					.getAbsolutePath(), null, context.getClass().getClassLoader());
		}

		Class clz = null;
		try{
			clz = classLoader.loadClass("com.elmetia.bridge.ElmeTia");
			// The version is saved only after the class loads, so a broken extraction is retried
			// on the next call.
			if( null != clz && null != packagedVersion && !packagedVersion.equals(savedVersion)){
				SharedPreferences.Editor dex_editor =  context.getSharedPreferences(TXT_VERSION, Context.MODE_PRIVATE).edit();
				dex_editor.putString("kt_dex_version", packagedVersion);
				dex_editor.commit();
			}
		}catch(Exception e){
		}

		// Index 0 is the loader; index 1 is the ElmeTia class, or null if it failed to load.
		Object[] loaderInfo = new Object[2];
		loaderInfo[0] = classLoader;
		loaderInfo[1] = clz;
		return loaderInfo;
	}

	/**
	 * Invoke a method on an object using standard Java reflection.
	 */
	public static synchronized Object invokeMethod(Object receiver, String methodName, Class[] paramTypes, Object... args) {
		if (receiver == null) {
			return null;
		}
		Class clazz = receiver.getClass();
		try {
			// Only methods declared on the receiver's own class are found, not inherited ones.
			Method method = clazz.getDeclaredMethod(methodName, paramTypes);
			return method.invoke(receiver, args);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get a field value using standard Java reflection.
	 */
	public static Object getFieldValue(Object receiver, String fieldName) {
		// A null receiver throws here, unlike invokeMethod. Only public fields are found,
		// inherited ones included.
		Class clazz = receiver.getClass();
		try {
			Field field = clazz.getField(fieldName);
			return field.get(receiver);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the given context unchanged.
	 */
	public static synchronized Context unwrapContext(Context context) {
		return context;
	}

	/**
	 * Runs the callback at once when the mode is 1 (with true) or 2 (with false).
	 * When the mode is 0 the callback is queued for flushPending().
	 */
	public static synchronized Object dispatchResult(LoaderCallback callback) {
		// A mode other than 0, 1 or 2 neither runs nor queues the callback.
		if (mode == 1) {
			return callback.resolve(true);
		} else if (mode == 2) {
			return callback.resolve(false);
		} else if (mode == 0) {
			pendingCallbacks.add(callback);
		}
		return null;
	}

	/**
	 * Run all queued callbacks with true and clear the queue.
	 */
	public static synchronized void flushPending() {
		// Queued callbacks always get true, whatever the current mode is.
		for (LoaderCallback callback : pendingCallbacks) {
			callback.resolve(true);
		}
		pendingCallbacks.clear();
	}

	/**
	 * Set the mode used by dispatchResult.
	 */
	public static void setMode(int m) {
		mode = m;
	}

	public interface LoaderCallback {
		Object resolve(boolean useDexMode);
	}
}
