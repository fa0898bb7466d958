/*
 * Collects a name and one of two passenger categories on one Compose screen, then saves them and
 * hands control back. The text field and radio buttons write into remembered state. The button
 * checks that nama is not blank, calls SessionManager.saveSession on an IO coroutine, then
 * switches to Main to show a confirmation toast and call onFinish. Blank input only shows an error
 * toast, and the screen stays put.
 */
package com.example.utaeyalo.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.utaeyalo.data.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun SetupScreen(onFinish: () -> Unit) {
    val context = LocalContext.current
    // Both values are held with remember, so they survive recomposition but reset to "" and "Umum"
    // whenever the screen leaves composition.
    var nama by remember { mutableStateOf("") }
    // jenis starts as "Umum", so one radio button is always selected and a save never passes an
    // empty category.
    var jenis by remember { mutableStateOf("Umum") }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Selamat Datang!", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))
        Text("Masukkan Nama Anda:")

        TextField(
            value = nama,
            onValueChange = { nama = it },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            placeholder = { Text("Nama Lengkap") }
        )

        Spacer(Modifier.height(16.dp))
        Text("Pilih Jenis Penumpang:")

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Selection comes from comparing jenis with each literal, so any value other than
            // these two would leave both buttons unchecked.
            RadioButton(selected = jenis == "Umum", onClick = { jenis = "Umum" })
            Text("Umum")
            Spacer(Modifier.width(16.dp))
            RadioButton(selected = jenis == "Mahasiswa", onClick = { jenis = "Mahasiswa" })
            Text("Mahasiswa")
        }

        Spacer(Modifier.height(24.dp))

        Button(
            onClick = {
                if (nama.isNotBlank()) {
                    // The save runs off the main thread in a scope created for each click and not
                    // tied to the composable, so repeated taps start separate saves.
                    CoroutineScope(Dispatchers.IO).launch {
                        SessionManager.saveSession(context, nama, jenis)
                        // The toast and onFinish are UI work, so they are posted back to Main and
                        // run only after saveSession returns. If it throws, neither runs.
                        launch(Dispatchers.Main) {
                            Toast.makeText(context, "Data berhasil disimpan", Toast.LENGTH_SHORT).show()
                            onFinish()
                        }
                    }
                } else {
                    Toast.makeText(context, "Nama tidak boleh kosong", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Simpan & Lanjutkan")
        }
    }
}
