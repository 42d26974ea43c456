package com.valbevan.all.about;

import android.os.Environment;

import java.io.File;

/**
 * Puts the album folder under the external storage's DCIM folder, for systems older than Froyo.
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Only builds the path <external storage>/dcim/<albumName>; nothing is created on disk.
        return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
    }
}
