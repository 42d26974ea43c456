package com.valbevan.all.about;

import android.os.Environment;

import java.io.File;

/**
 * Puts the album folder under the public pictures folder.
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Only builds the path under the shared Pictures folder; nothing is created on disk.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
