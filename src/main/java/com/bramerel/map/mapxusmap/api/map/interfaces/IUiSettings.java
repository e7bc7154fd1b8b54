package com.bramerel.map.mapxusmap.api.map.interfaces;

import android.widget.FrameLayout;

import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle;

/**
 * The map's UI settings: floor and building selectors, copyright, selected building border.
 */
public interface IUiSettings {
    boolean isSelectorEnabled();

    void setSelectorEnabled(boolean enable);

    void setSelectorCollapse(boolean collapse);

    boolean isBuildingSelectorEnabled();

    void setBuildingSelectorEnabled(boolean enable);

    void setFontColor(int color);

    void setSelectFontColor(int color);

    void setSelectBoxColor(int color);

    void setSelectorPosition(int position);

    /**
     * Overload of setSelectorPosition(int) that places the selector with full FrameLayout layout
     * parameters instead of a position value.
     */
    void setSelectorPosition(FrameLayout.LayoutParams params);

    boolean getCollapseCopyright();

    void setCollapseCopyright(boolean isCollapse);

    void setSelectorVisibleItem(int visibleItem);

    void setCopyrightBottomMargin(int bottomMarginDp);

    void setSelectedBuildingBorderStyle(BuildingBorderStyle style);
}
