/*
 * Builds a one-screen host in code: a text field, the SDK's menu strip that rewrites the field's
 * key on a tap, and the SDK's preview panel tied to the field. The SDK is initialised before any
 * of its views are made. The panel starts hidden and the SDK shows it when needed. The three view
 * fields are package-visible so a test can drive the field and read the panel.
 */
package example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.entity.Configuration;
import mobi.syvito.sdk.entity.SearchMenu;
import mobi.syvito.sdk.ui.menus.MenuListView;
import mobi.syvito.sdk.ui.preview.MessageView;

/**
 * A host app's screen: a text field with the SDK's preview panel under it. The host's part is the
 * one SyviTo.init call and the views it places.
 */
public class ExampleHostActivity extends Activity {

    /**
     * Package-visible rather than private, so ExampleHostRun can type into the field and inspect
     * the panel after setup.
     */
    EditText editText;
    MessageView messageView;
    MenuListView menuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A real host makes this call once, in Application.onCreate.
        SyviTo.init(this, "KEY1", "KEY2", "APP_ID", new Configuration.Builder().build());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        editText = new EditText(this);
        editText.setHint("yelp: pizza");
        root.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The strip of search keys: a tap puts the key in front of the words, so the words typed
        // next search that key.
        menuView = new MenuListView(this);
        menuView.setThemeMode(true);
        menuView.setItemTitleColor(Color.DKGRAY);
        menuView.setOnItemClickListener(new MenuListView.OnItemClickListener() {
            @Override
            public void onItemClicked(SearchMenu item) {
                // With no ':' indexOf gives -1, so substring(0) keeps the whole text: after a tap
                // on key "news", "pizza" becomes "news: pizza", and "old: pizza" also becomes
                // "news: pizza".
                String text = editText.getText().toString();
                String words = text.substring(text.indexOf(':') + 1).trim();
                editText.setText(item.getMenuKey() + ": " + words);
                // Puts the caret after the rebuilt text so further typing extends the words.
                editText.setSelection(editText.length());
            }
        });
        root.addView(menuView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // MessageView finds its children when a layout inflates it; built here in code, the host
        // finishes that step itself.
        messageView = new MessageView(this) {
            {
                onFinishInflate();
            }
        };
        messageView.setVisibility(MessageView.GONE);
        // The panel is handed the field it previews and is added below the strip, so it shows
        // under the keys.
        messageView.attach(editText);
        root.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }
}
