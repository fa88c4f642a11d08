/*
 * Robolectric tests of FloatView, the floating bubble with its search field, menu strip and
 * results panel, together with the view-tree helpers other tests import. find walks a view tree
 * depth-first for a TextView showing given text. waitShown advances the main looper's clock and
 * real time until such a view appears, so searches that start after a delay and answer on other
 * threads can finish. One test runs a search, switches the menu and sees the same query run again.
 * The other feeds a slow drag to the bubble and checks that the window moved while the panel
 * stayed open.
 */
package mobi.syvito.sdk.ui.more.view;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    /**
     * The first view under root showing the text, or null.
     */
    public static TextView find(View root, String text) {
        // Matches the whole displayed text exactly. The root is checked before its children,
        // giving a pre-order, depth-first search in which the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock too (searches start after a delay), until root shows the text.
     */
    public static TextView waitShown(View root, String text) throws Exception {
        // Runs at most 200 rounds, each moving the looper clock 100 ms and sleeping 20 ms of real
        // time so background work can post its results. That allows up to 20 s of looper time
        // before the assert fails naming the missing text.
        for (int i = 0; i < 200 && find(root, text) == null; i++) {
            shadowOf(root.getContext().getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        TextView found = find(root, text);
        assertNotNull("not shown: " + text, found);
        return found;
    }

    @Test
    public void hostAppBubbleSearchesFromItsFieldAndItsMenuStrip() throws Exception {
        TestSupport.init();
        Application app = RuntimeEnvironment.getApplication();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The bubble is built directly on the system WindowManager with fresh layout params.
        // Idling afterwards runs whatever it posted while being built.
        FloatView floatView = new FloatView(app, windowManager, new WindowManager.LayoutParams());
        shadowOf(app.getMainLooper()).idle();
        View results = floatView.findViewById(R.id.messageView);

        EditText edit = floatView.findViewById(R.id.editText);
        // The hint names the current menu, which is Bing before any choice.
        assertEquals("Search Bing", edit.getHint().toString());
        edit.setText("pizza");
        // The IME search action starts the search, and the results are awaited in messageView.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(results, "Pizza - Wikipedia");

        ViewGroup menus = floatView.findViewById(R.id.menuView);
        waitShown(menus, "Yelp");
        // Clicks every menu entry whose subtree shows "Yelp". The strip fills only after loading,
        // hence the wait just before.
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (find(menus.getChildAt(i), "Yelp") != null) {
                menus.getChildAt(i).performClick();
            }
        }
        // Switching the menu changes the hint, keeps the typed query and runs it again against
        // Yelp.
        assertEquals("Search Yelp", edit.getHint().toString());
        assertEquals("pizza", edit.getText().toString());
        waitShown(results, "Tony's Coal Oven Pizza");
    }

    @Test
    public void aSlowDragMovesTheBubbleAndLeavesThePanelOpen() {
        TestSupport.init();
        Application app = RuntimeEnvironment.getApplication();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        FloatView floatView = new FloatView(app, (WindowManager) app.getSystemService(Context.WINDOW_SERVICE), params);
        shadowOf(app.getMainLooper()).idle();
        View bubble = floatView.findViewById(R.id.circleView);
        // 3 px a move, 30 px in all; the window follows the finger, so it stays on the bubble
        long t = SystemClock.uptimeMillis();
        // Twelve events 20 ms apart. DOWN comes at x 100, then ten MOVEs of 3 px each reach x 130,
        // and UP stays at x 130 because min caps i at 10. The finger travels 30 px in 220 ms.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, 100 + 3 * Math.min(i, 10), 100, 0);
            // Each event is relocated to (1,1), inside the bubble, so dispatch keeps delivering it
            // to the bubble.
            event.setLocation(1, 1);
            bubble.dispatchTouchEvent(event);
        }
        shadowOf(app.getMainLooper()).idle();
        // params.x must end at 30, the whole travel, and the drag must leave the preview layout
        // visible.
        assertEquals(30, params.x);
        assertEquals(View.VISIBLE, floatView.findViewById(R.id.layout_preview).getVisibility());
    }
}
