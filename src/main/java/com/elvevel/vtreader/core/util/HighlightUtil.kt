/*
 * Parses and edits highlight strings made of "|"-separated entries whose fields are separated by
 * "$". getRangyArray splits a string into entries, getRangyString uses it to find an entry not
 * present in a second string, and getStart, getEnd, updateStart and updateEnd read or rewrite the
 * first two fields as integers.
 */
package com.elvevel.vtreader.core.util

import timber.log.Timber

class HighlightUtil {

    companion object {

        /**
         * Compare Old Rangy to New Rangy
         * Returns the Rangy String differences
         */
        @JvmStatic
        fun getRangyString(rangy: String, oldRangy: String): String {
            val newRangyArray = getRangyArray(rangy)
            val oldRangyArray = getRangyArray(oldRangy)
            // Each old entry removes at most one new entry with equal fields 1 and 3; every entry
            // needs at least four fields or the index 3 lookup throws. With new
            // "type:textContent|0$5$x$k1|6$9$x$k2" and old "type:textContent|0$5$x$k1", only the
            // k2 entry is left.
            for (oldEntry in oldRangyArray) {
                val oldRangyConvert = oldEntry.split("$")
                for (newEntry in newRangyArray) {
                    val newRangyConvert = newEntry.split("$")
                    Timber.d("${oldRangyConvert[3]} ${newRangyConvert[3]} ${oldRangyConvert[1]} ${newRangyConvert[1]}")
                    if (oldRangyConvert[3] == newRangyConvert[3] && oldRangyConvert[1] == newRangyConvert[1]) {
                        newRangyArray -= newEntry
                        break
                    }
                }
            }

            // Only the last remaining new entry is returned; with none left the result is "".
            return if (newRangyArray.size > 0) newRangyArray[newRangyArray.size - 1] else ""

        }

        @JvmStatic
        fun getRangyArray(rangy: String): ArrayList<String> {
            var rangyArray = arrayListOf<String>()
            rangyArray.addAll(rangy.split("|"))
            // Only the first "type:textContent" entry is dropped; otherwise any empty entry, as
            // from splitting "", empties the whole list.
            if (rangyArray.contains("type:textContent")) {
                rangyArray -= "type:textContent"
            } else if (rangyArray.contains("")) {
                rangyArray = arrayListOf()
            }
            return rangyArray
        }

        @JvmStatic
        fun getStart(rangy: String): Int {
            val highlights = rangy.split("$")

            // Fewer than five fields gives 0; a non-numeric first field makes toInt throw.
            if (highlights.size > 4) {
                return highlights[0].toInt()
            }

            return 0
        }

        @JvmStatic
        fun getEnd(rangy: String): Int {
            val highlights = rangy.split("$")

            // Same five-field rule as getStart, but reads field 1.
            if (highlights.size > 4) {
                return highlights[1].toInt()
            }

            return 0
        }

        @JvmStatic
        fun updateColor(rangy: String, oldType: String, newType: String): String {
            // Replaces every occurrence of oldType anywhere in the string, not only in one field.
            return rangy.replace(oldType, newType)
        }

        @JvmStatic
        fun updateStart(rangy: String, newStart: Int) : String{
            // Adds "$" after every field but the last, so the shape stays: "1$5$x" with newStart 9
            // gives "9$5$x", and "1$5$x$" gives "9$5$x$".
            var newRangy = ""
            val oldRangy = rangy.split("$")
            oldRangy.forEachIndexed { index, s ->
                newRangy += if (index == 0) {
                    newStart.toString()+"$"
                } else {
                    s+"$"
                }
            }

            return newRangy.dropLast(1)
        }

        @JvmStatic
        fun updateEnd(rangy: String, newEnd: Int) : String {
            // Same rebuild as updateStart but on field 1: "1$5$x" with newEnd 7 gives "1$7$x".
            var newRangy = ""
            val oldRangy = rangy.split("$")
            oldRangy.forEachIndexed { index, s ->
                newRangy += if (index == 1) {
                    newEnd.toString()+"$"
                } else {
                    s+"$"
                }
            }

            return newRangy.dropLast(1)
        }

        /**
         * Collapses each run of char into one copy: with '$', "a$$b" gives "a$b".
         */
        @JvmStatic
        fun removeDuplicate(char: Char, string: String): String {
            var newString = ""
            var isInitial = false
            for (i in 0 until string.length) {
                val presentChar = string[i]

                if (presentChar == char) {
                    if (!isInitial) {
                        newString += presentChar
                        isInitial = true
                    }
                } else {
                    isInitial = false
                }

                if (!isInitial) {
                    newString += presentChar
                }
            }

            return newString
        }
    }

}
