/*
 * Robolectric tests of the menu widget: MoreWidgetProvider's update, the ListWidgetService factory
 * that fills its grid, and the tap path into MoreActivity. The first test renders a row as a
 * launcher would, pulls the row's fill-in intent out of the applied view, and sends the grid's
 * pending-intent template with it. It then follows the started MoreActivity through a Yelp search.
 * The second test checks that the grid's size follows the menus stored in DBO.
 */
package mobi.syvito.sdk.ui.more.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import mobi.syvito.sdk.R;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.MenuFactory;
import mobi.syvito.sdk.db.DBO;
import mobi.syvito.sdk.ui.more.MoreActivity;

import static mobi.syvito.sdk.ui.more.view.FloatViewTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreWidgetTest {

    @Test
    public void widgetShowsTheFirstMenusAndATapOpensMoreForThatKey() throws Exception {
        TestSupport.init();
        Application app = RuntimeEnvironment.getApplication();
        // onUpdate: the grid and its click template
        shadowOf(AppWidgetManager.getInstance(app)).createWidgets(MoreWidgetProvider.class, R.layout.layout_more_widget, 1);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(ListWidgetService.class)
                .onGetViewFactory(new Intent());
        factory.onCreate();
        // With no menus saved in this test, the factory is expected to list six entries, and row 1
        // is Yelp.
        assertEquals(6, factory.getCount());

        // the host applies a row as a collection item (FLAG_WIDGET_IS_COLLECTION_CHILD)
        RemoteViews row = factory.getViewAt(1);
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
        // Applying the row into a throwaway FrameLayout gives real views whose text and tags can
        // be read.
        View rowView = row.apply(app, new FrameLayout(app));
        assertEquals("Yelp", ((TextView) rowView.findViewById(R.id.text)).getText().toString());

        // a tap sends the grid's template filled in with the row's intent
        int fillInTag = Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null);
        Intent fillIn = ReflectionHelpers.getField(rowView.findViewById(R.id.lay_menu).getTag(fillInTag), "mFillIntent");
        // FLAG_NO_CREATE returns a template only if the provider already registered an equal
        // broadcast intent. The result would be null if the update had not created it.
        PendingIntent template = PendingIntent.getBroadcast(app, 0, new Intent(MoreWidgetProvider.ITEM_CLICK)
                .setComponent(new ComponentName(app, MoreWidgetProvider.class)), PendingIntent.FLAG_NO_CREATE);
        // Sending with the fill-in merges the row's extras into the template, as a launcher tap
        // does. Idling then delivers the broadcast to the provider.
        template.send(app, 0, fillIn);
        shadowOf(app.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
        // The provider opens MoreActivity with the tapped menu's key "yelp:" as its title and
        // marks the launch as coming from the widget.
        assertEquals("yelp:", started.getStringExtra("title"));
        assertTrue(started.getBooleanExtra("isWidget", false));

        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, started).setup().visible().get();
        EditText edit = activity.findViewById(R.id.searchEdit);
        // With a key but no query, the screen waits for input, and its hint names Yelp.
        assertEquals("Search Yelp", edit.getHint().toString());
        edit.setText("pizza");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(activity.findViewById(R.id.recyclerView), "Tony's Coal Oven Pizza");
    }

    @Test
    public void widgetWithAShortStoredMenuListShowsEachMenu() {
        TestSupport.init();
        // Stores only the first four default menus, so the factory must list exactly those four
        // rather than a fixed count.
        DBO.getInstance().saveMenus(new ArrayList<>(MenuFactory.getDefaultMenus().subList(0, 4)));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(ListWidgetService.class)
                .onGetViewFactory(new Intent());
        factory.onCreate();
        assertEquals(4, factory.getCount());
    }
}
