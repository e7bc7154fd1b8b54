/*
 * Stores the settings set through IUiSettings. Only the border style has an effect here:
 * setSelectedBuildingBorderStyle stores it and then calls every registered listener right away on
 * the caller's thread. getBuildingBorderStyle returns the last value, so a listener added later
 * can read the current style from the getter.
 */
package com.bramerel.map.mapxusmap

import android.widget.FrameLayout
import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The map's UI settings. The selected building's border style goes to the listeners (the indoor
 * renderer); the selector and copyright settings are kept for whatever shows those controls.
 */
class UiSettingsController : IUiSettings {

    /**
     * Plain add, so a listener added twice is called twice, and removal needs the same lambda
     * instance that was added; copy-on-write lets listeners change the list while being called.
     */
    private val borderStyleListeners = CopyOnWriteArrayList<(BuildingBorderStyle) -> Unit>()
    /**
     * Default style until a caller sets one.
     */
    private var buildingBorderStyle = BuildingBorderStyle()

    private var selectorEnabled = true
    private var selectorCollapsed = false
    private var buildingSelectorEnabled = true
    /**
     * Null means not set.
     */
    private var selectorFontColor: Int? = null
    private var selectorSelectFontColor: Int? = null
    private var selectorBoxColor: Int? = null
    private var selectorGravity: Int? = null
    private var selectorLayoutParams: FrameLayout.LayoutParams? = null
    private var copyrightCollapsed = false
    private var selectorVisibleItems: Int? = null
    private var copyrightBottomMarginDp: Int? = null

    fun addBorderStyleListener(listener: (BuildingBorderStyle) -> Unit) {
        borderStyleListeners.add(listener)
    }

    fun removeBorderStyleListener(listener: (BuildingBorderStyle) -> Unit) {
        borderStyleListeners.remove(listener)
    }

    fun getBuildingBorderStyle(): BuildingBorderStyle = buildingBorderStyle

    override fun isSelectorEnabled() = selectorEnabled

    override fun setSelectorEnabled(enable: Boolean) {
        selectorEnabled = enable
    }

    override fun setSelectorCollapse(collapse: Boolean) {
        selectorCollapsed = collapse
    }

    override fun isBuildingSelectorEnabled() = buildingSelectorEnabled

    override fun setBuildingSelectorEnabled(enable: Boolean) {
        buildingSelectorEnabled = enable
    }

    override fun setFontColor(color: Int) {
        selectorFontColor = color
    }

    override fun setSelectFontColor(color: Int) {
        selectorSelectFontColor = color
    }

    override fun setSelectBoxColor(color: Int) {
        selectorBoxColor = color
    }

    /**
     * Gravity and layout params exclude each other: each overload clears the other, so at most one
     * position is held.
     */
    override fun setSelectorPosition(position: Int) {
        selectorGravity = position
        selectorLayoutParams = null
    }

    override fun setSelectorPosition(params: FrameLayout.LayoutParams) {
        selectorLayoutParams = params
        selectorGravity = null
    }

    override fun getCollapseCopyright() = copyrightCollapsed

    override fun setCollapseCopyright(isCollapse: Boolean) {
        copyrightCollapsed = isCollapse
    }

    override fun setSelectorVisibleItem(visibleItem: Int) {
        selectorVisibleItems = visibleItem
    }

    override fun setCopyrightBottomMargin(bottomMarginDp: Int) {
        copyrightBottomMarginDp = bottomMarginDp
    }

    override fun setSelectedBuildingBorderStyle(style: BuildingBorderStyle) {
        buildingBorderStyle = style
        // Listeners run in registration order after the field is updated, so a listener reading
        // the getter sees the new style.
        borderStyleListeners.forEach { it(style) }
    }
}
