/*
 * Picks a writable directory for app files, preferring the app's folder on external storage and
 * falling back to internal files, and stores or deletes user-attached images there. The
 * constructor reads the external storage state once into two flags that every later decision uses,
 * so a change in mount state after construction is not seen. Directories are created on each
 * lookup through createPath, and the external base path is cached after the first lookup. Images
 * are stored under a random name that callers keep and pass back to delete them.
 */
package com.talravio.android.dictionary.storage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.talravio.android.dictionary.util.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class StorageManager {
	
	public static final String TAG = "Storage";

	/**
	 * Set only in the constructor. Mounted gives readable and writable, read-only mounted gives
	 * readable only, and any other state gives neither.
	 */
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	
	/** Files in private external storage are automatically deleted on uninstalling the app. */
	private File externalPrivateStorage = null;
	/**
	 * Used for the package name, the internal files directory and the content resolver.
	 */
	private Context mContext;

	/**
	 * File name created in the storage root by setExternalScannerBlocker; the other two constants
	 * are subdirectory names.
	 */
	public static final String PATH_BLOCKER = ".nomedia";
    public static final String PATH_INDEX = "index";
    public static final String PATH_ATTACHED_IMAGE = "attached_images";
	
	public StorageManager(Context context){
		this.mContext = context;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    mExternalStorageWriteable = true;
		    mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} else {
		    mExternalStorageWriteable = false;
		    mExternalStorageAvailable = false;
		}

		Log.i(TAG, "Storage initialized with following status: Readable - " + mExternalStorageAvailable + ", Writeable - " + mExternalStorageWriteable);
	}
	
	public boolean isExternalReadable(){
		return mExternalStorageAvailable;
	}

	public boolean isExternalWriteable() {
	    return mExternalStorageWriteable;
	}
	
	/**
	 * Returns external private storage if possible, and internal otherwise.
	 */
	public File getWriteableStorage(String path) {
		if (mExternalStorageWriteable){
			// The external branch resolves under the cached app folder. Both branches create the
			// directory before returning it.
			return createPath(getExternalPrivateStorage(), path);
		} else {
			return createPath(mContext.getFilesDir(), path);
		}
	}

	/**
	 * Call this method only when external storage is available.
	 */
	private File getExternalPrivateStorage(){
		// Builds the path once and caches it. When storage is unavailable and nothing is cached,
		// null is returned.
		if (mExternalStorageAvailable && this.externalPrivateStorage==null){
			File sdCardLocation = Environment.getExternalStorageDirectory();
			Log.d(TAG, "SC Card location: " + sdCardLocation.getAbsolutePath());
			this.externalPrivateStorage = createPath(sdCardLocation, "/Android/data/" + mContext.getPackageName() + "/files/"); 
		} 
		Log.d(TAG, "External storage accessed, path returned: " + this.externalPrivateStorage);
		return this.externalPrivateStorage;
	}
	
	public boolean setExternalScannerBlocker(){
		if (mExternalStorageWriteable){
			// A null subpath makes createPath return the storage root itself.
			File file = new File(getWriteableStorage(null), PATH_BLOCKER);
			boolean result = false;
			try {
				// An existing file counts as success, so repeated calls return true without
				// recreating it.
				result = file.exists() || file.createNewFile();
			} catch (IOException e) {
				result = false;
			}
			return result;
		} else {
			return false;
		}
	} 
	
	private static File createPath(File base, String subPath){
		File result = base;
		if (subPath!=null){
			result = new File(result, subPath);
		}
		// Creates any missing parents. Its boolean result is not checked, so callers get the File
		// whether or not creation happened.
		result.mkdirs();
		Log.d(TAG, "Created path: " + result.getAbsolutePath());
		return result;
	}
	
	private String getPathFromUri(Uri contentUri) {
	        // Queries only the media data column and returns its value from the first row of the
	        // result.
	        String[] proj = { MediaStore.Images.Media.DATA };
	        Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        String result = cursor.getString(column_index);
	        cursor.close();
	        return result;
	}

	private String getFilenameExtension(String path) {
    	
        String extension = null;
        if(path != null) {
            // Returns the suffix from the last occurrence of that character code, inclusive.
            // Returns null when path is null or does not contain it.
            int dotPosition = path.lastIndexOf(46);
            if(dotPosition != -1) {
                extension = path.substring(dotPosition);
            }
        }
        
		return extension;
	}

    private String generateImageName(String extension) {
        // A random UUID followed by the extension, for example <uuid>.png, so names do not collide
        // across stored images.
        return UUID.randomUUID() + extension;
    }
    
	/*
	 * Stores image in external storage, takes content provider URI as input 
	 */
	public String storeImageInExternal(Uri contentUri) {
		
		String uniqueImgName = null;
		
		// Images are stored only when external storage was writable at construction; null tells
		// the caller nothing was saved.
		if (mExternalStorageWriteable == false) {
			return null;
		}
			
		String path = getPathFromUri(contentUri);
		String extension = getFilenameExtension(path);
		
		// When the provider yields a path without an extension, neither branch runs and null is
		// returned.
		if (path==null && extension==null && contentUri!=null){
			// No file path is known, so decode the image from the provider and store it as PNG
		        FileOutputStream out = null;
		        
		        try 
		        {
		                ParcelFileDescriptor parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(contentUri, "r");
		                Bitmap b = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
		                parcelFileDescriptor.close();
		            
                    uniqueImgName = generateImageName(".png");
                    File dir = getWriteableStorage(PATH_ATTACHED_IMAGE);

                    if (!dir.exists()) {
                        Log.d("Suu", String.valueOf(dir.mkdir()));
                    }

                    File f = new File(dir, uniqueImgName);
                    out = new FileOutputStream(f);
                    // Written as PNG whatever the source format was, which is why the name was
                    // given a .png suffix.
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
		        } 
		        catch (FileNotFoundException e)
		        {
		        	uniqueImgName = null;
		        	e.printStackTrace();
		        } 
		        catch (IOException e) 
		        {
		        	uniqueImgName = null;
		        	e.printStackTrace();
				}
		        finally 
		        { 
		            if (out != null)
		            {
		                try 
		                {
		                    out.close();
		                } 
		                catch (IOException e) 
		                {
			            	uniqueImgName = null;
		                    e.printStackTrace();
		                }
		            }
		        }
		        
		} else if (extension!=null && path!=null){
			// With a known path, the source file is copied under a new random name that keeps its
			// original extension.
			File image = new File(path);
			uniqueImgName = generateImageName(extension);
			File f = new File(getWriteableStorage(PATH_ATTACHED_IMAGE), uniqueImgName);
			Log.i(TAG, "Saving image to " + uniqueImgName);
			try {
				IOUtil.copy(image, f);
			} catch (IOException e) {
				Log.e(TAG, "IOException for \"" + path + "\"", e);
				// A partial copy is removed so no broken file is left under the generated name.
				f.delete();
				uniqueImgName = null;
			}
		}
		// Only the generated file name is returned, not the full path; callers resolve it again
		// through the attached images directory.
		return uniqueImgName;
	}
	
	public boolean deleteImageFromExternal(String uniqueImgName) {
		boolean ret = false;
		
		if (mExternalStorageWriteable == true){
			// Resolves the name in the same attached images directory that storeImageInExternal
			// writes to. Returns false when storage is not writable or the file cannot be deleted.
			File imageFile = new File(getWriteableStorage(PATH_ATTACHED_IMAGE), uniqueImgName);
				
			Log.i(TAG, "Deleting image to " + imageFile.getAbsolutePath());
			ret = imageFile.delete();
		}

		return ret;
	}
}
