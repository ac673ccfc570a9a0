package com.belrelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {
	/**
	 * Log tag, taken from the runtime class name.
	 */
	private final String TAG = getClass().getName();

	Context context;

	public NetworkUtil(Context context) {
		this.context = context;
	}

	public boolean isInternetAvailable() {
		boolean result = false;
		
		boolean deviceConnected = isDeviceConnected();
		Log.i(TAG, "Device connected? " + deviceConnected);
		
		if (deviceConnected) {
			try {
				Log.i(TAG, "Pinging www.google.com to check actual internet connectivity");
				long start = System.currentTimeMillis();
				// Sends one packet with the system ping command; waitFor blocks this thread until
				// the process exits.
				Process process = Runtime.getRuntime().exec("ping -c 1 www.google.com");
				int exitCode = process.waitFor();
				process.destroy();
				long end = System.currentTimeMillis();
				Log.i(TAG, (end-start) + " ms elapsed for ping");
				Log.i(TAG, "Ping exit code o 0 means device is connected to internet: " + exitCode);
				result = (exitCode == 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private boolean isDeviceConnected() {
		Log.i(TAG, "Checking device connectivity");

		boolean wifiAvailable = false;
		boolean mobileAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only networks whose type name matches WIFI or MOBILE, ignoring case, count; any other
		// type is ignored even when connected.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					wifiAvailable = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					mobileAvailable = true;
				}
			}
			
			
		}
		return wifiAvailable || mobileAvailable;
	}

}
