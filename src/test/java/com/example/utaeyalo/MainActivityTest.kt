/*
 * Robolectric tests drive MainActivity through first-run setup and its validation, a restored
 * session, a QR scan round trip via QRScannerActivity, and the map and API screens fed from a
 * MockWebServer. Each UI test goes through launch, which resets the stored session first. Network
 * tests point LocationRepository at the mock server through the "utaeya.api" system property.
 * Toasts are read with ShadowToast, and activity results are delivered by hand through Robolectric
 * shadows.
 */
package com.example.utaeyalo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.allViews
import androidx.test.core.app.ActivityScenario
import com.example.utaeyalo.data.LocationRepository
import com.example.utaeyalo.data.SessionManager
import com.example.utaeyalo.ui.screens.QRScannerActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Set by launch from the scenario's onActivity callback; tests read the intents it started and
     * feed results back to it.
     */
    private lateinit var activity: Activity

    // The DataStore outlives a test in this JVM, so each launch sets the session first.
    private fun launch(nama: String? = null) {
        // Clearing first means a name saved by an earlier test cannot leak in, and with nama null
        // no session exists, so the setup screen appears.
        runBlocking {
            SessionManager.clearSession(context)
            if (nama != null) SessionManager.saveSession(context, nama, "Umum")
        }
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        compose.waitForIdle()
    }

    /**
     * Matches a substring and polls for up to 5000 ms; on timeout waitUntil throws and fails the
     * test.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun firstLaunchShowsSetupOnceSessionIsCleared() {
        // A session is saved here only to prove that launch() clears it.
        runBlocking { SessionManager.saveSession(context, "Budi", "Umum") }
        launch()
        assertFalse(runBlocking { SessionManager.isSessionAvailable(context).first() })
        compose.onNodeWithText("Selamat Datang!").assertExists()
    }

    @Test
    fun blankNameIsRefused() {
        launch()
        compose.onNodeWithText("Simpan & Lanjutkan").performClick()
        assertEquals("Nama tidak boleh kosong", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Selamat Datang!").assertExists()
        assertFalse(runBlocking { SessionManager.isSessionAvailable(context).first() })
    }

    @Test
    fun setupSavesPassengerAndOpensHome() {
        launch()
        compose.onNode(hasSetTextAction()).performTextInput("Ani")
        // This is the second selectable option, which the later assertion shows is stored as
        // "Mahasiswa".
        compose.onAllNodes(isSelectable())[1].performClick()
        compose.onNodeWithText("Simpan & Lanjutkan").performClick()
        waitForText("Halo, Ani!")
        assertEquals("Data berhasil disimpan", ShadowToast.getTextOfLatestToast())
        assertEquals("Ani" to "Mahasiswa", runBlocking { SessionManager.getSession(context).first() })
    }

    @Test
    fun savedSessionOpensHome() {
        launch("Budi")
        waitForText("Halo, Budi!")
    }

    // Runs QRScannerActivity; the camera is a device, so its picture comes back as the camera intent's result.
    private fun scan(request: Intent, cameraResult: Int, picture: Bitmap?): Activity {
        // setup() drives the scanner through onCreate, so it has already launched the camera
        // request that is read next.
        val scanner = Robolectric.buildActivity(QRScannerActivity::class.java, request).setup().get()
        val camera = shadowOf(scanner).nextStartedActivityForResult.intent
        // The preview contract reads the bitmap from the "data" extra, and a null picture sends no
        // intent, so the scanner gets a null bitmap.
        shadowOf(scanner).receiveResult(camera, cameraResult, picture?.let { Intent().putExtra("data", it) })
        return scanner
    }

    @Test
    fun scannedQrCodeShowsOnHomeAndClears() {
        launch("Budi")
        waitForText("Belum ada hasil scan QR")
        compose.onNodeWithText("Scan QR").performClick()
        // This is the intent MainActivity started for the scanner, and it is reused below to hand
        // the scanner's result back to MainActivity.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val matrix = QRCodeWriter().encode("BUS-42", BarcodeFormat.QR_CODE, 200, 200)
        val picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // Each true matrix cell becomes a black pixel on white, giving a decodable picture of
        // "BUS-42".
        for (x in 0 until 200) for (y in 0 until 200) picture.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val scanner = shadowOf(scan(request, Activity.RESULT_OK, picture))
        shadowOf(activity).receiveResult(request, scanner.resultCode, scanner.resultIntent)
        waitForText("Hasil QR: BUS-42")
        compose.onNodeWithText("Hapus Hasil QR").performClick()
        waitForText("Belum ada hasil scan QR")
    }

    @Test
    fun scanWithoutQrCodeIsCancelled() {
        val request = Intent(context, QRScannerActivity::class.java)
        val blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
        // A blank picture holds no code, so decoding fails and the scanner cancels; a cancelled
        // camera with no picture cancels too.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan(request, Activity.RESULT_OK, blank)).resultCode)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan(request, Activity.RESULT_CANCELED, null)).resultCode)
    }

    private fun serveDrivers(body: String = File("stubs/alllocations.json").readText()) {
        server.enqueue(MockResponse().setBody(body))
        // The repository appends alllocations to this base URL, as the request path checked in the
        // outage test shows.
        System.setProperty("utaeya.api", server.url("/utaeya/api").toString())
    }

    @Test
    fun locationFetchGivesEmptyListOnBadBodyOrOutage() {
        serveDrivers("""{"error": "not a list"}""")
        assertEquals(0, runBlocking { LocationRepository.fetchAllLocations() }.size)
        assertEquals("/utaeya/api/alllocations", server.takeRequest().path)
        // After shutdown the connection fails, and the fetch still returns an empty list rather
        // than throwing.
        server.shutdown()
        assertEquals(0, runBlocking { LocationRepository.fetchAllLocations() }.size)
    }

    @Test
    fun mapShowsOneMarkerPerDriver() {
        serveDrivers()
        launch("Budi")
        compose.onNodeWithText("Buka Peta").performClick()
        lateinit var markers: List<Marker>
        compose.waitUntil(5000) {
            shadowOf(Looper.getMainLooper()).idle() // runs the map's posted update
            // Collects Marker overlays from every MapView in the window, and polling repeats until
            // at least one exists.
            markers = activity.window.decorView.allViews.filterIsInstance<MapView>().flatMap { it.overlays }.filterIsInstance<Marker>().toList()
            markers.isNotEmpty()
        }
        // Marker order follows the drivers' order in the stub file, and the second driver's
        // latitude is 0.5562.
        assertEquals(listOf("Budi Santoso", "Siti Rahmawati"), markers.map { it.title })
        assertEquals(0.5562, markers[1].position.latitude, 1e-9)
    }

    @Test
    fun apiViewShowsDriversAsJson() {
        serveDrivers()
        launch("Budi")
        compose.onNodeWithText("Lihat Data API").performClick()
        // The indented JSON puts each property on its own line, so this key-value text is matched
        // as one substring.
        waitForText("\"nama_sopir\": \"Siti Rahmawati\"")
        compose.onNodeWithText("\"nama_sopir\": \"Budi Santoso\"", substring = true).assertExists()
    }
}
