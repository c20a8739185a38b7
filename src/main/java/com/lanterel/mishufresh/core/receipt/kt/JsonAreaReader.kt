/*
 * Parses the asset file extras/AddressCity.json in one streaming pass into three parallel lists:
 * province names, city names per province, and district names per city. The JSON is an array of
 * provinces. Each province has "name" and "citys", each city has "name" and "countys", and each
 * county has "name". The idx counter tracks nesting depth. Odd values sit inside an array waiting
 * for the next object, and even values sit inside an object reading keys. Call read once, then use
 * the lists.
 */
package com.lanterel.mishufresh.core.receipt.kt

import android.content.Context
import android.util.JsonReader

import java.io.InputStreamReader

class JsonAreaReader {

    private val filePath = "extras/AddressCity.json"
    val provinceList: MutableList<String> = mutableListOf()
    /**
     * cityList[p] holds the cities of provinceList[p].
     */
    val cityList: MutableList<MutableList<String>> = mutableListOf()
    /**
     * districtList[p][c] holds the districts of cityList[p][c].
     */
    val districtList: MutableList<MutableList<MutableList<String>>> = mutableListOf()

    fun read(context: Context) {
        val isr = InputStreamReader(context.assets.open(filePath))
        val reader = JsonReader(isr)
        var idx = 1
        reader.beginArray()
        // The loop keeps going after a level runs out of elements, so it can close that level, and
        // it stops only back at depth 1.
        while (reader.hasNext() || idx > 1) {
            if (reader.hasNext())
                when (idx) {
                    1 -> { // list provinces
                        reader.beginObject()
                        idx++
                    }
                    2 -> { // range province
                        // A new city list is indexed by provinceList.size - 1, so "name" must come
                        // before "citys" in each province object.
                        when (reader.nextName()) {
                            "name" -> provinceList.add(reader.nextString())
                            "citys" -> {
                                // Before descending, empty inner lists are added so later cities
                                // and districts have a slot to go into.
                                idx++
                                cityList.add(mutableListOf())
                                districtList.add(mutableListOf())
                                reader.beginArray()
                            }
                            else -> reader.skipValue()
                        }
                    }
                    3 -> { // list cities
                        reader.beginObject()
                        idx++
                    }
                    4 -> { // range city
                        when (reader.nextName()) {
                            "name" -> cityList[provinceList.size - 1].add(reader.nextString())
                            "countys" -> {
                                // A district list is added only when a city has "countys", and it
                                // is found by the last city name added.
                                idx++
                                districtList[provinceList.size - 1].add(mutableListOf())
                                reader.beginArray()
                            }
                            else -> reader.skipValue()
                        }
                    }
                    5 -> { // list districts
                        reader.beginObject()
                        idx++
                    }
                    6 -> { // range county or city
                        when (reader.nextName()) {
                            "name" -> districtList[provinceList.size - 1][cityList[provinceList.size - 1].size - 1].add(reader.nextString())
                            else -> reader.skipValue()
                        }
                    }
                }
            else {
                // With no more elements at this depth, the current container is closed and idx
                // steps back up one level.
                when (idx) {
                    // Depth 1 with nothing left means the top-level province array is done.
                    1 -> break
                    2, 4, 6 -> {
                        reader.endObject()
                        idx--
                    }
                    3, 5 -> {
                        reader.endArray()
                        idx--
                    }
                }
            }
        }
        // Closes the top-level province array that the loop exits at depth 1.
        reader.endArray()

        reader.close()
    }

}
