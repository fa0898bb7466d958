/*
 * Fetches a JSON array of driver locations over HTTP and returns it to coroutine callers as a list
 * of SopirLocation. The suspend function wraps OkHttp's asynchronous enqueue in a cancellable
 * coroutine, and each callback path resumes it once, with either the parsed items or an empty
 * list.
 */
package com.example.utaeyalo.data

import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

object LocationRepository {
    // Any network or parsing failure yields an empty list instead of an error.
    suspend fun fetchAllLocations(): List<SopirLocation> = suspendCancellableCoroutine { cont ->
        val client = OkHttpClient()
        // The base URL comes from the "utaeya.api" system property when it is set, otherwise from
        // the built-in default, and "/alllocations" is appended to it.
        val request = Request.Builder().url(System.getProperty("utaeya.api", "https://dishub.gorontaloprov.go.id/utaeya/api") + "/alllocations").build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                cont.resume(emptyList())
            }

            override fun onResponse(call: Call, response: Response) {
                // Reading the body consumes it; a missing body goes to the else branch.
                val jsonStr = response.body?.string()
                if (jsonStr != null) {
                    // The whole raw payload is logged at debug level before parsing.
                    Log.d("LocationRepository", "JSON response: $jsonStr")
                    try {
                        val moshi = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                        // Erasure drops the element type of List, so Moshi needs this runtime type
                        // token.
                        val listType = Types.newParameterizedType(List::class.java, SopirLocation::class.java)
                        val adapter = moshi.adapter<List<SopirLocation>>(listType)
                        val list = adapter.fromJson(jsonStr)
                        // fromJson returns null when the payload is the JSON literal null.
                        cont.resume(list ?: emptyList())
                    } catch (e: Exception) {
                        cont.resume(emptyList())
                    }
                } else {
                    cont.resume(emptyList())
                }
            }
        })
    }
}
