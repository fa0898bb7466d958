/*
 * Hosts the app's Compose UI. On start it reads once whether a stored session exists, then shows
 * either a setup screen or a navigation graph of home, map and API debug screens. QR scanning runs
 * as a separate activity through an activity-result launcher. The scanned text lives in a state
 * field that the home screen reads and can clear. The setup screen's callback flips a local flag
 * so the graph appears without the session being read again.
 */
package com.example.utaeyalo

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.utaeyalo.data.SessionManager
import com.example.utaeyalo.ui.screens.HomeScreen
import com.example.utaeyalo.ui.screens.MapScreen
import com.example.utaeyalo.ui.screens.QRScannerActivity
import com.example.utaeyalo.ui.screens.SetupScreen
import com.example.utaeyalo.ui.theme.UtaeyaloTheme
import kotlinx.coroutines.flow.first
import unnamed.ApiDebugScreen

class MainActivity : ComponentActivity() {
    /**
     * Holds the last scanned text, where empty means nothing was scanned or the value was cleared.
     * Writes recompose the home screen because it reads this through qrResult.
     */
    private val _qrResult = mutableStateOf("")
    val qrResult: State<String> = _qrResult

    /**
     * Registered as a field initializer, so it exists before the activity reaches the started
     * state, as the activity result API requires. A cancelled scan keeps the previous value, while
     * a successful result without the "qr_result" extra stores an empty string.
     */
    private val scannerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            _qrResult.value = result.data?.getStringExtra("qr_result") ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            UtaeyaloTheme {
                val navController = rememberNavController()

                // Starts false, so the setup screen shows until the stored value arrives, even
                // when a session exists. It uses plain remember, so after recreation it starts
                // false again and the effect reads the session anew.
                var isSessionAvailable by remember { mutableStateOf(false) }

                LaunchedEffect(Unit) {
                    // Suspends, without blocking the main thread, until the first value of the
                    // session flow arrives; later emissions are ignored.
                    isSessionAvailable = SessionManager.isSessionAvailable(applicationContext).first()
                }

                Scaffold(
                    modifier = Modifier.fillMaxSize()
                ) { innerPadding ->
                    Box(
                        modifier = Modifier.padding(innerPadding),
                        contentAlignment = Alignment.TopStart
                    ) {
                        if (isSessionAvailable){
                            // "home" is the start route. "mapscreen" and "apijsonviewer" are
                            // reachable only through navController, which is handed to HomeScreen.
                            NavHost(navController = navController, startDestination = "home") {
                                composable("home") {
                                    HomeScreen(
                                        qrResult = qrResult.value,
                                        onScanQR = {
                                            val intent = Intent(this@MainActivity, QRScannerActivity::class.java)
                                            scannerLauncher.launch(intent)
                                        },
                                        onClearQR = { _qrResult.value = "" },
                                        navController = navController
                                    )
                                }
                                composable("mapscreen") {
                                    MapScreen()
                                }
                                composable("apijsonviewer") {
                                    ApiDebugScreen()
                                }
                            }
                        }else{
                            // The callback only sets the in-memory flag and does not read the
                            // session flow again.
                            SetupScreen({
                                isSessionAvailable = true
                            })

                        }



                    }
                }
            }
        }
    }
}
