/*
 * A FileProvider subclass with no members, so FileProvider supplies all its behavior.
 */
package mobi.syvito.sdk.ui.more.share;

import android.support.v4.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
