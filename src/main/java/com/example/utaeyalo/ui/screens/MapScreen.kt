/*
 * Fetches every driver location once when the screen enters composition and draws each one as an
 * osmdroid marker. The factory builds and centres the MapView a single time. The update block
 * reruns whenever drivers is reassigned and removes existing Marker overlays before adding new
 * ones, so markers never pile up across updates.
 */
package com.example.utaeyalo.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.example.utaeyalo.data.LocationRepository
import com.example.utaeyalo.data.SopirLocation
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@Composable
fun MapScreen() {
    var drivers by remember { mutableStateOf(emptyList<SopirLocation>()) }
    // An empty result, which the tests show for a bad body or an outage, leaves the map without
    // markers.
    LaunchedEffect(Unit) { drivers = LocationRepository.fetchAllLocations() }

    AndroidView(
        factory = { context ->
            Configuration.getInstance().userAgentValue = context.packageName
            MapView(context).apply {
                controller.setZoom(13.0)
                controller.setCenter(GeoPoint(0.5435, 123.0568)) // Gorontalo
            }
        },
        modifier = Modifier.fillMaxSize(),
        update = { map ->
            map.overlays.removeAll { it is Marker }
            drivers.forEach { driver ->
                map.overlays.add(Marker(map).apply {
                    position = GeoPoint(driver.latitude.toDouble(), driver.longitude.toDouble())
                    title = driver.nama_sopir
                    snippet = "${driver.bus} ${driver.waktu}"
                })
            }
            map.invalidate()
        }
    )
}
