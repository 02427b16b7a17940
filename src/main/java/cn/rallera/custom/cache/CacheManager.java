/*
 * Creates the SD-card cache directories named in Constant through one lazily created instance that
 * a synchronized getter hands out.
 */
package cn.rallera.custom.cache;

import com.Tortavex.ikuihuaparent.comm.Constant;

import java.io.File;

/**
 * 本地缓存目录
 */
public class CacheManager {

	private static CacheManager instance;

	private CacheManager() {
	}

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * 建好 SD 卡上的缓存目录(下载、数据、图片)，已有的不动。程序启动时调用。
	 */
	public void initCacheDir() {
		String[] dirs = { Constant.SD_CARD_IKUIHUA, Constant.SD_DOWNLOAD, Constant.SD_DATA, Constant.SD_DATA_PIC };
		for (String dir : dirs) {
			// mkdirs also creates missing parents; its boolean result is ignored, so a directory
			// that cannot be made is not reported here.
			new File(dir).mkdirs();
		}
	}
}
