/*
 * Copies plain text to and reads text from the system clipboard, using the ClipData-based
 * ClipboardManager on newer platforms and the text-only android.text.ClipboardManager on older
 * ones.
 */
package mobi.syvito.sdk.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * 剪贴板管理工具类
 *
 */
@SuppressLint("NewApi")
public class ClipboardManagerUtil {

	public static void copy(Context ctx, String text ) {
		// The test is strictly greater, so API level 11 (Honeycomb) itself still takes the older
		// branch below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			@SuppressWarnings("deprecation")
			ClipboardManager cbm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip is stored with a null label; paste reads only the item's text.
			ClipData cd = ClipData.newPlainText(null, text);
			cbm.setPrimaryClip(cd);
		} else {
			android.text.ClipboardManager cbm = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			cbm.setText(text);
		}
	}

	public static String paste(Context ctx) {
		String txt;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cbm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cbm.hasPrimaryClip()) {
				// Only the first clip item is read. A uri or intent item is turned into text.
				txt = cbm.getPrimaryClip().getItemAt(0).coerceToText(ctx).toString();
			} else {
				// An empty clipboard gives an empty string rather than null on this branch.
				txt = "";
			}
		} else {
			android.text.ClipboardManager cbm = (android.text.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			txt = cbm.getText().toString();
		}
		return txt;
	}
}
