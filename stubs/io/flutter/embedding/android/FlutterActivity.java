// Stand-in of Flutter's FlutterActivity: creates an engine, lets the app configure it, and shows platform views full screen.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.activity.ComponentActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends ComponentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        // stands where the Flutter view would be: the platform views are shown in it
        FrameLayout flutterView = new FrameLayout(this);
        setContentView(flutterView);
        flutterEngine.getPlatformViewsController().attach(this, flutterView);
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Does nothing here, while Flutter's own version registers the app's generated plugins with
     * the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
