/*
 * Stores and retrieves app files in one of two places: a private internal directory from
 * Context.getDir, or an app-specific directory on a non-emulated external volume. Every file
 * operation resolves its directory through getStorage and builds a File under it; the overloads
 * without a StorageType search both stores in a fixed order. The single shared instance comes from
 * getInstance, which stores the application context that every method relies on. Errors are
 * printed and turned into neutral results such as false, empty text, -1 or null instead of being
 * thrown. Path, file, URI, stream and existence lookups try external first, while text loading
 * tries internal first.
 */
package com.valnonex.travelstoryssdk.data.manager

import android.content.Context
import android.net.Uri
import android.net.Uri.fromFile
import android.os.Environment
import android.os.Environment.isExternalStorageEmulated
import android.os.StatFs
import androidx.core.content.ContextCompat
import com.valnonex.travelstoryssdk.data.model.Asset
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max

class FileManager {

    companion object {

        /**
         * Default folder name used by every Asset-based and filename-only overload below.
         */
        const val FOLDER_ASSETS = "assets"
        @Volatile
        private var instance: FileManager? = null

        /**
         * Double-checked locking: the unsynchronized read serves the common case, and the second
         * null check inside the lock stops two threads that race past the first check from each
         * building an instance.
         */
        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: buildFileManager(context).also { instance = it }
            }

        /**
         * Keeps only the application context, so the long-lived singleton holds no reference to an
         * Activity or other short-lived context passed by the caller.
         */
        private fun buildFileManager(c: Context) =
            FileManager().apply {
                context = c.applicationContext
            }

        enum class StorageType {
            INTERNAL, EXTERNAL
        }

        enum class StorageLocation {
            INTERNAL, EXTERNAL, BOTH, NONE
        }
    }


    /**
     * Writes bytes if given, otherwise the UTF-8 encoding of string; with both left at their
     * defaults it writes an empty file. FileOutputStream truncates an existing file, so a save
     * replaces earlier content rather than appending. Returns true on success and false on any
     * exception, after printing it.
     */
    fun save(
        storageType: StorageType,
        folder: String,
        filename: String,
        string: String = "",
        bytes: ByteArray? = null,
    ): Boolean {

        return try {
            val dir = getStorage(storageType, folder)

            val outFile = File(dir, filename)
            val outStream = FileOutputStream(outFile)

            outStream.use { it.write(bytes ?: string.toByteArray()) }

            outStream.close()

            true

        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
            false
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            false
        } catch (ex: IOException) {
            ex.printStackTrace()
            false
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }

    /**
     * Single point where a StorageType becomes a directory; the INTERNAL branch gives a non-null
     * File and the EXTERNAL branch may give null.
     */
    private fun getStorage(storageType: StorageType, folder: String) =
        when (storageType) {
            StorageType.INTERNAL -> getInternalStorage(folder)
            StorageType.EXTERNAL -> getExternalStorage(folder)
        }

    /**
     * Context.getDir creates the directory when it is missing, and Android names it with an "app_"
     * prefix, so the folder argument is not the literal directory name on disk.
     */
    private fun getInternalStorage(folder: String): File {
        return context.getDir(folder, Context.MODE_PRIVATE)
    }

    /**
     * Picks the first app-specific external directory that sits on a non-emulated volume, such as
     * a removable card, and skips emulated primary storage; when no entry qualifies, first throws
     * NoSuchElementException and the method returns null.
     */
    private fun getExternalStorage(folder: String): File? {
        return try {
            context.getExternalFilesDirs(folder).first { !isExternalStorageEmulated(it) }
        } catch (ex: NoSuchElementException) {
            null
        }
    }


    /**
     * Diagnostic dump of the candidate directories, printed in numbered sections to standard
     * output.
     */
    @Suppress("unused")
    private fun showDataAboutStorages(folder: String) {
        println("[STORAGE] -- 1 --"); printDataAboutStorage(context.getDir(folder, Context.MODE_PRIVATE))
        println("[STORAGE] -- 2 --"); printDataAboutStorage(context.getExternalFilesDir(folder))
        println("[STORAGE] -- 3 --"); printDataAboutStorage(context.filesDir)
        println("[STORAGE] -- 4 --"); context.getExternalFilesDirs(folder).forEach { printDataAboutStorage(it) }
        println("[STORAGE] -- 5 --"); context.getExternalFilesDirs(folder).forEach { printDataAboutStorage(it) }
        println("[STORAGE] -- DONE --")
    }

    @Suppress("unused")
    private fun printDataAboutStorage(dir: File?) {
        when {
            dir == null -> {
                println("[STORAGE] --------------------------------------------")
                println("[STORAGE] DIR is null")
                println("[STORAGE] --------------------------------------------")
            }
            else -> {
                println("[STORAGE] --------------------------------------------")
                try {
                    println("[STORAGE] DIR: ${dir.absoluteFile}")
                    println("[STORAGE] EMULATED: ${Environment.isExternalStorageEmulated(dir)}")
                    println("[STORAGE] REMOVABLE: ${Environment.isExternalStorageRemovable(dir)}")
                    println("[STORAGE] --------------------------------------------")
                } catch (ex: Exception) {
                    println("[STORAGE] EXCEPTION: ${ex.message}")
                }
            }
        }
    }

    fun load(filename: String): String {
        return load(FOLDER_ASSETS, filename)
    }

    /**
     * Tries internal first and falls back to external only when the result is the empty string,
     * which covers a missing file, a read error and an internal file that exists but is empty. For
     * example, an empty internal file and an external file containing "abc" gives "abc".
     */
    fun load(folder: String, filename: String): String {
        var text = load(StorageType.INTERNAL, folder, filename)
        if (text == "") text = load(StorageType.EXTERNAL, folder, filename)
        return text
    }

    /**
     * Returns the whole file as text, or "" on any failure, so callers cannot tell a missing file
     * from an empty one.
     */
    fun load(storageType: StorageType, folder: String, filename: String): String {
        var text = ""
        try {
            val dir = getStorage(storageType, folder)

            val inFile = File(dir, filename)
            text = inFile.bufferedReader().use { it.readText() }
        } catch (ex: FileNotFoundException) {
            println("file ${filename} not found")
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return text
    }

    /**
     * Reads the whole file into memory; on failure it returns an empty array, the same result an
     * empty file gives.
     */
    fun loadBytes(storageType: StorageType, folder: String, filename: String): ByteArray {
        var bytes = "".toByteArray()
        try {
            val dir = getStorage(storageType, folder)

            val inFile = File(dir, filename)
            bytes = inFile.inputStream().use { it.readBytes() }
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return bytes
    }


    fun getPathOrNull(asset: Asset): String? {
        return getPathOrNull(FOLDER_ASSETS, asset.filename)
    }

    /**
     * Unlike load, this search prefers the external copy and falls back to internal only when no
     * external file exists.
     */
    private fun getPathOrNull(folder: String, filename: String): String? {
        var text = getPathOrNull(StorageType.EXTERNAL, folder, filename)
        if (text == null) text = getPathOrNull(StorageType.INTERNAL, folder, filename)
        return text
    }

    /**
     * The absolute path is returned only when the file exists on disk; otherwise the result stays
     * null.
     */
    private fun getPathOrNull(storageType: StorageType, folder: String, filename: String): String? {
        var text: String? = null
        try {
            val dir = getStorage(storageType, folder)
            val inFile = File(dir, filename)
            if (inFile.exists()) text = inFile.absolutePath
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return text
    }


    /**
     * File.lastModified gives 0 for a missing file, so taking the maximum picks whichever store
     * holds a file; for example, internal missing (0) and external at 5000 gives 5000. A value of
     * -1 appears only when both lookups threw.
     */
    fun lastModifiedAny(folder: String, filename: String): Long {
        return max(
            lastModified(StorageType.INTERNAL, folder, filename),
            lastModified(StorageType.EXTERNAL, folder, filename)
        )
    }

    /**
     * Returns -1 only when an exception is caught; a file that does not exist yields 0 from
     * File.lastModified.
     */
    fun lastModified(storageType: StorageType, folder: String, filename: String): Long {
        var res = -1L
        try {
            val dir = getStorage(storageType, folder)
            val inFile = File(dir, filename)
            res = inFile.lastModified()
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return res
    }


    /**
     * File.length gives 0 for a missing file, so 0 does not prove the file exists; -1 means an
     * exception was caught.
     */
    fun getSize(storageType: StorageType, folder: String, filename: String): Long {
        var res = -1L
        try {
            val dir = getStorage(storageType, folder)
            val inFile = File(dir, filename)
            res = inFile.length()
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return res
    }


    fun getFileOrNull(asset: Asset): File? {
        return getFileOrNull(FOLDER_ASSETS, asset.filename)
    }

    fun getFileOrNull(storageType: StorageType, asset: Asset): File? {
        return getFileOrNull(storageType, FOLDER_ASSETS, asset.filename)
    }

    /**
     * External is preferred, and internal is tried only when the external lookup yields null.
     */
    private fun getFileOrNull(folder: String, filename: String): File? {
        var file = getFileOrNull(StorageType.EXTERNAL, folder, filename)
        if (file == null) file = getFileOrNull(StorageType.INTERNAL, folder, filename)
        return file
    }

    /**
     * Returns the File object whether or not it exists on disk; callers must check existence
     * themselves. The result is null only when an exception is caught.
     */
    private fun getFileOrNull(storageType: StorageType, folder: String, filename: String): File? {
        var file: File? = null
        try {
            val dir = getStorage(storageType, folder)
            file = File(dir, filename)
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return file
    }


    fun getUriOrNull(asset: Asset): Uri? {
        return getUriOrNull(FOLDER_ASSETS, asset.filename)
    }

    private fun getUriOrNull(folder: String, filename: String): Uri? {
        var uri = getUriOrNull(StorageType.EXTERNAL, folder, filename)
        if (uri == null) uri = getUriOrNull(StorageType.INTERNAL, folder, filename)
        return uri
    }

    private fun getUriOrNull(storageType: StorageType, folder: String, filename: String): Uri? {
        var uri: Uri? = null
        try {
            val dir = getStorage(storageType, folder)
            val inFile = File(dir, filename)
            if (inFile.exists()) uri = fromFile(inFile)
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return uri
    }

    /**
     * On success the caller receives an open stream and is responsible for closing it.
     */
    fun getFileInputStreamOrNull(filename: String): FileInputStream? {
        return getFileInputStreamOrNull(FOLDER_ASSETS, filename)
    }

    @Suppress("SameParameterValue")
    private fun getFileInputStreamOrNull(folder: String, filename: String): FileInputStream? {
        // The external stream wins; the internal store is opened only when external yields none.
        val inExternal = getFileInputStreamOrNull(StorageType.EXTERNAL, folder, filename)
        val inInternal = if (inExternal == null) getFileInputStreamOrNull(StorageType.INTERNAL, folder, filename) else null
        if (inExternal != null) return inExternal
        if (inInternal != null) return inInternal
        return null
    }

    /**
     * A missing file is reported with a short message instead of a stack trace, because a miss is
     * expected while both stores are being probed.
     */
    private fun getFileInputStreamOrNull(
        storageType: StorageType,
        folder: String,
        filename: String
    ): FileInputStream? {
        var inputStream: FileInputStream? = null
        try {
            val dir = getStorage(storageType, folder)
            inputStream = File(dir, filename).inputStream()
        } catch (ex: FileNotFoundException) {
            println("File $filename not found, returning null")
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return inputStream
    }


    /**
     * Returns the bare names in the directory, not full paths. Any failure, including a null or
     * unlistable directory, ends in the empty list.
     */
    fun list(storageType: StorageType, folder: String): List<String> {
        var fileNames = emptyList<String>()
        try {
            val dir = getStorage(storageType, folder)
            fileNames = if (dir != null) dir.absoluteFile.list().toList() else emptyList()
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return fileNames
    }


    /**
     * Removes the file from both stores without a StorageType, skipping external when no
     * qualifying volume exists. The boolean results of File.delete are ignored, so the caller gets
     * no signal about whether anything was removed.
     */
    fun delete(folder: String, filename: String) {
        try {
            val internalDir = getInternalStorage(folder)
            val externalDir = getExternalStorage(folder)

            val internalFile = File(internalDir, filename)
            internalFile.delete()
            if (externalDir != null) {
                val externalFile = File(externalDir, filename)
                externalFile.delete()
            }

        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Sizes are in bytes and are computed from the file system statistics of the chosen volume.
     */
    fun getFreeSpace(storageType: StorageType): Long {
        return when (storageType) {
            StorageType.INTERNAL -> getAvailableInternalMemorySize()
            StorageType.EXTERNAL -> getAvailableExternalMemorySize()
        }
    }

    private fun externalMemoryAvailable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
     * gives 4,096,000 bytes.
     */
    private fun getAvailableInternalMemorySize(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return availableBlocks * blockSize
    }

    fun getTotalInternalMemorySize(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        return totalBlocks * blockSize
    }

    /**
     * Index 0 of getExternalFilesDirs is the primary volume, so index 1 is the first secondary
     * volume. With a single entry, or a null second entry while that volume is unavailable, the
     * result is 0.
     */
    private fun getAvailableExternalMemorySize(): Long {
        val externalDirs = ContextCompat.getExternalFilesDirs(context, null)
        var size = 0L
        if (externalDirs.size > 1) {
            val path = externalDirs[1] ?: return size
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            size = availableBlocks * blockSize
        }
        return size
    }

    /**
     * Checks the same secondary volume as getAvailableExternalMemorySize and reports true only
     * when it has more than zero free bytes. A StatFs failure leaves the result false.
     */
    fun isExternalMemoryAvailable(): Boolean {
        val externalDirs = ContextCompat.getExternalFilesDirs(context, null)
        var available = false
        if (externalDirs.size > 1) {
            val path = externalDirs[1] ?: return false
            try {
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val availableBlocks = stat.availableBlocksLong
                val size = availableBlocks * blockSize
                available = size > 0L
            } catch (ex: Exception) {
            }
        }
        return available
    }

    /**
     * Measures the primary external storage directory, which is a different volume from the
     * secondary one used by getAvailableExternalMemorySize, and returns 0 unless that storage is
     * mounted.
     */
    fun getTotalExternalMemorySize(): Long {
        return if (externalMemoryAvailable()) {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            totalBlocks * blockSize
        } else {
            0L
        }
    }

    fun exists(filename: String): Boolean {
        return exists(FOLDER_ASSETS, filename)
    }

    /**
     * The || short-circuits, so the internal store is checked only when the file is absent from
     * external.
     */
    private fun exists(folder: String, filename: String): Boolean {
        return exists(StorageType.EXTERNAL, folder, filename) || exists(StorageType.INTERNAL, folder, filename)
    }

    private fun exists(storageType: StorageType, folder: String, filename: String): Boolean {
        var res = false
        try {
            val dir = getStorage(storageType, folder)
            val inFile = File(dir, filename)
            res = inFile.exists()
        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return res
    }

    /**
     * Set by buildFileManager; every storage method reads it, so an instance created with the bare
     * constructor throws UninitializedPropertyAccessException until this is assigned.
     */
    lateinit var context: Context
}
