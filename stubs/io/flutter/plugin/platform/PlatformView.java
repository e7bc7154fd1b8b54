// Stand-in of Flutter's PlatformView: a native view that the Dart side embeds.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
