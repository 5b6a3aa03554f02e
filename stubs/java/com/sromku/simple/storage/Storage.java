/*
 * Stand-in for the SimpleStorage library (com.sromku.simple.storage), which no registry serves:
 * folders and files under one root, with only the members that the app calls.
 */
package com.sromku.simple.storage;

import com.sromku.simple.storage.helpers.OrderType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Storage {

    private final File root;

    Storage(File root) {
        this.root = root;
    }

    public File getFile(String directoryName) {
        return new File(root, directoryName);
    }

    /**
     * The folder is made here, so a caller can write the file at once.
     */
    public File getFile(String directoryName, String fileName) {
        File directory = getFile(directoryName);
        directory.mkdirs();
        return new File(directory, fileName);
    }

    /**
     * The order type is ignored in this stub and the list is always sorted by file name, unlike
     * SimpleStorage, where the OrderType passed picks the sort.
     */
    public List<File> getFiles(String directoryName, OrderType orderType) {
        File[] files = getFile(directoryName).listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return list;
    }

    public boolean isFileExist(String directoryName, String fileName) {
        return new File(getFile(directoryName), fileName).exists();
    }

    public boolean deleteFile(String directoryName, String fileName) {
        return new File(getFile(directoryName), fileName).delete();
    }

    public boolean createDirectory(String directoryName) {
        return getFile(directoryName).mkdirs();
    }

    public boolean deleteDirectory(String directoryName) {
        return delete(getFile(directoryName));
    }

    public boolean move(File file, String directoryName, String fileName) {
        try {
            Files.move(file.toPath(), getFile(directoryName, fileName).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
