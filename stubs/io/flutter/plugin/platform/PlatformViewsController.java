// Stand-in of Flutter's PlatformViewsController: keeps the registered factories and creates and shows the views Dart asks for.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.ViewGroup;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private Context context;
    private ViewGroup container;

    public PlatformViewRegistry getRegistry() {
        return this;
    }

    /** Returns false when a factory is already registered under viewTypeId. */
    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** The Flutter activity's context, and the view group the platform views are shown in. */
    public void attach(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /** What the Dart side's "create" request does: builds view viewId of viewType from creationParams and shows it. */
    public PlatformView createView(int viewId, String viewType, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        PlatformView view = factory.create(context, viewId, creationParams);
        // Every view fills the container, and views stack in creation order; in Flutter each view
        // is sized and placed as the Dart widget lays it out.
        container.addView(view.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
