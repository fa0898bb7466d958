/*
 * Takes one camera preview picture, decodes a QR code from it with ZXing and then finishes. It
 * returns the text under the "qr_result" extra with RESULT_OK, or RESULT_CANCELED when no picture
 * came back or nothing decoded.
 */
package com.example.utaeyalo.ui.screens

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class QRScannerActivity : ComponentActivity() {
    /**
     * The launcher is registered as a field because registration must happen before the activity
     * starts.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        val text = bitmap?.let { decodeQr(it) }
        if (text != null) {
            setResult(RESULT_OK, Intent().putExtra("qr_result", text))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity is still waiting for the camera's picture.
        if (savedInstanceState == null) takePicture.launch(null)
    }

    private fun decodeQr(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        // Pixels are copied row by row with the width as stride, so a 200 by 200 picture fills all
        // 40,000 entries.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            QRCodeReader().decode(image).text
        } catch (e: ReaderException) {
            null
        }
    }
}
