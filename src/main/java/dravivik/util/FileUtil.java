/*
 * Saves a Bitmap to, and loads one from, the app's private files directory under a given file
 * name.
 */
package dravivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static void saveBitmapLocalStrage(Context context,
			Bitmap bmp, String name, Bitmap.CompressFormat compressFormat) {
		File file = new File(context.getFilesDir(), name);
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			// 100 is the highest quality; lossless formats such as PNG ignore the quality value.
			bmp.compress(compressFormat, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			// Failures are printed and swallowed, so the caller gets no sign that the file was not
			// written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getBitmapLocalStorage(Context context,
			String name) {
		try {
			BufferedInputStream bis = new BufferedInputStream(
					context.openFileInput(name));
			Bitmap bmp = BitmapFactory.decodeStream(bis);
			bis.close();
			return bmp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing or unreadable file yields null.
		return null;
	}
}
