/*
 * Groups static helpers for connectivity, device identifiers, screen size and storage space.
 * Connectivity is cached in networkConnected and wirelessType. refreshNetworkState rewrites both,
 * isConnected rescans only while the cached flag is false, and getWirelessType returns the cached
 * type without querying. Screen size is cached in shortSide and longSide after the first
 * computation. Two static blocks run at class load: one sets key code fields from BuildInfo's
 * version, and the other reads a system property by reflection on KitKat and later.
 */
package com.netease.snailread.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.common.BuildInfo;

import java.lang.reflect.Method;

public class DeviceNetworkUtil {
	/**
	 * Zero until getScreenSize first succeeds; afterwards, later calls return these values.
	 */
	private static int shortSide;
	private static int longSide;

	public enum WirelessType {
		EWirelessNULL, EWirelessUnknow, EWirelessWAP, EWirelessNET, EWirelessWIFI, EWirelessWAPI
	};

	/**
	 * 网络是否存在
	 */
	static boolean networkConnected = true;
	/**
	 * 无线连接模式
	 */
	static WirelessType wirelessType = WirelessType.EWirelessUnknow;

	/**
	 * Returns whatever the last refreshNetworkState left, ignoring the context. It stays
	 * EWirelessUnknow until a refresh runs.
	 */
	public static WirelessType getWirelessType(Context context) {
		return wirelessType;
	}

	/**
	 * The cache starts as true, so early calls return true without querying. A cached true is
	 * never rechecked here; only refreshNetworkState can clear it.
	 */
	public static boolean isConnected(Context context) {
		if (!networkConnected) {
			refreshNetworkState(context);
		}
		return networkConnected;
	}

	/**
	 * Resets both fields first, so any exception inside leaves the state as disconnected and
	 * EWirelessUnknow.
	 */
	public static synchronized boolean refreshNetworkState(Context context) {
		networkConnected = false;
		wirelessType = WirelessType.EWirelessUnknow;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connManager == null) {
				wirelessType = WirelessType.EWirelessNULL;
				return false;
			}

			NetworkInfo[] networkList = connManager.getAllNetworkInfo();
			if (networkList != null) {
				for (int i = 0; i < networkList.length; ++i) {
					// The first entry that is both available and connected or connecting decides
					// the result. Every branch below breaks, so later entries are never inspected.
					if (networkList[i] != null && networkList[i].isAvailable()
							&& networkList[i].isConnectedOrConnecting()) {
						networkConnected = true;
						if (networkList[i].getType() == ConnectivityManager.TYPE_WIFI) {
							wirelessType = WirelessType.EWirelessWIFI;
							break;
						} else if (networkList[i].getType() == ConnectivityManager.TYPE_MOBILE) {
							String text = networkList[i].getExtraInfo();
							// For mobile networks the extra-info string is checked. Null or
							// shorter than 3 characters counts as NET. Otherwise a
							// case-insensitive ending of "wap" selects WAP; for example "abcWAP"
							// gives WAP and "abcnet" gives NET.
							if (text == null || text.length() < 3) {
								wirelessType = WirelessType.EWirelessNET;
							} else {
								if (text.toLowerCase().endsWith("wap")) {
									wirelessType = WirelessType.EWirelessWAP;
								} else {
									wirelessType = WirelessType.EWirelessNET;
								}
							}
							break;
						} else {
							// Other connected types set networkConnected but leave wirelessType as
							// EWirelessUnknow.
							break;
						}
					}
				}
			}

		} catch (Exception ex) {

		}
		return networkConnected;
	}

	/**
	 * 判断是否处于wifi状态，如果处于WiFi方式，返回true，反之为false
	 */
	public static boolean isWifiActive(Context context) {
		// Looks only at the active network. Any exception, including a missing connectivity
		// service, leaves the result false.
		boolean isWifi = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					isWifi = true;
				}
			}
		} catch (Exception ex) {

		}

		return isWifi;
	}

	/**
	 * 获取当前网络类型
	 * 返回 WIFI、2G、3G+ 或 UNKNOW
	 */
	public static String getNetworkType(Context applicationContext) {
		// Unlike isWifiActive, nothing here is wrapped in try. A connected type that is neither
		// Wi-Fi nor mobile keeps "UNKNOW".
		String type = "UNKNOW";
		ConnectivityManager cm = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				type = "WIFI";
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				int subType = networkInfo.getSubtype();
				// The listed subtypes map to "2G". Every other mobile subtype, including unknown
				// ones, maps to "3G+".
				switch (subType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						type = "2G";
						break;
					default:
						type = "3G+";
						break;
				}
			}
		}

		return type;
	}

	public static boolean isSdCardMounted() {
		String sdcard = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
			return true;
		}
		return false;
	}

   public static String getTelephonyDeviceId(Context context) {
		   TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		   return tm.getDeviceId();
	}

	public static String getMacAddress(Context context) {
		// Lowercased when present. Returns an empty string if Wi-Fi info is missing, empty, or the
		// lookup throws.
		String result = "";
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
				result = info.getMacAddress().toLowerCase();
			}
		} catch (Exception e) {
		}

		return result;
	}

	public static int[] getScreenSize(Context context) {
		// Once both sides are known, the cached pair is returned without reading the display
		// again.
		if (shortSide > 0 && longSide > 0) {
			return new int[] { shortSide, longSide };
		}
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		display.getMetrics(dm);
		int screenWidth = 0;
		int screenHeight = 0;
		if (BuildInfo.getVersion() >= 5) {
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		} else {
			// For BuildInfo versions below 5, pixels are divided by density before the sides are
			// compared.
			screenWidth = (int) (dm.widthPixels / dm.density);
			screenHeight = (int) (dm.heightPixels / dm.density);
		}
		
		int currentapiVersion = 5;
		try{
			// Parses the string SDK field and keeps 5 if it does not parse.
			currentapiVersion = Integer.valueOf(Build.VERSION.SDK);
		}catch (NumberFormatException e){
			
		}
		// On API 13 and later the hidden raw-size methods are called by reflection, and their
		// values replace the metrics. A failure keeps the metrics values.
		if (currentapiVersion >= 13)
		{
			// 通过反射读取屏幕原始尺寸
			try
			{
				Method mt = Display.class.getMethod("getRawWidth");
				// Which raw value goes into which variable does not change the result, because the
				// pair is sorted into short and long sides below.
				screenWidth = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
				screenHeight = (Integer)mt.invoke(display);
			}
			catch(Exception e)
			{
			}
		}
		
		// Sorting the sides makes the cached pair independent of the orientation at first call;
		// the result is always {short, long}.
		if(screenWidth < screenHeight) {
			shortSide = screenWidth;
			longSide = screenHeight;
		} else {
			shortSide = screenHeight;
			longSide = screenWidth;
		}
		return new int[] { shortSide, longSide };
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		// Not cached, so this reflects the current orientation.
		return dm.widthPixels;
	}

	/**
	 * check free space in files dir
	 * @param path,path to check
	 * @param requiredSize,required size in bytes
	 * @return true if path is empty or free space is larger than requiredSize
	 */
	public static boolean hasEnoughSpace(String path, long requiredSize){
		// An empty or null path returns true with no check. StatFs is not guarded here, unlike in
		// getAvailableBytes.
		if(!TextUtils.isEmpty(path)) {
			
			StatFs statFs = new StatFs(path);
			long availabeBlockCount = statFs.getAvailableBlocks();
			long blockSize = statFs.getBlockSize();
			// Free bytes are available blocks times block size. For example, 1000 blocks of 4096
			// bytes gives 4,096,000.
			long free = availabeBlockCount * blockSize;
			
			// Free space equal to requiredSize also fails; strictly more is needed.
			if(free <= requiredSize)
				return false;
		}
		
		return true;
	}
	
	public static long getAvailableBytes(String path) {
		// If StatFs throws, Integer.MAX_VALUE is returned as the byte count instead of an error.
		long res = Integer.MAX_VALUE;
		try {
			StatFs statFs = new StatFs(path);
			long availableBlocks = statFs.getAvailableBlocks();
			res = statFs.getBlockSize() * availableBlocks;
		} catch (Exception e) {
			
		}
		return res;
	}
	
	public static long getTotalBytes(String path) {
		// Returns 0 when the path cannot be read.
		long res = 0;
		try {
			StatFs statFs = new StatFs(path);
			long blockCount = statFs.getBlockCount();
			res = statFs.getBlockSize() * blockCount;
		} catch (Exception e) {
			
		}
		return res;
	}
	
	private static final String[] zteModels = {"ZTE-T U880","ZTE-T U960s","ZTE U880E","ZTE U880s"};
	private static String mainKeysProperty = null;
	
	// 按键码取值，随 BuildInfo 版本调整
	static int keyCode0		 = -1;
	static int keyCode1		 = -2;
	static int keyCode2		 = 2;
	static int keyCode3		 = -4;
	static int keyCode4		 = -5;
	static int keyCode5		 = 1;
	static int keyCode6		 = -7;
	static int keyCode7		 = -8;
	static int keyCode8		 = -9;
	static int keyCode9		 = 3;
	static int keyCodeNone	 = 0;
	static int keyCode10	 = -12;
	static int keyCode11	 = -13;
	
	static{
		// The cases fall through with no break until case 4. Version 9 sets keyCode10 and then
		// everything below it. Version 8 starts at keyCode11. Versions 5 to 7 set keyCode8,
		// keyCode7, keyCode6 and the four case-4 fields. Version 4 sets only keyCode0, 1, 3 and 4.
		switch(BuildInfo.getVersion()){
			case 9:keyCode10= 12;
			case 8:keyCode11= 11;
			case 7:
			case 6:
			case 5:
				 keyCode8      = 9;			
				 keyCode7      = 10;
				 keyCode6      = 8;			
			case 4:
				 keyCode0      = 7;
	             keyCode1      = 4;			
	             keyCode3	   = 5;			
	             keyCode4	   = 6;
	             break;
			default:
				break;
		}
	}
	
	static {		
	    // Below KitKat, mainKeysProperty stays null. On KitKat and later, the hidden
	    // SystemProperties.get is called by reflection, and any Throwable resets the property to
	    // null.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    {
	        try
	        {
	            Class<?> c = Class.forName("android.os.SystemProperties");
	            Method get = c.getDeclaredMethod("get", String.class);
	            get.setAccessible(true);
	            mainKeysProperty = (String) get.invoke(null, "qemu.hw.mainkeys");
	        }
	        catch (Throwable e)
	        {
	        	mainKeysProperty = null;
	        }
	    }
	}

	public static boolean isNetworkAvailable(Context context) {
		// Same cached behaviour as isConnected.
		return isConnected(context);
	}
}
