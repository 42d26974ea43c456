/*
 * Abstract factory whose subclasses map an album name to a storage directory.
 */
package com.valbevan.all.about;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
