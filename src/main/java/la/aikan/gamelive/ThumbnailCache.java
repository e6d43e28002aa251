/*
 * Keeps video thumbnails in one in-memory map keyed by media path. It mirrors them as JPEG files
 * in a hidden .thumbnail folder under the recorder's output directory. A thumbnail file is named
 * after the media file's name plus ".jpg", so disk lookups need only that name, while map keys are
 * full paths. loadDiskCache fills the map from those files, and deleteCache removes only the disk
 * copy.
 */
package la.aikan.gamelive;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ThumbnailCache {
    private static String logTag = "VideoThumbNailCache";
    static ThumbnailCache instance = new ThumbnailCache();
    protected HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();

    public static ThumbnailCache getInstance() {
        return instance;
    }

    public static String getCacheDirectory() {
        // Appends directly to the output directory string, so that string must end with a
        // separator. The folder is created on each call when missing, so every path helper works
        // before anything has been saved.
        String path = LiveService.getOutputDir() + ".thumbnail/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getCachePath(String filePath) {
        // Expects a bare file name, not a path. For example, "clip.mp4" maps to the .thumbnail
        // folder entry "clip.mp4.jpg".
        return getCacheDirectory() + filePath + ".jpg";
    }

    public Bitmap getBitmap(String key) {
        if (!this.memoryCache.containsKey(key)) {
            return null;
        }
        return this.memoryCache.get(key);
    }

    /**
     * With encode true the bitmap is also written to disk, named after the file-name part of key;
     * the map still uses the full key.
     */
    public void putBitmap(String key, Bitmap value, boolean encode) {
        this.memoryCache.put(key, value);
        if (encode) {
            saveToDisk(key, value);
        }
    }

    public boolean saveToDisk(String mediaPath, Bitmap bitmap) {
        boolean result = false;
        FileOutputStream out = null;
        try {
            try {
                File mediaFile = new File(mediaPath);
                out = new FileOutputStream(getCachePath(mediaFile.getName()));
                // JPEG at quality 60 of 100 keeps thumbnail files small. The stream is closed on
                // both the success path and the IOException path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
                result = true;
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.error(logTag, e.toString());
                    }
                }
            } catch (IOException e2) {
                Logger.error(logTag, e2.toString());
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e3) {
                        Logger.error(logTag, e3.toString());
                    }
                }
            }
            return result;
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e4) {
                    Logger.error(logTag, e4.toString());
                }
            }
            throw th;
        }
    }

    /**
     * For each entry in the output directory, including the .thumbnail folder itself, this looks
     * for a thumbnail named after that entry. A match is cached under the entry's full path, with
     * encode false so the file is not rewritten.
     */
    public void loadDiskCache() {
        File dir = new File(LiveService.getOutputDir());
        if (dir.exists() && dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                Bitmap bitmap = loadBitmap(file.getName());
                if (bitmap != null) {
                    putBitmap(file.getPath(), bitmap, false);
                }
            }
        }
    }

    /**
     * Takes a media path, reduces it to its name and deletes the matching thumbnail file if there
     * is one. The in-memory copy stays in the map.
     */
    public void deleteCache(String fileName) {
        File mediaFile = new File(fileName);
        File cacheFile = getCacheFile(mediaFile.getName());
        if (cacheFile != null) {
            cacheFile.delete();
        }
    }

    public File getCacheFile(String fileName) {
        File file = new File(getCachePath(fileName));
        // Returns null both when nothing exists at the path and when the path is a directory.
        if (file.exists() && file.isFile()) {
            return file;
        }
        return null;
    }

    /**
     * Null when there is no thumbnail file or when decoding it fails.
     */
    public Bitmap loadBitmap(String fileName) {
        File cacheFile = getCacheFile(fileName);
        if (cacheFile != null) {
            return CommonUtils.decodeFile(cacheFile);
        }
        return null;
    }
}
