/*
 * Loads gallery or file images scaled down to a size limit and rotated upright, works out those
 * size limits from free memory, holds static lists of pattern asset file names, and turns a touch
 * point into an angle around a centre. Both loaders follow the same order: a bounds-only decode
 * fills outWidth/outHeight, calculateInSampleSize turns those into a power-of-two step, the real
 * decode uses that step, and rotateImage then turns the result. The maxSize values given to the
 * loaders would come from maxSizeForDimension or maxSizeForSave, which size images from
 * getLeftSizeOfMemory. All members are static, so the arrays and public flags are shared across
 * the process.
 */
package lorrolin.com.collage.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Utils {

	private static final String TAG = "Utils";

	public static Parameter parameter; 

	/**
	 * Flat list of asset file names, read by position; pattern_01 to pattern_57 here also appear,
	 * split up, in the rows of patternResIdList2.
	 */
	public static final String[] patternResIdList = {
		"no_pattern.png", "color_picker.png", "pattern_01.jpg",
		"pattern_02.jpg", "pattern_03.jpg", "pattern_04.jpg",
		"pattern_05.jpg", "pattern_06.jpg", "pattern_07.jpg",
		"pattern_08.jpg", "pattern_09.jpg", "pattern_10.jpg",
		"pattern_11.jpg", "pattern_12.jpg", "pattern_13.jpg",
		"pattern_14.jpg", "pattern_15.jpg", "pattern_16.jpg",
		"pattern_17.jpg", "pattern_18.jpg", "pattern_19.jpg",
		"pattern_20.png", "pattern_21.png", "pattern_22.png",
		"pattern_23.png", "pattern_24.png", "pattern_25.png",
		"pattern_26.png", "pattern_27.png", "pattern_28.png",
		"pattern_29.png", "pattern_30.png", "pattern_31.png",
		"pattern_32.png", "pattern_33.png", "pattern_34.png",
		"pattern_35.png", "pattern_36.png", "pattern_37.png",
		"pattern_38.jpg", "pattern_39.png", "pattern_40.png",
		"pattern_41.png", "pattern_42.png", "pattern_43.png",
		"pattern_44.png", "pattern_45.png", "pattern_46.png",
		"pattern_47.png", "pattern_48.png", "pattern_49.png",
		"pattern_50.png", "pattern_51.png", "pattern_52.png",
		"pattern_53.png", "pattern_54.png", "pattern_55.png",
		"pattern_56.png", "pattern_57.png"
	};

	/**
	 * Rows of pattern asset names; most rows hold 12 names but two hold 11, so code indexing into
	 * a row must check that row's length.
	 */
	private static final String[][] patternGroups = {
		{
			"pattern_085.jpg", "pattern_086.jpg",
			"pattern_087.jpg", "pattern_088.jpg",
			"pattern_089.jpg", "pattern_090.jpg",
			"pattern_091.jpg", "pattern_092.jpg",
			"pattern_093.jpg", "pattern_094.jpg",
			"pattern_095.jpg", "pattern_096.jpg"
		},
		{
			"pattern_097.jpg", "pattern_098.jpg",
			"pattern_099.jpg", "pattern_100.jpg",
			"pattern_101.jpg", "pattern_102.jpg",
			"pattern_103.jpg", "pattern_104.jpg",
			"pattern_105.jpg", "pattern_106.jpg",
			"pattern_107.jpg", "pattern_108.jpg"
		},
		{
			"pattern_061.jpg", "pattern_062.jpg",
			"pattern_063.jpg", "pattern_064.jpg",
			"pattern_065.jpg", "pattern_066.jpg",
			"pattern_067.jpg", "pattern_068.jpg",
			"pattern_069.jpg", "pattern_070.jpg",
			"pattern_071.jpg", "pattern_072.jpg"
		},
		{
			"pattern_073.jpg", "pattern_074.jpg",
			"pattern_075.jpg", "pattern_076.jpg",
			"pattern_077.jpg", "pattern_078.jpg",
			"pattern_079.jpg", "pattern_080.jpg",
			"pattern_081.jpg", "pattern_082.jpg",
			"pattern_083.jpg", "pattern_084.jpg"
		},
		{
			"pattern_109.jpg", "pattern_110.jpg",
			"pattern_111.jpg", "pattern_112.jpg",
			"pattern_113.jpg", "pattern_114.jpg",
			"pattern_115.jpg", "pattern_116.jpg",
			"pattern_117.jpg", "pattern_118.jpg",
			"pattern_119.jpg", "pattern_120.jpg"
		},
		{
			"pattern_121.jpg", "pattern_122.jpg",
			"pattern_123.jpg", "pattern_124.jpg",
			"pattern_125.jpg", "pattern_126.jpg",
			"pattern_127.jpg", "pattern_128.jpg",
			"pattern_129.jpg", "pattern_130.jpg",
			"pattern_131.jpg"
		},
		{
			"pattern_132.jpg", "pattern_133.jpg",
			"pattern_134.jpg", "pattern_135.jpg",
			"pattern_136.jpg", "pattern_137.jpg",
			"pattern_138.jpg", "pattern_139.jpg",
			"pattern_140.jpg", "pattern_141.jpg",
			"pattern_142.jpg"
		},
		{
			"pattern_49.png", "pattern_50.png",
			"pattern_51.png", "pattern_52.png",
			"pattern_53.png", "pattern_54.png",
			"pattern_55.png", "pattern_56.png",
			"pattern_57.png", "pattern_058.jpg",
			"pattern_059.jpg", "pattern_060.jpg"
		},
		{
			"pattern_01.jpg", "pattern_02.jpg",
			"pattern_03.jpg", "pattern_04.jpg",
			"pattern_05.jpg", "pattern_06.jpg",
			"pattern_07.jpg", "pattern_08.jpg",
			"pattern_09.jpg", "pattern_10.jpg",
			"pattern_11.jpg", "pattern_12.jpg"
		},
		{
			"pattern_13.jpg", "pattern_14.jpg",
			"pattern_15.jpg", "pattern_16.jpg",
			"pattern_17.jpg", "pattern_18.jpg",
			"pattern_19.jpg", "pattern_20.png",
			"pattern_21.png", "pattern_22.png",
			"pattern_23.png", "pattern_24.png"
		},
		{
			"pattern_25.png", "pattern_26.png",
			"pattern_27.png", "pattern_28.png",
			"pattern_29.png", "pattern_30.png",
			"pattern_31.png", "pattern_32.png",
			"pattern_33.png", "pattern_34.png",
			"pattern_35.png", "pattern_36.png"
		},
		{
			"pattern_37.png", "pattern_38.jpg",
			"pattern_39.png", "pattern_40.png",
			"pattern_41.png", "pattern_42.png",
			"pattern_43.png", "pattern_44.png",
			"pattern_45.png", "pattern_46.png",
			"pattern_47.png", "pattern_48.png"
		}
	};

	/**
	 * Same array object as patternGroups, not a copy; final fixes only the reference, so a write
	 * to an element through either name is seen through both.
	 */
	public static final String[][] patternResIdList2 = patternGroups;
	/**
	 * Shorter list of 14 names that starts with the same two entries as patternResIdList.
	 */
	public static final String[] patternResIdList3 = {
		"no_pattern.png", "color_picker.png", "pattern_icon_08.png",
		"pattern_icon_09.png", "pattern_icon_06.png", "pattern_icon_07.png",
		"pattern_icon_10.png", "pattern_icon_11.png", "pattern_icon_12.png",
		"pattern_icon_05.png", "pattern_icon_01.png", "pattern_icon_02.png",
		"pattern_icon_03.png", "pattern_icon_04.png"
	};

	/**
	 * Used as the divider on Honeycomb and below; being larger it gives smaller sizes: with 64 MB
	 * free, sqrt(67108864 / 160) = 647 against 1495 with the divider of 30 below.
	 */
	private static final float limitDividerGinger = 160f;
	private static final float limitDivider = 30f;
	public static boolean isMirror = false;
	
	/**
	 * Expects orientation in degrees (0, 90, 180 or 270), unlike decodeFile, which reads EXIF
	 * itself; returns null when the MediaStore entry cannot be opened or decoded.
	 */
	@SuppressLint("NewApi")
	public static Bitmap getScaledBitmapFromId(Context context, long id, int orientation, int maxSize, boolean isMutable) {
		final Uri imageUri = Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				Long.toString(id));
		AssetFileDescriptor fileDescriptor = null;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size into options and makes no pixel buffer, so
		// calculateInSampleSize can pick a step before any full decode.
		options.inJustDecodeBounds = true;
		try {
			fileDescriptor = context.getContentResolver().openAssetFileDescriptor(imageUri, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fileDescriptor == null) {
			return null;
		}
		BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

		final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = calculateInSampleSize(options, maxSize, maxSize);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isMutable) {
			decodeOptions.inMutable = true;
		}
		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, decodeOptions);
		try {
			fileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return null;
		}
		// rotateImage returns the same object for angle 0, so the original is recycled only when a
		// new rotated bitmap was made; recycling it otherwise would free the bitmap being
		// returned.
		Bitmap rotatedBitmap = rotateImage(bitmap, orientation);
		if (rotatedBitmap != null && bitmap != rotatedBitmap) {
			bitmap.recycle();
		}
		// When the caller asked for a mutable bitmap and did not get one, an ARGB_8888 mutable
		// copy is returned and the immutable one is recycled.
		if (!rotatedBitmap.isMutable() && isMutable) {
			Log.e(TAG, "bitmap is not mutable");
			Bitmap mutableCopy = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (mutableCopy != rotatedBitmap) {
				rotatedBitmap.recycle();
			}
			return mutableCopy;
		}
		return rotatedBitmap;
	}

	@SuppressLint("NewApi")
	public static Bitmap decodeFile(String path, int maxSize, boolean isMutable) {
		try {
			File f = new File(path);
			// decode image size
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();

			// Find the correct scale value. It should be the power of 2
			BitmapFactory.Options option = new BitmapFactory.Options();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isMutable) {
				option.inMutable = true;
			}
			option.inSampleSize = calculateInSampleSize(bounds, maxSize, maxSize);
			in = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, option);
			in.close();
			if (bitmap == null) {
				return null;
			}

			ExifInterface exif = null;
			try {
				exif = new ExifInterface(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Without readable EXIF the value is ORIENTATION_UNDEFINED, which is 0, so rotateImage
			// returns the bitmap unchanged. The tag value is turned into degrees for rotateImage.
			int orientation = exif != null
					? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
					: ExifInterface.ORIENTATION_UNDEFINED;
			// Orientation tags other than the three plain rotations, such as the mirrored ones,
			// map to 0, so no turn is applied for them.
			orientation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			Bitmap rotatedBitmap = rotateImage(bitmap, orientation);
			if (rotatedBitmap.isMutable()) {
				return rotatedBitmap;
			}
			Bitmap mutableCopy = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (mutableCopy != rotatedBitmap) {
				rotatedBitmap.recycle();
			}
			return mutableCopy;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Any angle other than 90, 180 or 270 leaves the matrix as identity; 0 returns source itself,
	 * while any other value, e.g. 45, still builds a new unrotated copy. The last argument turns
	 * on filtering when the pixels are resampled.
	 */
	private static Bitmap rotateImage(Bitmap source, int angle) {
		Matrix matrix = new Matrix();
		if (angle == 90) {
			matrix.postRotate(90);
		} else if (angle == 180) {
			matrix.postRotate(180);
		} else if (angle == 270) {
			matrix.postRotate(270);
		}
		if (angle == 0) {
			return source;
		}
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Needs options filled by a bounds-only decode. Example: 4000x3000 with a 1024 limit gives
	 * halves 2000x1500; 2000 > 1024 doubles the step to 2, then 1000 and 750 fit, so 2 is returned
	 * and the decode is 2000x1500. Because halves are compared, the decoded side can be up to
	 * twice the limit.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the smallest inSampleSize value that is a power of 2 and
			// brings both half height and half width down to the requested size.
			while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
			return inSampleSize;
		}
		return inSampleSize;
	}

	/**
	 * Bytes left: maximum Java heap minus used Java heap and allocated native heap. It can go
	 * negative, and sqrt of a negative is NaN, which casts to int 0; the callers' zero checks rely
	 * on that.
	 */
	public static double getLeftSizeOfMemory() {
		double maxHeapSize = Runtime.getRuntime().maxMemory();
		long allocatedMemSize = Debug.getNativeHeapAllocatedSize();
		long heapByets = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() + allocatedMemSize;
		return maxHeapSize - heapByets;
	}

	/**
	 * Side length whose square times imageCount times divider fits the free memory. Example: 64 MB free,
	 * imageCount 4, divider 30 gives sqrt(67108864 / 120) = 747; with maxSize 2048 the default limit is
	 * 1024, so 747.
	 */
	public static int maxSizeForDimension(Context context, int imageCount, float maxSize) {
		int maxSizeAllow;
		float divider = Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB ? limitDividerGinger : limitDivider;
		Log.e(TAG, "divider = " + divider);
		// With imageCount 0 the division gives infinity and the cast gives Integer.MAX_VALUE, and
		// getDefaultLimit does the same, so the result is then Integer.MAX_VALUE.
		maxSizeAllow = (int) Math.sqrt(getLeftSizeOfMemory() / (imageCount * divider));
		if (maxSizeAllow <= 0) {
			maxSizeAllow = getDefaultLimit(imageCount, maxSize);
		}
		return Math.min(maxSizeAllow, getDefaultLimit(imageCount, maxSize));
	}
	
	/**
	 * Gives the free memory to a single image: 64 MB free with divider 30 gives sqrt(67108864 /
	 * 30) = 1495, and with maxSize 2048 the result is 1495; when memory yields 0, maxSize is
	 * returned as is.
	 */
	public static int maxSizeForSave(Context context, float maxSize) {
		int maxSizeAllow;
		float divider = Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB ? limitDividerGinger : limitDivider;
		Log.e(TAG, "divider = " + divider);
		maxSizeAllow = (int) Math.sqrt(getLeftSizeOfMemory() / divider);
		if (maxSizeAllow <= 0) {
			return (int) maxSize;
		}
		
		return (int) Math.min(maxSizeAllow, maxSize);
	}

	/**
	 * Splits maxSize over imageCount images by area: maxSize 2048 and imageCount 4 give 1024.
	 */
	private static int getDefaultLimit(int imageCount, float maxSize) {
		// The cast truncates: imageCount 3 with maxSize 2048 gives 2048 / 1.732 = 1182.4, so 1182.
		int maxSizeAllow = (int) (maxSize / Math.sqrt(imageCount));
		Log.e(TAG, "limit = " + maxSizeAllow);
		return maxSizeAllow;
	}

	/**
	 * Degrees with 0 along +x, growing toward +y (down on screen), folded into (-180, 180].
	 * Example: a point straight above the centre takes the first branch, 270 + 0, folded to -90; a
	 * point on the centre matches no branch and gives 0.
	 */
	public static float pointToAngle(float pointX, float pointY, float centerX, float centerY) {
		float angle = 0f;
		if (pointX >= centerX && pointY < centerY) {
			angle = (float) (270 + Math.toDegrees(Math.atan((double) (pointX - centerX) / (double) (centerY - pointY))));
		} else if (pointX > centerX && pointY >= centerY) {
			angle = (float) Math.toDegrees(Math.atan((double) (pointY - centerY) / (double) (pointX - centerX)));
		} else if (pointX <= centerX && pointY > centerY) {
			angle = (float) (90 + Math.toDegrees(Math.atan((double) (centerX - pointX) / (double) (pointY - centerY))));
		} else if (pointX < centerX && pointY <= centerY) {
			// This branch casts the arctangent to int before adding, so points left of and above
			// the centre give whole degrees, folded by the check below to between -180 and -90.
			angle = 180 + (int) Math.toDegrees(Math.atan((double) (centerY - pointY) / (double) (centerX - pointX)));
		}
		if (angle < -180f)
			angle += 360f;
		if (angle > 180f)
			angle -= 360f;
		return angle;
	}
	
	/**
	 * Uses a fixed divider of 40 and a cap of 1080: 64 MB free gives sqrt(67108864 / 40) = 1295,
	 * so 1080. Unlike the other overload there is no fallback, so a negative memory figure gives
	 * NaN and returns 0.
	 */
	public static int maxSizeForSave() {
		int maxSize = (int) Math.sqrt(getLeftSizeOfMemory() / 40);
		if (maxSize > 1080) {
			return 1080;
		}
		return maxSize;
	}
	
}
