/*
 * Corrects the rotation of an image loaded through Picasso and scales it to fit a target box.
 * transform downloads the image from imageUrl again, reads its EXIF orientation tag, rotates the
 * decoded bitmap to match, then resizes it while keeping its aspect ratio. Each intermediate
 * bitmap is recycled once a newer one replaces it, so only the returned bitmap stays usable.
 * Picasso tells cached results apart by key.
 */
package com.valnonex.travelstoryssdk.extensions

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import com.squareup.picasso.Transformation
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class ExifTransformation(
    private val imageUrl: String,
    private val targetWidth: Int,
    private val targetHeight: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // Performs a network request on whatever thread runs the transformation; if it fails, the
        // orientation is ORIENTATION_NORMAL and the image is only scaled.
        val orientation = getExifOrientation(imageUrl)
        Log.d("ExifTransformation", "Orientation: $orientation")
        val matrix = Matrix().apply {
            // Flipped or transposed orientations match no case and leave the matrix as identity.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(270f)
            }
        }
        val rotatedBitmap =
            Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)

        // createBitmap may hand back the source itself when nothing changes, so only a distinct
        // copy lets the source be recycled.
        if (rotatedBitmap != source) {
            source.recycle()
        }

        // Scale based on aspect ratio
        val aspectRatio = rotatedBitmap.width.toFloat() / rotatedBitmap.height.toFloat()
        // Landscape images fit targetWidth and all others fit targetHeight. For a 1080x1080
        // target, 4000x3000 has ratio 1.33 and becomes 1080x810, while 3000x4000 has ratio 0.75
        // and becomes 810x1080. A square image takes the else branch.
        val (newWidth, newHeight) = if (aspectRatio > 1) {
            targetWidth to (targetWidth / aspectRatio).toInt()
        } else {
            (targetHeight * aspectRatio).toInt() to targetHeight
        }

        val scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, newWidth, newHeight, true)

        if (scaledBitmap != rotatedBitmap) {
            rotatedBitmap.recycle()
        }

        return scaledBitmap
    }

    /**
     * imageUrl, targetWidth and targetHeight all enter the key.
     */
    override fun key(): String {
        return "exif-transformation-$imageUrl-${targetWidth}x$targetHeight"
    }

    /**
     * ExifInterface parses the orientation from the response stream, and the connection is closed
     * in finally whether parsing succeeds or fails.
     */
    fun getExifOrientation(imageUrl: String): Int {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(imageUrl).openConnection() as HttpURLConnection
            connection.connect()
            val inputStream: InputStream = connection.inputStream
            val exif = inputStream.use { ExifInterface(it) }
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: Exception) {
        } finally {
            connection?.disconnect()
        }
        return ExifInterface.ORIENTATION_NORMAL
    }
}
