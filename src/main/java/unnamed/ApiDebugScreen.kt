/*
 * Fetches every driver location once and shows it as indented JSON in a scrollable monospace Text,
 * which stays empty until the fetch returns.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.example.utaeyalo.data.LocationRepository
import com.example.utaeyalo.data.SopirLocation
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

@Composable
fun ApiDebugScreen() {
    var json by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // The reflective Kotlin adapter takes JSON keys from SopirLocation's property names, so
        // keys appear as, for example, nama_sopir.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // The element type is built explicitly because List<SopirLocation> is erased at runtime
        // and Moshi needs it to pick the element adapter.
        val listType = Types.newParameterizedType(List::class.java, SopirLocation::class.java)
        json = moshi.adapter<List<SopirLocation>>(listType).indent("  ").toJson(LocationRepository.fetchAllLocations())
    }
    Text(
        json,
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        fontFamily = FontFamily.Monospace
    )
}
