/*
 * The full map contract an app works with. Most calls come as add/remove listener pairs or as
 * select overloads, where the short form takes only an id and the long form adds switchingMode and
 * cameraPadding. The selection, the floor switch mode and the display options set here together
 * decide what is drawn: which floor shows in front, whether the venue's other buildings show the
 * same ordinal, whether other venues are masked, and whether outdoor layers show. Point annotation
 * calls hand back annotation objects that later calls take to remove, hide or show them.
 */
package com.bramerel.map.mapxusmap.api.map.interfaces;

import androidx.core.graphics.Insets;

import com.bramerel.map.mapxusmap.api.map.BramerelMap;
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions;
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition;
import com.bramerel.map.mapxusmap.api.map.model.Venue;
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation;
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider;

import java.util.List;
import java.util.Map;

/**
 * The indoor map as an app uses it: venues and buildings, selection, listeners, the user's location
 * and point annotations.
 *
 * <p>switchingMode 1 moves the camera to what is selected, 0 leaves the camera where it is;
 * cameraPadding (may be null) keeps that much of the view free when the camera moves.
 */
public interface IBramerelMap extends BramerelMap {

    Map<String, Venue> getVenues();

    CameraPosition getCameraPosition();

    void addOnMapClickedListener(OnMapClickedListener onMapClickedListener);

    void removeOnMapClickedListener(OnMapClickedListener onMapClickedListener);

    void addOnMapLongClickedListener(OnMapLongClickedListener onMapLongClickedListener);

    void removeOnMapLongClickedListener(OnMapLongClickedListener onMapLongClickedListener);

    void addOnIndoorPoiClickListener(OnIndoorPoiClickListener indoorPoiClickListener);

    void removeOnIndoorPoiClickListener(OnIndoorPoiClickListener indoorPoiClickListener);

    void selectVenueById(String venueId);

    void selectVenueById(String venueId, int switchingMode, Insets cameraPadding);

    void selectBuildingById(String buildingId);

    void selectBuildingById(String buildingId, int switchingMode, Insets cameraPadding);

    void selectFloorById(String floorId);

    String getSelectedVenueId();

    void addOnCentralBuildingCollectionChangeListener(
            OnCentralBuildingCollectionChangeListener onCentralBuildingCollectionChangeListener);

    void removeOnCentralBuildingCollectionChangeListener(
            OnCentralBuildingCollectionChangeListener onCentralBuildingCollectionChangeListener);

    IUiSettings getUiSettings();

    /**
     * With auto switch on, the building at the centre of the view is selected as the camera moves.
     */
    void setBuildingAutoSwitch(boolean autoSwitch);

    /**
     * With the gesture switch on, a tap selects the building (and floor) tapped.
     */
    void setBuildingGestureSwitch(boolean enable);

    /**
     * 0: a newly selected building shows its default floor; 1: it shows the floor of the same
     * ordinal as before, and the venue's other buildings show that ordinal too.
     */
    void setFloorSwitchMode(int floorSwitchMode);

    /**
     * Hiding outdoor hides the base style's own layers and leaves the indoor layers.
     */
    boolean isHiddenOutdoor();

    void setHiddenOutdoor(boolean enable);

    /**
     * Takes a flag: on masks the venues other than the selected one, off shows them plainly.
     */
    void isMaskNonSelectedSite(boolean enable);

    void setLocationProvider(IndoorLocationProvider indoorLocationProvider);

    void setLocationEnabled(boolean enable);

    void addOnBramerelPointAnnotationClickListener(
            OnBramerelPointAnnotationClickListener onBramerelPointAnnotationClickListener);

    void removeOnBramerelPointAnnotationClickListener(
            OnBramerelPointAnnotationClickListener onBramerelPointAnnotationClickListener);

    void addOnFollowUserModeChangedListener(OnFollowUserModeChangedListener listener);

    void removeOnFollowUserModeChangedListener(OnFollowUserModeChangedListener listener);

    /**
     * 0: the camera stays; 1: the camera follows the user's location (and its floor).
     */
    int getFollowUserMode();

    void setFollowUserMode(int mode);

    BramerelPointAnnotation addBramerelPointAnnotation(BramerelPointAnnotationOptions symbolMarkerOptions);

    List<BramerelPointAnnotation> addBramerelPointAnnotations(
            List<BramerelPointAnnotationOptions> symbolMarkerOptionsList);

    List<BramerelPointAnnotation> getBramerelPointAnnotations();

    void removeBramerelPointAnnotation(BramerelPointAnnotation symbolMarker);

    /**
     * Hiding and showing take annotations returned by the add calls.
     */
    void hideBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation);

    void hideBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations);

    void removeBramerelPointAnnotations();

    void showBramerelPointAnnotation(BramerelPointAnnotation bramerelPointAnnotation);

    void showBramerelPointAnnotations(List<BramerelPointAnnotation> bramerelPointAnnotations);

    void onDestroy();

    void onResume();

    void onPause();
}
