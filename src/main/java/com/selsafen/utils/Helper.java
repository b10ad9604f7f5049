/*
 * Static helpers used across the app: the local IPv4 address, a free random UDP port, a reverse
 * map lookup, the call permission check, a shared Wi-Fi lock, a JSON check, an update dialog and a
 * list of apps asking for the microphone. The only shared state is callWifiLock, made on the first
 * wifiLock call.
 */
package com.selsafen.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the engine and the screens.
 */
public class Helper {

	public static final String[] CALL_PERMISSIONS = { Manifest.permission.READ_CONTACTS,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE };
	/**
	 * Not reference counted, so repeated acquires hold one lock.
	 */
	public static WifiManager.WifiLock callWifiLock;

	/** The IPv4 address of an interface that is up and not loopback, "" when there is none. */
	public static String getLocalIp4Address() {
		try {
			// Takes the first IPv4 address of the first up, non-loopback interface in enumeration
			// order; IPv6-only interfaces are passed over and any exception gives empty.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
					if (address instanceof Inet4Address)
						return address.getHostAddress();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** A UDP port of the unprivileged range that was free when tried. */
	public static int getRandomPortNumber() {
		// Draws until a bind succeeds; the socket closes at once, so the port is only known free
		// at that moment.
		while (true) {
			int port = generateRandom(20000, 59999);
			try (DatagramSocket socket = new DatagramSocket(port)) {
				return port;
			} catch (Exception e) {
			}
		}
	}

	/** A random int from min to max, both included. */
	public static int generateRandom(int min, int max) {
		// nextInt(max - min + 1) gives 0 to max - min: 20000 to 59999 draws from 40000 values.
		return min + new Random().nextInt(max - min + 1);
	}

	public static Object getMapKeyFromValue(Map map, Object value) {
		// Returns the first key in key-set order whose value equals the argument; null when none
		// matches.
		for (Object key : map.keySet())
			if (map.get(key).equals(value))
				return key;
		return null;
	}

	/** True when every call permission is granted; otherwise asks for the missing ones (106). */
	public static boolean checkAndRequestPermissions(Context context, Activity activity) {
		List<String> missing = new ArrayList<String>();
		for (String permission : CALL_PERMISSIONS)
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		if (missing.isEmpty())
			return true;
		// 106 is the request code handed back to onRequestPermissionsResult.
		activity.requestPermissions(missing.toArray(new String[0]), 106);
		return false;
	}

	public static void wifiLock(Context context) {
		if (callWifiLock == null) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			callWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "SipCall");
			callWifiLock.setReferenceCounted(false);
		}
		callWifiLock.acquire();
	}

	/**
	 * True when text parses as a JSON object or, failing that, an array: [1] passes, abc fails.
	 */
	public static boolean isJSONValid(String text) {
		try {
			new JSONObject(text);
		} catch (Exception e) {
			try {
				new JSONArray(text);
			} catch (Exception e1) {
				return false;
			}
		}
		return true;
	}

	/** Offers the app's store page. */
	public static void updatedialer(final Activity activity, String message) {
		// Not cancelable, so back and outside taps leave it open; Update opens the store page
		// through a market URI.
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				}).create().show();
	}

	/** The installed apps that may hold the microphone. */
	public static List<String> iterateInstalledApps() {
		List<String> apps = new ArrayList<String>();
		// Needs MainActivity.mContext set.
		PackageManager pm = MainActivity.mContext.getPackageManager();
		// GET_PERMISSIONS fills requestedPermissions, which stays null for apps that request none.
		for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS))
			if (info.requestedPermissions != null && Arrays.asList(info.requestedPermissions)
					.contains(Manifest.permission.RECORD_AUDIO))
				apps.add(info.packageName);
		if (SettingsActivity.LOG)
			System.out.println("RECORD_AUDIO apps: " + apps);
		return apps;
	}
}
