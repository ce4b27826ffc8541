package com.peldalix.cake.cooking.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.peldalix.cake.cooking.model.Detail
import com.peldalix.cake.cooking.model.ShoppingList

/**
 * The favorite recipes, with every Detail field, and the shopping lists.
 */
class FavoriteStore(context: Context) : SQLiteOpenHelper(context, "cooking.db", null, 1) {
    private val columns = arrayOf("id", "name", "image", "des", "info", "ingredient", "list_ingredient",
            "method", "time_detail", "nutrition", "list_tp")

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favorite (" + columns.joinToString(" TEXT, ") + " TEXT, PRIMARY KEY (id))")
        db.execSQL("CREATE TABLE shopping_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipe_id INTEGER, name TEXT, ingredient TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun isFavorite(id: String) = getFavorite(id) != null

    fun getFavorite(id: String): Detail? =
            readDetails("id = ?", arrayOf(id)).firstOrNull()

    fun getAllDetails(): ArrayList<Detail> = readDetails(null, null)

    fun addFavorite(detail: Detail) {
        val values = ContentValues()
        val fields = with(detail) { arrayOf(id, name, image, des, info, ingredient, listIngredient, method, timeDetail, nutrition, listTp) }
        columns.forEachIndexed { i, column -> values.put(column, fields[i]) }
        writableDatabase.insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun removeFavorite(id: String) {
        writableDatabase.delete("favorite", "id = ?", arrayOf(id))
    }

    fun addShoppingList(shoppingList: ShoppingList) {
        val values = ContentValues()
        values.put("recipe_id", shoppingList.recipe_id)
        values.put("name", shoppingList.name)
        values.put("ingredient", shoppingList.ingredient)
        writableDatabase.insert("shopping_list", null, values)
    }

    private fun readDetails(selection: String?, args: Array<String>?): ArrayList<Detail> {
        val details = ArrayList<Detail>()
        readableDatabase.query("favorite", columns, selection, args, null, null, "rowid").use { cursor: Cursor ->
            while (cursor.moveToNext()) {
                details.add(Detail().apply {
                    id = cursor.getString(0); name = cursor.getString(1); image = cursor.getString(2)
                    des = cursor.getString(3); info = cursor.getString(4); ingredient = cursor.getString(5)
                    listIngredient = cursor.getString(6); method = cursor.getString(7)
                    timeDetail = cursor.getString(8); nutrition = cursor.getString(9); listTp = cursor.getString(10)
                })
            }
        }
        return details
    }
}
