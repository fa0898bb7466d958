/*
 * Property names match the JSON keys one to one, and the coordinates stay strings.
 */
package com.example.utaeyalo.data

data class SopirLocation(
    val nik_sopir: String,
    val nama_sopir: String,
    val bus: String,
    val waktu: String,
    val latitude: String,
    val longitude: String
)
