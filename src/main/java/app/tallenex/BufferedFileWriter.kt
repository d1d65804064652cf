/*
 * Collects written bytes in a file behind a 1 MiB buffer, truncating the file on creation.
 * readBytes then flushes, returns the whole content and deletes the file.
 */
package app.tallenex

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class BufferedFileWriter(
    private val outputFile: File,
) {
    private val bufferSize = 1024 * 1024
    private val output = BufferedOutputStream(FileOutputStream(outputFile, false), bufferSize)
    fun close() {
        runCatching { output.close() }
    }

    fun readBytes(): ByteArray =
        runCatching {
            output.flush()
            val byteArray = FileInputStream(outputFile).use { it.readBytes() }
            outputFile.delete()
            byteArray
        }.getOrDefault(ByteArray(0))

    @Synchronized
    fun write(
        data: ByteArray,
        offset: Int,
        length: Int,
    ) {
        // Write failures are swallowed, and only a flush is attempted afterwards.
        runCatching { output.write(data, offset, length) }.onFailure {
            runCatching {
                output.flush()
            }
        }
    }
}
