/*
 * Picks text in the user's language for venues, buildings, POIs, category trees and events, and
 * sets that language for the app. setLocale writes the chosen locale into the resources and into
 * Locale.getDefault(); every other function reads Locale.getDefault() on each call, so text
 * fetched before setLocale stays in the old language. Most lookups map "en", "ko" and "ja" to
 * their own fields and "zh" to a simplified or traditional field, then fall back to a default
 * field and sometimes to "unknown". Other functions copy every language of a name or address into
 * StringWithLocale or the model Address, and contains searches all languages of a
 * StringsWithLanguage.
 */
package com.bramerel.dropin.core.utils

import android.content.Context
import android.content.res.Resources
import android.os.LocaleList
import androidx.compose.runtime.Composable
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.DIConfig.Language
import com.bramerel.dropin.core.beans.StringsWithLanguage
import com.bramerel.dropin.core.data.remote.model.AddressWithLocale
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.Default
import com.bramerel.dropin.core.data.remote.model.En
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Ja
import com.bramerel.dropin.core.data.remote.model.Ko
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.StringWithLocale
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.model.ZhHans
import com.bramerel.dropin.core.data.remote.model.ZhHant
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import java.util.Locale
import java.util.TimeZone

/**
 * Both the given context's resources and the application's resources are updated, so strings
 * resolve in the chosen language whichever context loads them. Any Language value not listed in
 * the when falls back to the device's first system locale, not to the locale the app had before.
 */
fun setLocale(context: Context, language: Language) {
    val resources =
        context.resources
    val appResources = context.applicationContext.resources
    val locale = when (language) {
        Language.English -> Locale.ENGLISH
        Language.TraditionalChineseHK -> Locale("zh", "HK")
        Language.TraditionalChineseTW -> Locale("zh", "TW")
        Language.SimplifiedChinese -> Locale.SIMPLIFIED_CHINESE
        Language.Japanese -> Locale.JAPANESE
        else -> Resources.getSystem().configuration.locales[0]
    }

    val configuration = resources.configuration
    val appConfiguration = appResources.configuration
    configuration.setLocales(LocaleList(locale))
    appConfiguration.setLocales(LocaleList(locale))

    resources.updateConfiguration(configuration, null)
    appResources.updateConfiguration(appConfiguration, null)
    // The JVM default is set last; all the name and address lookups below read it, so they follow
    // the language chosen here.
    Locale.setDefault(locale)
}

/**
 * Only country "CN" selects simplified Chinese here, so "zh-Hans-SG" gives zhHant, while the later
 * lookups also pick zhHans when the tag contains "Hans".
 */
fun VenueInfo.getNameWithLocale(): String {
    val locale = Locale.getDefault()
    val lang = locale.language
    // Any exception thrown while reading the localized name becomes null, so the default name is
    // used instead.
    val findName = runCatching {
        when (lang) {
            "en" -> this.nameMap.en
            "ko" -> this.nameMap.ko
            "ja" -> this.nameMap.ja
            "zh" -> if (locale.country == "CN") {
                this.nameMap.zhHans
            } else {
                this.nameMap.zhHant
            }

            else -> this.nameMap.default
        }
    }.getOrNull()
    // The default is read in its own runCatching, so a failure in the localized read still leaves
    // this fallback.
    val defaultName = runCatching { this.nameMap.default }.getOrNull()
    return (findName ?: defaultName).beString()
}

/**
 * Flattens the address chosen by VenueInfo.getAddressWithLocale into one string; every test is
 * null-safe, so a null address reaches the last branch.
 */
private fun addressString(address: Address?) =
    if (address?.street != null && address.housenumber != null) {
        // Both parts are written as every other page writes an address, for example "12 Queen's
        // Road". Only one part present gives that part, and none gives "".
        address.getDisplayString()
    } else if (address?.street != null) {
        address.street
    } else if (address?.housenumber != null) {
        "" + address.housenumber
    } else {
        ""
    }

/**
 * The chosen language's address is not replaced by addressMap.default when it is null, so a Korean
 * locale with no "ko" entry gives "" rather than the default address.
 */
fun com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo.getAddressWithLocale(): String {
    val locale = Locale.getDefault()
    val lang = locale.language
    val findAddress: Address? = when (lang) {
        "en" -> this.addressMap.en
        "ko" -> this.addressMap.ko
        "ja" -> this.addressMap.ja
        "zh" -> if (locale.country == "CN") {
            this.addressMap.zhHans
        } else {
            this.addressMap.zhHant
        }

        else -> this.addressMap.default
    }
    return addressString(findAddress)
}

/**
 * Returns null when nameMap is null or when both the chosen and default names are null; an empty
 * localized name is returned as it is, not replaced.
 */
fun PoiInfo.getNameWithLocale(): String? {
    val locale = Locale.getDefault()
    val lang = Locale.getDefault().language
    val findName = when (lang) {
        "en" -> this.nameMap?.en
        "ko" -> this.nameMap?.ko
        "ja" -> this.nameMap?.ja
        "zh" -> if (locale.country == "CN") {
            this.nameMap?.zhHans
        } else {
            this.nameMap?.zhHant
        }

        else -> this.nameMap?.default
    }
    val defaultName = this.nameMap?.default
    return findName ?: defaultName
}

/**
 * Unlike the other lookups, "th" has its own title and every other language uses the English
 * title, not a default. Japanese first tries the title, then JaCategoryHardCode by the category
 * code. For "zh-Hans-HK" the country is not CN but the tag contains "Hans", so zhHans is used;
 * "zh-TW" gives zhHant.
 */
fun CategoryTreeResult.getNameWithLocale(): String {
    val locale = Locale.getDefault()
    "language: ${locale.toLanguageTag()}".logD(tag = "CategoryLocale")
    val findName = when (Locale.getDefault().language) {
        "ko" -> this.title.ko
        "ja" -> this.title.ja ?: JaCategoryHardCode.findJaCategoryName(this.category)
        "zh" -> if (locale.country == "CN") {
            this.title.zhHans
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.title.zhHans
        } else {
            this.title.zhHant
        }

        "th" -> this.title.th
        else -> this.title.en
    }
    // A null localized title falls back to English, then to the literal "unknown", so the result
    // is never null.
    return findName ?: this.title.en ?: "unknown"
}

/**
 * The names of the categories of a tree, at every level, in the default locale's language, by code.
 */
fun List<CategoryTreeResult>.getNamesWithLocale(): Map<String, String> = byCode().mapValues { it.value.getNameWithLocale() }

/** The categories of a tree, at every level, by code. */
fun List<CategoryTreeResult>.byCode(): Map<String, CategoryTreeResult> =
    associateBy { it.category } + flatMap { it.child.byCode().toList() }

/**
 * Absent titles become "" here, and en is passed for both of the first two arguments; the title's
 * th value is not carried over.
 */
fun CategoryTreeResult.getStringWithLocale(): StringsWithLanguage {
    return this.title.run {
        StringsWithLanguage(en ?: "", en ?: "", ja ?: "", ko ?: "", zhHans ?: "", zhHant ?: "")
    }
}

/**
 * Falls back to nameMap.default and then "unknown", so a name is always returned; an empty
 * localized name is kept because only null triggers the fallback.
 */
fun IndoorBuildingInfo.getNameWithLocale(): String {
    val locale = Locale.getDefault()
    val findName = when (Locale.getDefault().language) {
        "en" -> this.nameMap.en
        "ko" -> this.nameMap.ko
        "ja" -> this.nameMap.ja
        "zh" -> if (locale.country == "CN") {
            this.nameMap.zhHans
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.nameMap.zhHans
        } else {
            this.nameMap.zhHant
        }

        else -> this.nameMap.default
    }

    return findName ?: this.nameMap.default ?: "unknown"
}

/**
 * Returns null when addressMap is null or when both the chosen and default entries are null.
 */
fun IndoorBuildingInfo.getAddressWithLocale(): Address? {
    val locale = Locale.getDefault()
    val findAddress = when (Locale.getDefault().language) {
        "en" -> this.addressMap?.en
        "ko" -> this.addressMap?.ko
        "ja" -> this.addressMap?.ja
        "zh" -> if (locale.country == "CN") {
            this.addressMap?.zhHans
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.addressMap?.zhHans
        } else {
            this.addressMap?.zhHant
        }

        else -> this.addressMap?.default
    }
    return findAddress ?: this.addressMap?.default
}

/**
 * Delegates to the model Address lookup near the end of this document.
 */
fun Venue.Building.getAddressWithLocale(): AddressWithLocale? {
    return address.getAddressWithLocale()
}

/**
 * An empty localized name counts as missing, so it falls back to the default. The result is never
 * null despite the nullable type, but the default may itself be "".
 */
fun IndoorBuilding.getNameWithLocale(): String? {
    val locale = Locale.getDefault()
    val findName = when (Locale.getDefault().language) {
        "en" -> this.buildingNameMap?.en
        "ko" -> this.buildingNameMap?.ko
        "ja" -> this.buildingNameMap?.ja
        "zh" -> if (locale.country == "CN") {
            this.buildingNameMap?.zhHans
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.buildingNameMap?.zhHans
        } else {
            this.buildingNameMap?.zhHant
        }

        else -> this.buildingNameMap?.default
    }
    return findName.takeUnless { it.isNullOrEmpty() } ?: this.buildingNameMap?.default ?: "unknown"
}

fun Venue.Building.getNameWithLocale(): String? {
    return name.getString()
}

/**
 * Prefers the building name; when it is absent or resolves to null, the plain name is used.
 */
fun Venue.Building.getBuildingNameWithLocale(): String? {
    return buildingName?.getString() ?: name.getString()
}

fun Venue.getAddressWithLocale(): AddressWithLocale? {
    return address.getAddressWithLocale()
}

/**
 * This is the shared lookup for the model StringWithLocale used by Venue, Building and their
 * nested buildings. An empty localized value is replaced by default, which may itself be null or
 * empty.
 */
fun StringWithLocale.getString(): String? {
    val locale = Locale.getDefault()
    val findName = when (Locale.getDefault().language) {
        "en" -> this.en
        "ko" -> this.ko
        "ja" -> this.ja
        "zh" -> if (locale.country == "CN") {
            this.zhHans
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.zhHans
        } else {
            this.zhHant
        }

        else -> this.default
    }
    return findName.takeUnless { it.isNullOrEmpty() } ?: this.default
}

/**
 * Venue
 */

fun Venue.getNameWithLocale(): String? {
    return name.getString()
}

/**
 * Null when the venue has no description.
 */
fun Venue.getDescriptionWithLocale(): String? {
    return description?.getString()
}

/**
 * Building
 */
fun Building.getNameWithLocale(): String? {
    return name.getString()
}

/**
 * Unlike Venue.Building.getBuildingNameWithLocale, this does not fall back to the plain name.
 */
fun Building.getBuildingNameWithLocale(): String? {
    return buildingName?.getString()
}

fun Building.getAddressWithLocale(): AddressWithLocale? {
    return address.getAddressWithLocale()
}

fun Building.getDescriptionWithLocale(): String? {
    return description?.getString()
}

//Event
fun Event.getNameWithLocale(): String {
    // Event text lives in a details list tagged "zh-Hans", "zh-Hant", "ko", "ja" or "en"; find
    // takes the first entry for a tag, so later duplicates are ignored. Every language other than
    // zh, ko and ja, English included, reads the "en" entry, and when nothing matches the result
    // is "unknown".
    val locale = Locale.getDefault()
    val findName = when (Locale.getDefault().language) {
        "zh" -> if (locale.country == "CN") {
            this.details.find { it.language == "zh-Hans" }?.name
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.details.find { it.language == "zh-Hans" }?.name
        } else {
            this.details.find { it.language == "zh-Hant" }?.name
        }
        "ko" -> this.details.find { it.language == "ko" }?.name
        "ja" -> this.details.find { it.language == "ja" }?.name
        else -> this.details.find { it.language == "en" }?.name
    }
    return findName ?: (this.details.find { it.language == "en" }?.name ?: "unknown")
}

/**
 * Here the last entry for each tag wins, because forEach overwrites, unlike the find-based lookups
 * above; entries with other tags are ignored and absent languages stay "".
 */
fun Event.getMultiLanguageName(): StringWithLocale {
    var en = ""
    var default = ""
    var `zh-Hans` = ""
    var `zh-Hant` = ""
    var ja = ""
    var ko = ""

    this.details.forEach { eventDetail ->
        when (eventDetail.language) {
            "zh-Hans" -> `zh-Hans` = eventDetail.name
            "zh-Hant" -> `zh-Hant` = eventDetail.name
            "ja" -> ja = eventDetail.name
            "en" -> en = eventDetail.name
            "ko" -> ko = eventDetail.name
            "default" -> default = eventDetail.name
        }
    }

    // An empty "default" entry is replaced by English; for example, details holding only "en" =
    // "Expo" give default "Expo" and "" for the other languages.
    return StringWithLocale(
        default = default.takeUnless { it.isEmpty() } ?: en,
        en = en,
        ja = ja,
        ko = ko,
        zhHans = `zh-Hans`,
        zhHant = `zh-Hant`,
    )
}

/**
 * Chooses entries as getNameWithLocale does, but falls back to "" instead of "unknown".
 */
fun Event.getDescriptionWithLocale(): String {
    val locale = Locale.getDefault()
    val findDescription = when (Locale.getDefault().language) {
        "zh" -> if (locale.country == "CN") {
            this.details.find { it.language == "zh-Hans" }?.description
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.details.find { it.language == "zh-Hans" }?.description
        } else {
            this.details.find { it.language == "zh-Hant" }?.description
        }
        "ko" -> this.details.find { it.language == "ko" }?.description
        "ja" -> this.details.find { it.language == "ja" }?.description
        else -> this.details.find { it.language == "en" }?.description
    }
    return findDescription ?: (this.details.find { it.language == "en" }?.description ?: "")
}

/**
 * Each language falls back to venueName.default. When both the floor and the venue name are null,
 * the list is empty and the result is "".
 */
fun Event.getAddressWithLocale(floor: String?): String {
    val locale = Locale.getDefault()
    val findVenueName = when (Locale.getDefault().language) {
        "en" -> this.venueName.en ?: this.venueName.default
        "ko" -> this.venueName.ko ?: this.venueName.default
        "ja" -> this.venueName.ja ?: this.venueName.default
        "zh" -> if (locale.country == "CN") {
            this.venueName.zhHans ?: this.venueName.default
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.venueName.zhHans ?: this.venueName.default
        } else {
            this.venueName.zhHant ?: this.venueName.default
        }
        else -> this.venueName.default
    }
    // Produces "floor, venue name", for example "L2, East Hall"; a missing part is left out.
    return listOfNotNull(floor, findVenueName).joinToString(", ")
}

@Composable
fun DIConfig.NavigationMode.getNameWithLocale(): String {
    return name.nameWithLocale
}

/**
 * Gives the device's current time zone ID, such as "Asia/Hong_Kong", read on every call.
 */
fun getZoneId(): String {
    return TimeZone.getDefault().id
}

fun Poi.contractFloorAndVenueBuildingName(buildings: List<Venue.Building>?): String {
    // The building is matched by id, and named by its building name, else its name. With no list,
    // no match or no name only the floor is returned, otherwise for example "3F, Tower A".
    return buildings?.find { it.id == this.buildingId }?.getBuildingNameWithLocale()?.let {
        "$floor, $it"
    } ?: floor
}

/**
 * Falls back to default only when the chosen language's entry is null, with no check for empty
 * fields.
 */
fun com.bramerel.dropin.core.data.remote.model.Address.getAddressWithLocale(): AddressWithLocale {
    val locale = Locale.getDefault()
    val address = when (Locale.getDefault().language) {
        "en" -> this.en
        "ja" -> this.ja
        "ko" -> this.ko
        "zh" -> if (locale.country == "CN") {
            this.zhHans
        } else if (locale.toLanguageTag().contains("Hans")) {
            this.zhHans
        } else {
            this.zhHant
        }
        else -> this.default
    }
    return address ?: this.default
}

/**
 * Copies every language slot through beString, including slots the UI may not read, so a
 * StringWithLocale can be stored or sent without the VenueInfo.
 */
fun VenueInfo.getMultiLanguageName(): StringWithLocale {
    return StringWithLocale(
        default = this.nameMap.default.beString(),
        en = this.nameMap.en.beString(),
        ja = this.nameMap.ja.beString(),
        ko = this.nameMap.ko.beString(),
        zhHans = this.nameMap.zhHans.beString(),
        zhHant = this.nameMap.zhHant.beString(),
    )
}

/**
 * addressMap.default is read without a null check, while the other languages may be null and pass
 * their null parts to beString.
 */
fun VenueInfo.getMultiLanguageAddress(): com.bramerel.dropin.core.data.remote.model.Address {
    val default = this.addressMap.default
    val en = this.addressMap.en
    val ja = this.addressMap.ja
    val ko = this.addressMap.ko
    val zhHant = this.addressMap.zhHant
    val zhHans = this.addressMap.zhHans

    return com.bramerel.dropin.core.data.remote.model.Address(
        default = Default(
            housenumber = default.housenumber.beString(),
            street = default.street.beString(),
        ),
        en = En(
            housenumber = en?.housenumber.beString(),
            street = en?.street.beString(),
        ),
        ja = Ja(
            housenumber = ja?.housenumber.beString(),
            street = ja?.street.beString(),
        ),
        ko = Ko(
            housenumber = ko?.housenumber.beString(),
            street = ko?.street.beString(),
        ),
        zhHant = ZhHant(
            housenumber = zhHant?.housenumber.beString(),
            street = zhHant?.street.beString(),
        ),
        zhHans = ZhHans(
            housenumber = zhHans?.housenumber.beString(),
            street = zhHans?.street.beString(),
        ),
    )
}

/**
 * Builds the same per-language spread as getMultiLanguageAddress, but keeps only the street.
 */
fun VenueInfo.getMultiLanguageStreet(): StringWithLocale {
    val default = this.addressMap.default
    val en = this.addressMap.en
    val ja = this.addressMap.ja
    val ko = this.addressMap.ko
    val zhHant = this.addressMap.zhHant
    val zhHans = this.addressMap.zhHans

    return StringWithLocale(
        default = default.street.beString(),
        en = en?.street.beString(),
        ja = ja?.street.beString(),
        ko = ko?.street.beString(),
        zhHans = zhHans?.street.beString(),
        zhHant = zhHant?.street.beString(),
    )
}

/**
 * A StringWithLocale is always built; when nameMap is null, every slot gets beString of null.
 */
fun PoiInfo.getMultiLanguageName(): StringWithLocale? {
    return StringWithLocale(
        default = this.nameMap?.default.beString(),
        en = this.nameMap?.en.beString(),
        ja = this.nameMap?.ja.beString(),
        ko = this.nameMap?.ko.beString(),
        zhHans = this.nameMap?.zhHans.beString(),
        zhHant = this.nameMap?.zhHant.beString(),
    )
}

/**
 * Uses the same selection as the other lookups, falling back to nameMap.default and then
 * "unknown".
 */
fun com.bramerel.map.mapxusmap.api.map.model.Poi.getNameWithLocale(): String {
    val locale = Locale.getDefault()
    val findName = when (Locale.getDefault().language) {
        "en" -> nameMap.en
        "ko" -> nameMap.ko
        "ja" -> nameMap.ja
        "zh" -> if (locale.country == "CN") {
            nameMap.zhHans
        } else if (locale.toLanguageTag().contains("Hans")) {
            nameMap.zhHans
        } else {
            nameMap.zhHant
        }

        else -> nameMap.default
    }
    return findName ?: nameMap.default ?: "unknown"
}

/**
 * Case-insensitive substring test across five languages; a null field never matches. For example,
 * "tow" matches an en of "Tower A", and an empty keyword matches whenever any of these fields is
 * non-null.
 */
fun StringsWithLanguage.contains(keyword: String): Boolean {
    return this.en?.contains(keyword, true) == true
            || this.ja?.contains(keyword, true) == true
            || this.ko?.contains(keyword, true) == true
            || this.zhHans?.contains(keyword, true) == true
            || this.zhHant?.contains(keyword, true) == true
}
