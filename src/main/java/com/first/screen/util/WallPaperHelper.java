/*
 * Decodes wallpaper images bundled under a wallpaper assets folder and steps through them in a
 * loop. The list of .png and .jpg names is built on the first stream request and then cached in a
 * static field, and every lookup wraps indexes that fall out of range. The chosen index is saved
 * with StorageUtil under DEFAULT_WALLPAPER_IDX, so getNextWallPaper advances from it and
 * getDefaultWallPaper returns to it.
 */
package com.first.screen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.risesdk.main.RiseSdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WallPaperHelper {

	private static final String TAG = WallPaperHelper.class.getSimpleName();
	
	private static List<String> wallpaperImgs = null;
	/**
	 * The last index held in memory; it is passed as the fallback when the saved index is read.
	 */
	private static int idx = 0;

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Sizes are scaled by 1.5 before comparing, so sampling starts earlier than the raw size
		// would need. For example, a 1000x2000 image for 720x1280 becomes 1500x3000; the width
		// ratio 2.08 rounds to 2, plus one gives 3, and the 2400 floor leaves 3 unchanged.
		int imgH = (int) (options.outHeight * 1.5f);
		int imgW = (int) (options.outWidth * 1.5f);
		int inSampleSize = 1;

		if (imgH > reqHeight || imgW > reqWidth) {
			if (imgW > imgH) {
				inSampleSize = Math.round((float) imgH / (float) reqHeight) + 1;
			} else {
				inSampleSize = Math.round((float) imgW / (float) reqWidth) + 1;
			}
		}

		// Very large images get a minimum sample: at least 4 above 3400 high or 2500 wide,
		// otherwise at least 3 above 2400 high or 2000 wide.
		if ((imgH > 3400 || imgW > 2500) && inSampleSize <= 3) {
			inSampleSize = 4;
		} else if ((imgH > 2400 || imgW > 2000) && inSampleSize <= 2) {
			inSampleSize = 3;
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmap(Context context, int idx, int reqWidth, int reqHeight) {
		InputStream is = getWallPaperInputStream(context, idx);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and returns
		// no pixels.
		options.inJustDecodeBounds = true;
		// The first stream is read only for bounds. A second stream is opened for the real decode.
		// Each stream is closed once decoded.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		close(is);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		try {
			is = getWallPaperInputStream(context, idx);
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// The default wallpaper is decoded with the same sample, not at full size.
			close(is);
			is = getWallPaperInputStream(context, StorageUtil.getDB("DEFAULT_WALLPAPER_IDX", WallPaperHelper.idx));
			bitmap = BitmapFactory.decodeStream(is, null, options);
		}
		close(is);
		return bitmap;
	}

	public static Bitmap getNextWallPaper(Context context, int width, int height) throws Exception {
		Bitmap bitmap = null;
		// While the list is null nothing has been loaded yet. The default-wallpaper path loads it,
		// so the next call takes this branch.
		if (wallpaperImgs != null) {
			// Goes to the index after the saved one, which is the wallpaper shown, and wraps to 0
			// past the end, then saves the index so getDefaultWallPaper returns to it.
			idx = StorageUtil.getDB("DEFAULT_WALLPAPER_IDX", idx);
			// With 4 images and a saved index of 3, ++idx gives 4, which is not below the size, so
			// the index becomes 0.
			idx = ++idx >= wallpaperImgs.size() ? 0 : idx;
			bitmap = getWallPaper(context, idx);

			StorageUtil.putDB("DEFAULT_WALLPAPER_IDX", idx);
			StorageUtil.saveDB();
		} else {
			bitmap = getDefaultWallPaper(context);
		}
		return bitmap;
	}

	public static Bitmap getDefaultWallPaper(Context context) {
		return getWallPaper(context, StorageUtil.getDB("DEFAULT_WALLPAPER_IDX", idx));
	}

	public static Bitmap getWallPaper(Context context, int idx) {
		Bitmap b = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// No downsampling is done, so the image is decoded at full size; any exception yields
		// null.
		options.inSampleSize = 1;
		
		try {
			InputStream is = getWallPaperInputStream(context, idx);
			b = BitmapFactory.decodeStream(is, null, options);
			close(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	private static void close(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static InputStream getWallPaperInputStream(Context context, int idx) {
		if (wallpaperImgs == null) {
			wallpaperImgs = new ArrayList<String>();
			
			String[] lst = RiseSdk.Instance().getAssetsList(context, "wallpaper");
			for (int i = 0; i < lst.length; i++) {
				// Only names containing .png or .jpg are kept, and other asset entries are
				// skipped.
				if (lst[i].contains(".png") || lst[i].contains(".jpg")) {
					wallpaperImgs.add(lst[i]);
					System.out.println("Add wallpaper imgs : " + lst[i]);
				}
			}
		}

		// Out-of-range indexes wrap: with 3 images, -1 becomes 2 and 5 becomes 0.
		if (idx < 0) {
			idx = wallpaperImgs.size() - 1;
		} else if (idx >= wallpaperImgs.size()) {
			idx = 0;
		}
		return RiseSdk.Instance().getAssets(context, "wallpaper/" + wallpaperImgs.get(idx));
	}
}
