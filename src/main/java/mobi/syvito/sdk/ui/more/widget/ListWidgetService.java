/*
 * Gives the widget host a new ListRemoteViewsFactory for each adapter request from
 * MoreWidgetProvider's grid.
 */
package mobi.syvito.sdk.ui.more.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new ListRemoteViewsFactory(this));
    }
}
