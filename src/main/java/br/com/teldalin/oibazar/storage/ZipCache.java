/*
 * Extracts a downloaded zip into a fresh internal-storage directory and records that directory's
 * name in the default shared preferences under last_directory_name. getLastDirectoryName and
 * getPdfDirectoryPath read that name back. Until a name is saved, the default "zip_html_content"
 * is used.
 */
package br.com.teldalin.oibazar.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sromku.simple.storage.SimpleStorage;
import com.sromku.simple.storage.Storage;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipCache {

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String extractAndSaveFromFile(Context context, File tempZipFile) {
        ZipFile zipFile;
        String extractedFolderPath = null;
        try {
            zipFile = new ZipFile(tempZipFile);

            Storage storage = SimpleStorage.getInternalStorage(context);
            // Read before the new name is saved, so it still names the previous extraction to
            // delete; on a first run this is the default name.
            String lastDirectoryName = getLastDirectoryName(context);

            // Timestamped names give each extraction its own directory, so the previous one stays
            // intact while the new one is written.
            String directoryName = generateCurrentDirectoryName();
            storage.createDirectory(directoryName);

            extractedFolderPath = storage.getFile(directoryName).getPath();
            zipFile.extractAll(extractedFolderPath);

            // The name is saved only after extraction completes, so a ZipException leaves the old
            // name and its extraction in place and returns null.
            saveLastDirectoryName(context, directoryName);
            // The previous extraction is removed once the new one has replaced it.
            storage.deleteDirectory(lastDirectoryName);

        } catch (ZipException ex) {
            ex.printStackTrace();
            extractedFolderPath = null;
        }

        return extractedFolderPath;
    }

    public static String getPdfDirectoryPath(Context context) {
        Storage storage = SimpleStorage.getInternalStorage(context);

        String zipPath = storage.getFile(getLastDirectoryName(context)).getPath();
        // Adds the pdf subfolder with exactly one separator: "/x/zip_html_content123" becomes
        // "/x/zip_html_content123/pdf/", and a path already ending in '/' just gets "pdf/".
        return zipPath.charAt(zipPath.length() - 1) != '/' ? zipPath.concat("/pdf/") : zipPath.concat("pdf/");
    }

    public static String getLastDirectoryName(Context context) {
        return getSharedPreferences(context).getString("last_directory_name", "zip_html_content");
    }

    private static void saveLastDirectoryName(Context context, String directoryName) {
        getSharedPreferences(context).edit().putString("last_directory_name", directoryName).apply();
    }

    private static String generateCurrentDirectoryName() {
        return "zip_html_content" + System.currentTimeMillis();
    }
}
