// Stand-in of Flutter's PlatformViewFactory: builds a platform view from the Dart side's creation parameters (no codec).
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
