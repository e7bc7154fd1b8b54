// Stand-in of Flutter's PlatformViewRegistry: where an app registers its platform view factories by view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
