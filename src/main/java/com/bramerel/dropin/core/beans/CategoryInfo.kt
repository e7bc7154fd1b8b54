package com.bramerel.dropin.core.beans

/**
 * A category shown in a result list.
 */
class CategoryInfo
