/*
 * Fetches an image over HTTP, decodes it to a bitmap and writes it as PNG into an "images" folder
 * on external storage. The file is named after the last segment of the URL. The planned path is
 * returned whether or not the download succeeded.
 */
package com.lormeno.twintv.ui.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This is a class which downloads an image and caches it on external storage for social network sharing.
 */
public final class ImageDownloader {


    public static String downloadImage(final String pathUrl) {

    	final String sdCardPath = Environment.getExternalStorageDirectory() + "/images";

    	// create the images directory in the sd card, if it does not exist.
    	File imagesDirectory = new File(sdCardPath);
    	imagesDirectory.mkdir();

    	String outputPath = sdCardPath + pathUrl.substring(pathUrl.lastIndexOf("/"), pathUrl.length());
    	File file = new File(outputPath);

    	try {
    		URL url = new URL(pathUrl);
    		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    		connection.setDoInput(true);
    		connection.connect();
    		int responseCode = connection.getResponseCode();

    		// Any status other than 200 skips writing silently, and no file is created.
    		if (responseCode == HttpURLConnection.HTTP_OK){

    			InputStream inputStream = connection.getInputStream();
    			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

    			inputStream.close();

    			FileOutputStream outputStream = new FileOutputStream(file);
    			try {
    				bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
    			} finally {
    				outputStream.close();
    			}

    		}

    	}catch (Exception e){
    		// Every failure ends here. This includes a stream that does not decode, which leaves
    		// bitmap null so that compress throws after the output file has already been opened.
    		Log.e("TWINTV", "ImageUtilities.downloadImageFromPath: An error occurred trying to cache an image for FB / Twitter / Social Sharing" + e.toString());
    	}

    	// Callers get this path even after an error, so the file may be missing or empty.
    	return outputPath;
    }
}
