/*
 * Packs the app's database and its notes folder into one zip archive, and unpacks such an archive
 * back into the app data folder. Entry names are made by cutting a fixed-length prefix off each
 * file path, so the database sits at the archive root and data-folder files keep their folder name
 * as the first segment. Extraction resolves each name against the target folder, which gives the
 * same layout back. It first clears the contents of the target's notes folder, so restored notes
 * replace existing ones rather than merging with them.
 */
package com.meldaro.diaries.backup.archive

import android.content.Context
import com.meldaro.diaries.backup.cloud.CloudPaths
import com.meldaro.diaries.db.support.HelperFactory
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object BackupArchiver {

    /**
     * Deletes every child depth first but leaves the given folder itself in place; listFiles
     * returns null for a path that is not a readable folder, and the !! then throws.
     */
    private fun deleteRecursively(file: File) {
        val childFiles = file.listFiles()

        childFiles!!.forEach { child ->
            if (child.isDirectory) deleteRecursively(child)
            child.delete()
        }
    }

    // Entry name is the file path with the first startIndex characters cut off
    private fun addFileToZip(file: File, startIndex: Int, archiveWriter: ZipOutputStream) {

        val filePath = file.path
        // Example: with startIndex 7, the path /d/app/notes/a.txt gives the entry notes/a.txt;
        // callers pass the parent path length plus one so the separator is cut off too.
        val fileName = filePath.substring(startIndex)

        val inputStream = BufferedInputStream(FileInputStream(filePath), DEFAULT_BUFFER_SIZE)
        val archiveFile = ZipEntry(fileName)

        // Copies the file's modification time into the entry so it survives the round trip.
        archiveFile.time = file.lastModified()

        archiveWriter.putNextEntry(archiveFile)
        inputStream.copyTo(archiveWriter, DEFAULT_BUFFER_SIZE)
        archiveWriter.closeEntry()
        inputStream.close()
    }

    /**
     * Walks the tree depth first, and folders get no entries of their own, so an empty subfolder
     * is not stored; every file shares the caller's startIndex, which keeps names relative to one
     * base.
     */
    private fun addDirectoryToZip(archiveWriter: ZipOutputStream, directory: File, startIndex: Int) {

        val folderFiles = directory.listFiles()

        folderFiles!!.forEach { file ->
            if (file.isDirectory) {
                addDirectoryToZip(archiveWriter, file, startIndex)

            } else {
                addFileToZip(file, startIndex, archiveWriter)
            }
        }
    }

    /**
     * Writes every entry under path and overwrites files of the same name; the zip stream is
     * closed even when an entry is rejected or a write fails, and files written before that point
     * stay.
     */
    fun extractZip(zipPath: String, path: File) {
        val notes = File(path, "notes")
        if (notes.exists()) deleteRecursively(notes)

        val zFile = File(zipPath)
        val targetPath = path.canonicalPath

        ZipInputStream(BufferedInputStream(FileInputStream(zFile))).use {

            var zEntry: ZipEntry? = it.nextEntry

            while (zEntry != null) {

                val outputFile = File(path, zEntry.name)

                // Reject entries that would be written outside of the target folder
                val outputPath = outputFile.canonicalPath
                // Comparing against targetPath plus a separator stops a sibling such as /d/app2
                // from passing as inside /d/app.
                if (outputPath != targetPath && !outputPath.startsWith(targetPath + File.separator))
                    throw SecurityException("Zip entry is outside of the target folder: ${zEntry.name}")

                val dir = if (zEntry.isDirectory) outputFile else outputFile.parentFile

                // Parent folders are created on demand, so archives without directory entries
                // still extract.
                if (!dir.isDirectory && !dir.mkdirs())
                    throw FileNotFoundException("Failed to ensure directory: ${dir.absolutePath}")

                if (zEntry.isDirectory) {
                    zEntry = it.nextEntry
                    continue
                }

                FileOutputStream(outputFile).use { fos ->
                    it.copyTo(fos)
                }

                zEntry = it.nextEntry
            }
        }
    }

    fun createBackupZip(context: Context, dataDirPath: String, backupPath: String): Boolean {

        try {
            val dataDir = File(dataDirPath)
            val databaseFile = File(CloudPaths.getDefaultDatabasePath(context))

            val backup = File(backupPath)
            // mkdirs creates backupPath and all its parents as folders, and delete then removes
            // only the last one, so the parent folders exist when the empty file is created.
            backup.mkdirs()
            backup.delete()
            backup.createNewFile()

            ZipOutputStream(BufferedOutputStream(FileOutputStream(backupPath))).use { zipOutputStream ->

                zipOutputStream.setMethod(ZipOutputStream.DEFLATED)
                // Entries are in deflate format at level zero, which stores the bytes without
                // shrinking them.
                zipOutputStream.setLevel(Deflater.NO_COMPRESSION)

                HelperFactory.getHelper().checkpoint()
                // Cutting the parent folder path plus its separator leaves just the database file
                // name, so it sits at the archive root.
                addFileToZip(databaseFile, databaseFile.parent!!.length + 1, zipOutputStream)

                // A missing or empty data folder is skipped, and the archive then holds only the
                // database.
                if (dataDir.exists() && dataDir.listFiles()!!.isNotEmpty()) {
                    addDirectoryToZip(zipOutputStream, dataDir, dataDir.parent!!.length + 1)
                }
            }

            return true

        } catch (e: Exception) {
            e.printStackTrace()

            return false
        }
    }
}
