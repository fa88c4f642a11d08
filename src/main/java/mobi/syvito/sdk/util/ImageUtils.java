/*
 * Sets up Universal Image Loader, displays and synchronously loads images through it, and shrinks
 * bitmaps by re-encoding them as JPEG. init has to run first: it fills the default and GIF option
 * fields that the display methods read, and it initialises the ImageLoader singleton that every
 * other loader call uses. For picked images, compressImage(ContentResolver, Uri) reads the bounds,
 * picks a sample size, decodes downsampled and hands the bitmap to compressImageFile, which writes
 * the JPEG into a cache file named from the Uri's hash. getBitmapDegree and rotateBitmapByDegree
 * pair up to turn a photo upright from its Exif orientation.
 */
package mobi.syvito.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.R;
import mobi.syvito.sdk.http.Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import mobi.syvito.sdk.image.core.display.GifDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import mobi.syvito.sdk.image.gif.GifImageView;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

@SuppressWarnings("deprecation")
public class ImageUtils {

	private static ImageLoaderConfiguration config;
	/**
	 * Both option sets stay null until init runs; the GIF set keeps images out of the memory cache
	 * and draws them with GifDisplayer.
	 */
	private static DisplayImageOptions gifDisplayOptions;
	private static DisplayImageOptions defDisplayOptions;

	/**
	 * Re-encodes as JPEG, lowering quality from 100 in steps of 10 until the data is 300 KB or
	 * less or quality 0 is reached, then decodes it downsampled. Returns null for null input.
	 */
	public static Bitmap compressBitmap(Bitmap image) {
		if (image == null)  return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int options = 100;
		int maxSize = 300;
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// The first pass re-encodes at quality 100 again, then 90, 80 and so on down to 0. Because
		// of integer division the loop stops once the data is under 301 KB: for example, 308,000
		// bytes / 1024 = 300, which passes.
		while (out.toByteArray().length / 1024 > maxSize && options >= 0) {
			out.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, out);
			options -= 10;
		}
		BitmapFactory.Options op = new BitmapFactory.Options();
		int size = image.getByteCount();
		// The shift is at least 1, so small bitmaps are decoded at half scale. Example: a 640x480
		// ARGB_8888 bitmap has 1,228,800 bytes; 1,228,800 / 307,200 = 4, giving 1 << 4 = 16.
		op.inSampleSize = 1 << Math.max(1, (size / (400 * 768)));
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size(), op);
	}
	
	/**
	 * Runs the same quality loop as compressBitmap but with a 100 KB limit. The bytes are decoded
	 * back with no sample size, so the pixel dimensions stay those of the input.
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		
		while (out.toByteArray().length / 1024 > 100 && options >= 0) {	// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			out.reset();	// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, out); // 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10; // 选项压缩10%
		}
		
		ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());	// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);	// 把ByteArrayInputStream数据生成图片
	}

	/**
	 * Creates the file if absent and writes the JPEG, kept to 300 KB or less where quality 0
	 * allows, into it. Returns a file Uri.
	 */
	public static Uri compressImageFile(File file, Bitmap image) throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int options = 100;
		int maxSize = 300;
		image.compress(Bitmap.CompressFormat.JPEG, 100, out);
		while (out.toByteArray().length / 1024 > maxSize && options >= 0) {	// 循环判断如果压缩后图片是否大于300kb,大于继续压缩		
			out.reset();	// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, out);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		FileOutputStream stream = new FileOutputStream(file);
		try {
			out.writeTo(stream);
			out.close();
		} finally {
			stream.close();
		}
		// The input bitmap is recycled here, so callers must not draw or reuse it after this call.
		image.recycle();
		return Uri.fromFile(file);
	}

	/**
	 * GifImageView targets get the GIF options; other views fall back to the loader's default
	 * options, which init sets to defDisplayOptions.
	 */
	public static void display(ImageView imageView, 
			String uri) {
		if (imageView instanceof GifImageView) {
			ImageLoader.getInstance().displayImage(uri, imageView, gifDisplayOptions);
		} else {
			ImageLoader.getInstance().displayImage(uri, imageView);
		}
	}
	
	public static void display(ImageView imageView, String uri, ImageLoadingListener listener) {
		if (imageView instanceof GifImageView) {
			ImageLoader.getInstance().displayImage(uri, imageView, gifDisplayOptions, listener);
		} else {
			ImageLoader.getInstance().displayImage(uri, imageView, listener);
		}
	}
	
	/**
	 * Builds a fresh options object on each call from the default set, swapping in rounded corners
	 * of the given radius. Unlike the other display overloads, it makes no GifImageView check.
	 */
	public static void display(ImageView imageView, String uri, int radius) {
		DisplayImageOptions op = new DisplayImageOptions.Builder()
				.cloneFrom(defDisplayOptions)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
		ImageLoader.getInstance().displayImage(uri, imageView, op);
	}
	
	public static void displayGif(GifImageView imageView, String uri, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, gifDisplayOptions, listener);
	}
	
	public static void displayNormal(ImageView imageView,
			String uri, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, listener);
	}
	
	/**
	 * Maps the Exif orientation tag to 90, 180 or 270. Normal, mirrored or missing orientations
	 * and a read failure all give 0. The result can be passed to rotateBitmapByDegree.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return degree;
	}
	
	public static Bitmap getBitmapFromUri(ContentResolver resolver, Uri uri) throws IOException {
		InputStream input = resolver.openInputStream(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// This pass only fills outWidth and outHeight and consumes the stream, so the Uri is
		// opened a second time below for the real decode.
		BitmapFactory.decodeStream(input, null, options);
		input.close();
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		if (outWidth == -1 || outHeight == -1) {
			return null;
		}
		int sampleSize = 1;
		// Landscape images are scaled by width against 480 and portrait images by height against
		// 800, with the quotient truncated; for example, 1920x1080 gives 1920 / 480 = 4. Square
		// images match neither branch and keep 1.
		if (outWidth > outHeight && outWidth > 480f) {
			sampleSize = (int) (outWidth / 480f);
		} else if (outWidth < outHeight && outHeight > 800f) {
			sampleSize = (int) (outHeight / 800f);
		}
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		input = resolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		input.close();
		// The downsampled bitmap then goes through the 100 KB JPEG quality loop.
		return compressImage(bitmap);
	}

	/**
	 * Empty Uris give null; otherwise the file is looked up in the loader's disk cache, so init
	 * must have run.
	 */
	public static File getCachedImageFile(String imageUri) {
		if (Util.isEmpty(imageUri)) {
			return null;
		}
		return ImageLoader.getInstance().getDiskCache().get(imageUri);
	}
	
	/**
	 * Content Uris are resolved through the first row's MediaStore DATA column, and file Uris
	 * through their path. Any other scheme, an empty cursor or a missing column gives null.
	 */
	public static File getFileFromMediaUri(Context context,Uri uri){
		 if(uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT)==0){            
		        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		        if (cursor!=null) {
		            boolean found = cursor.moveToFirst();
		            int columnIndex = cursor.getColumnIndex(Images.Media.DATA);
		            String path = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		            cursor.close();
		            
		            if (path != null) {
		                return new File(path);
		            }
		         }
		     }else if(uri.getScheme().compareTo(ContentResolver.SCHEME_FILE)==0){
		         return new File(uri.getPath());   
		         
		     }
		     return null;
		    }
	
	/**
	 * Memory-cached decodes are capped at 480x480, and LIFO ordering serves the most recent
	 * request first. The cache holds 10 MB in memory and 200 MB or 100 files on disk, with files
	 * named by the MD5 of the Uri. Downloads use a 5 s connect timeout and a 20 s read timeout.
	 */
	public static void init(Context context) {
		defDisplayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnLoading(R.drawable.mc_loading)
		.showImageForEmptyUri(R.drawable.mc_broken_img)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		gifDisplayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.showImageOnLoading(R.drawable.mc_loading)
		.showImageForEmptyUri(R.drawable.mc_broken_img)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new GifDisplayer())
		.build();
		config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 480)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY-2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(10 * 1024 * 1024)
				.diskCacheSize(200 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100)
				.defaultDisplayImageOptions(defDisplayOptions)
				.imageDownloader(new BaseImageDownloader(
						context, 5 * 1000, 20 * 1000)).build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Reads only the memory cache, under the key built for a 480x480 target. It never downloads or
	 * decodes; it returns whatever the cache holds for that key.
	 */
	public static Bitmap loadCacheImage(String url) {
		String memoryCacheKey = MemoryCacheUtils.generateKey(url, 
				new ImageSize(480, 480));
		return ImageLoader.getInstance()
				.getMemoryCache().get(memoryCacheKey);
	}
	
	/**
	 * Blocks the calling thread until the image is loaded. Each decoded bitmap passes through
	 * compressBitmap before it is cached in memory, and the old and new sizes are written to the
	 * error log.
	 */
	public static Bitmap loadImageSync(String imageUri) {
		if (Utils.isEmpty(imageUri)) {
			return null;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.preProcessor(new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bmp) {
				Bitmap compress = compressBitmap(bmp);
				if (bmp != null && compress != null) {
					Log.e("Image", "oldSize=" + bmp.getByteCount() + ",newSize=" + compress
							.getByteCount());
				}
				return compress;
			}
		})
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return ImageLoader.getInstance().loadImageSync(imageUri, null, options);
	}
	
	/**
	 * If creating the rotated copy runs out of memory, the input comes back unrotated. The
	 * identity check keeps that input from being recycled, as well as any case where createBitmap
	 * returns the source itself.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bitmap;
		}
		if (bitmap != returnBm) {
			bitmap.recycle();
		}
		return returnBm;
	}

	public static Uri compressImage(ContentResolver resolver, Uri uri) {

		try {
			File parent = SyviTo.getContext().getExternalCacheDir();
			// The cache file name is the hex of the Uri string's hashCode, so the same Uri maps to
			// the same file across calls.
			File destFile = new File(parent, Integer.toHexString(uri.toString().hashCode()) + "_compress.jpeg");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			if (destFile.exists()) {
				// only the bounds are decoded here, so a readable file is recognised by its width
				Bitmap cached = BitmapFactory.decodeFile(destFile.getAbsolutePath(), options);
				// A file whose bounds cannot be read is deleted and rebuilt. Otherwise it is
				// returned as it is, without being checked against the source.
				if (cached == null && options.outWidth <= 0) {
					destFile.delete();
				} else {
					if (cached != null) {
						cached.recycle();
					}
					return Uri.fromFile(destFile);
				}
			}

			InputStream input = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(input, null, options);
			input.close();

			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			// A source the decoder cannot read is returned unchanged instead of being compressed.
			if (outWidth == -1 || outHeight == -1) {
				return uri;
			}

			int sampleSize = 1;
			if (outWidth > outHeight && outWidth > 480f) {
				sampleSize = (int) (outWidth / 480f);
			} else if (outWidth < outHeight && outHeight > 800f) {
				sampleSize = (int) (outHeight / 800f);
			}
			if (sampleSize <= 0) {
				sampleSize = 1;
			}

			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			input = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
			input.close();

			return compressImageFile(destFile, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return uri;
		}
	}

}
