/*
 * Wraps the IUiSettings given at construction and passes each call straight to it. Every method
 * calls the delegate once inside its own try block, so a failure in one setting does not affect
 * others. Getters report false whenever the delegate throws.
 */
package com.bramerel.map.mapxusmap.api.map;

import android.widget.FrameLayout;

import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings;
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle;

/**
 * Forwards UI settings to an {@link IUiSettings}; any exception is printed and swallowed.
 */
@SuppressWarnings({"unused", "SameParameterValue"})
public final class BramerelUiSettings {
    // Not checked for null; a null delegate makes each call throw NullPointerException, which the
    // catch blocks absorb, so getters return false and setters do nothing.
    private final IUiSettings uiSettings;

    public BramerelUiSettings(IUiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    // Only Exception subclasses are caught; an Error from the delegate still propagates to the
    // caller.
    public boolean isSelectorEnabled() {
        try {
            return uiSettings.isSelectorEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the delegate throws, so false here can mean either a disabled selector
        // or a failed read.
        return false;
    }

    public void setSelectorEnabled(boolean enable) {
        try {
            uiSettings.setSelectorEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectorCollapse(boolean collapse) {
        try {
            uiSettings.setSelectorCollapse(collapse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBuildingSelectorEnabled() {
        try {
            return uiSettings.isBuildingSelectorEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A delegate failure is indistinguishable from the building selector being disabled.
        return false;
    }

    public void setBuildingSelectorEnabled(boolean enable) {
        try {
            uiSettings.setBuildingSelectorEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFontColor(int color){
        try {
            uiSettings.setFontColor(color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSelectFontColor(int color){
        try {
            uiSettings.setSelectFontColor(color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSelectBoxColor(int color){
        try {
            uiSettings.setSelectBoxColor(color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // This overload passes a plain int position, while the next passes full FrameLayout layout
    // parameters; both forward unchanged.
    public void setSelectorPosition(int position) {
        try {
            uiSettings.setSelectorPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectorPosition(FrameLayout.LayoutParams params) {
        try {
            uiSettings.setSelectorPosition(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getCollapseCopyright() {
        try {
            return uiSettings.getCollapseCopyright();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setCollapseCopyright(boolean isCollapse) {
        try {
            uiSettings.setCollapseCopyright(isCollapse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectorVisibleItem(int visibleItem) {
        try {
            uiSettings.setSelectorVisibleItem(visibleItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The parameter name marks the margin as dp; it is forwarded without conversion.
    public void setCopyrightBottomMargin(int bottomMarginDp) {
        try {
            uiSettings.setCopyrightBottomMargin(bottomMarginDp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the border style for the selected building on the map.
     */
    public void setSelectedBuildingBorderStyle(BuildingBorderStyle style) {
        // The style object is forwarded as given, including null.
        try {
            uiSettings.setSelectedBuildingBorderStyle(style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
