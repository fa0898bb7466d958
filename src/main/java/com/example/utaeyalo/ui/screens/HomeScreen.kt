/*
 * Shows the stored passenger's name and type next to the latest QR scan result, with buttons to
 * scan, to clear that result, and to navigate to the "mapscreen" and "apijsonviewer" routes. The
 * QR text and both QR actions come from the caller, which owns that state, while this screen only
 * reads it. The session is collected as Compose state, so the greeting follows later changes to
 * the stored session.
 */
package com.example.utaeyalo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.utaeyalo.data.SessionManager

@Composable
fun HomeScreen(qrResult: String, onScanQR: () -> Unit, onClearQR: () -> Unit, navController: NavController) {
    val context = LocalContext.current
    // The session is a pair of name and passenger type, and until its first value arrives the
    // empty initial pair renders a blank name and type.
    val session by SessionManager.getSession(context).collectAsState(initial = "" to "")

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Halo, ${session.first}!", style = MaterialTheme.typography.headlineSmall)
        Text("Jenis Penumpang: ${session.second}")
        // Only an exact empty string counts as no result, and any other value, even whitespace, is
        // shown after the prefix.
        Text(if (qrResult.isEmpty()) "Belum ada hasil scan QR" else "Hasil QR: $qrResult")
        Button(onClick = onScanQR, modifier = Modifier.fillMaxWidth()) { Text("Scan QR") }
        Button(onClick = onClearQR, modifier = Modifier.fillMaxWidth()) { Text("Hapus Hasil QR") }
        Button(onClick = { navController.navigate("mapscreen") }, modifier = Modifier.fillMaxWidth()) { Text("Buka Peta") }
        Button(onClick = { navController.navigate("apijsonviewer") }, modifier = Modifier.fillMaxWidth()) { Text("Lihat Data API") }
    }
}
