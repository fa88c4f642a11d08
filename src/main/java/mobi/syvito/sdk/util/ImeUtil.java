/*
 * Hides and shows the soft keyboard through InputMethodManager. It does this both through static
 * helpers and through instance methods on a lazily created singleton, which set can replace and
 * clearInstance can drop. It also declares callback contracts for something that tracks keyboard
 * visibility and notifies observers.
 */
package mobi.syvito.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ImeUtil {
    public interface ImeStateHost {
        public void registerImeStateObserver(ImeStateObserver observer);

        public void unregisterImeStateObserver(ImeStateObserver observer);

        public void onDisplayHeightChanged(int heightDifference);

        public boolean isImeOpen();
    }

    public interface ImeStateObserver{
        public void onImeStateChanged(boolean visible);
    }

    /**
     * Volatile so that the double-checked locking in get publishes a fully built instance; after
     * clearInstance, the next get builds a new one.
     */
    private static volatile ImeUtil sInstance = null;

    public static ImeUtil get() {
        if (sInstance == null) {
            synchronized (ImeUtil.class) {
                if (sInstance == null) {
                    sInstance = new ImeUtil();
                }
            }
        }
        return sInstance;
    }

    public static void set(ImeUtil imeUtil) {
        sInstance = imeUtil;
    }

    public static void clearInstance() {
        sInstance = null;
    }
    
    public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) 
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
    }
    
    /**
     * Does nothing when no view in the activity has focus, since there is then no window token to
     * pass.
     */
    public static void closeSoftInput(Activity activity) {
	    // 自动关闭键盘
    	InputMethodManager im = (InputMethodManager) activity
    			.getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (im != null && activity.getCurrentFocus() != null) {
    		im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); 
    	}
    }

    public ImeUtil() {

    }

    /**
     * Instance form of hideSoftInput, so calls made through get() go to whatever instance set
     * installed.
     */
    public void hideImeKeyboard(Context context, View view) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showImeKeyboard(Context context, View view) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first because the input method attaches to the focused view;
            // showSoftInput on an unfocused view is generally ignored.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }


}
