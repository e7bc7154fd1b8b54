/*
 * Stores search histories in SQLite. Each record is written as Gson JSON beside the few columns
 * the queries need: search_time for ordering, the row id, and region in the universal table. Both
 * DAOs share one helper and one Gson, and each call gets its database from the helper, so the DAOs
 * hold no connection of their own. Loading parses the JSON again. Where the key is AUTOINCREMENT,
 * the row id is copied back onto the record, because the stored JSON always carries id 0.
 */
package com.bramerel.dropin.core.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson

/**
 * The search histories on the device: one SQLite table per kind, each row the record as Gson JSON
 * with the columns that the queries select and sort on.
 */
class DropInDb(context: Context, name: String? = "dropin_search_history.db") :
    SQLiteOpenHelper(context, name, null, 1) {

    /**
     * Gson maps the data classes by field name, so renaming a field leaves that field unset when
     * older rows are read.
     */
    private val gson = Gson()
    private val searchHistoryDao = SearchHistoryDao(this, gson)
    private val universalSearchHistoryDao = UniversalSearchHistoryDao(this, gson)

    fun searchHistoryDao(): SearchHistoryDao = searchHistoryDao

    fun universalSearchHistoryDao(): UniversalSearchHistoryDao = universalSearchHistoryDao

    /**
     * Runs only when the database file is first created; because the version is 1 and onUpgrade is
     * empty, a schema change here does not reach existing installs unless both change.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, search_time INTEGER NOT NULL, json TEXT NOT NULL)")
        db.execSQL("CREATE TABLE keyword_search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, search_time INTEGER NOT NULL, json TEXT NOT NULL)")
        // history_id is a plain INTEGER PRIMARY KEY taken from the record's historyId rather than
        // generated, and that is what lets insert replace an existing row on conflict.
        db.execSQL("CREATE TABLE universal_search_history (history_id INTEGER PRIMARY KEY, search_time INTEGER NOT NULL, region TEXT, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}

/**
 * Rows of a query, most recent first.
 */
private fun <T> SQLiteDatabase.select(sql: String, args: Array<String>, read: (Long, String) -> T): List<T> =
    rawQuery(sql, args).use { c ->
        generateSequence { if (c.moveToNext()) read(c.getLong(0), c.getString(1)) else null }.toList()
    }

/**
 * Owns search_history and keyword_search_history, where the key is generated by AUTOINCREMENT; a
 * record's id means something only after it has been loaded.
 */
class SearchHistoryDao internal constructor(private val helper: SQLiteOpenHelper, private val gson: Gson) {

    /**
     * Each record is a separate insert with no transaction; SQLiteDatabase.insert returns -1 on a
     * failing row, that result is not checked, and the other rows are still written.
     */
    fun insertSearchHistory(vararg histories: SearchHistory) {
        histories.forEach {
            helper.writableDatabase.insert("search_history", null, ContentValues().apply {
                put("search_time", it.searchTime)
                // id is set to 0 in the JSON, so the stored text never carries a row id; the real
                // id is the generated column.
                put("json", gson.toJson(it.copy(id = 0)))
            })
        }
    }

    /**
     * Loads every row, newest first; rows with equal search_time come back with the higher id
     * first, so times 5, 5, 3 on ids 1, 2, 3 load as ids 2, 1, 3.
     */
    fun loadRecentHistories(): List<SearchHistory> =
        helper.readableDatabase.select("SELECT id, json FROM search_history ORDER BY search_time DESC, id DESC", arrayOf()) { id, json ->
            gson.fromJson(json, SearchHistory::class.java).copy(id = id)
        }

    fun insertKeywordSearchHistory(vararg histories: KeywordSearchHistory) {
        histories.forEach {
            helper.writableDatabase.insert("keyword_search_history", null, keywordValues(it))
        }
    }

    /**
     * No venue or building filter in SQL: those ids exist only inside the JSON.
     */
    fun loadRecentKeywordHistories(): List<KeywordSearchHistory> =
        helper.readableDatabase.select("SELECT id, json FROM keyword_search_history ORDER BY search_time DESC, id DESC", arrayOf()) { id, json ->
            gson.fromJson(json, KeywordSearchHistory::class.java).copy(id = id)
        }

    /**
     * The row is found by the record's id, so a record that never came from a load (id 0) updates
     * nothing; search_time is rewritten too, so a newer searchTime moves the record up.
     */
    fun updateKeywordSearchHistory(vararg histories: KeywordSearchHistory) {
        histories.forEach {
            helper.writableDatabase.update("keyword_search_history", keywordValues(it), "id = ?", arrayOf(it.id.toString()))
        }
    }

    /**
     * Shared by insert and update, so both write the same columns and the JSON always holds id 0.
     */
    private fun keywordValues(history: KeywordSearchHistory) = ContentValues().apply {
        put("search_time", history.searchTime)
        put("json", gson.toJson(history.copy(id = 0)))
    }
}

/**
 * Owns universal_search_history, keyed by the record's own historyId; that id also stays in the
 * JSON, so loads copy nothing back.
 */
class UniversalSearchHistoryDao internal constructor(private val helper: SQLiteOpenHelper, private val gson: Gson) {

    /**
     * A record with the historyId of a stored one replaces it.
     */
    fun insert(vararg histories: UniversalSearchHistory) {
        histories.forEach {
            // CONFLICT_REPLACE deletes the row with the same history_id and writes the new one, so
            // inserting a stored record again moves it to its new search_time.
            helper.writableDatabase.insertWithOnConflict("universal_search_history", null, values(it), SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    fun update(vararg histories: UniversalSearchHistory) {
        histories.forEach {
            // A historyId that is not stored matches no row and nothing is written; insert would
            // add it instead.
            helper.writableDatabase.update("universal_search_history", values(it), "history_id = ?", arrayOf(it.historyId.toString()))
        }
    }

    /**
     * Ordered by search_time alone, so ties come back in the order SQLite returns them; the
     * history_id read here is not used.
     */
    fun queryAllHistories(): List<UniversalSearchHistory> =
        helper.readableDatabase.select("SELECT history_id, json FROM universal_search_history ORDER BY search_time DESC", arrayOf()) { _, json ->
            gson.fromJson(json, UniversalSearchHistory::class.java)
        }

    /**
     * The test region = ? never matches a NULL region, so records stored without a region show up
     * only in queryAllHistories.
     */
    fun queryHistoriesInRegion(region: String): List<UniversalSearchHistory> =
        helper.readableDatabase.select(
            "SELECT history_id, json FROM universal_search_history WHERE region = ? ORDER BY search_time DESC", arrayOf(region)
        ) { _, json -> gson.fromJson(json, UniversalSearchHistory::class.java) }

    private fun values(history: UniversalSearchHistory) = ContentValues().apply {
        put("history_id", history.historyId)
        put("search_time", history.searchTime)
        // A null region is stored as SQL NULL.
        put("region", history.region)
        put("json", gson.toJson(history))
    }
}
