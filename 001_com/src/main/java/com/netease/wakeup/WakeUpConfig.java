package com.netease.wakeup;

import android.os.Environment;

import com.netease.wakeup.utils.Logger;

import java.io.File;

public class WakeUpConfig {
	public static final String CONFIG_URL = Logger.debug ? "https://test-config.example/api/sdk/config/get"
			: "https://config.example/api/sdk/config/get";
	public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "netease" + File.separator + "utils";
	public static final String ORDER_CACHE_FILE = BASE_DIR + File.separator + "ordercache.dat";
	public static final String LOCK_FILE = BASE_DIR + File.separator + "lock";
	public static final String WU_FILE = BASE_DIR + File.separator + "wu.dat";

	static {
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			File dir = new File(BASE_DIR);

			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}
}
