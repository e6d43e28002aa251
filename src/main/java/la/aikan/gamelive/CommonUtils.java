/*
 * Static helpers for the recorder. They turn stored video settings into encoder bitrate, frame
 * rate and output size, and they also cover small file, display, hashing and device checks. The
 * setting-based methods read Settings on every call, so a changed setting applies on the next
 * call. deleteTmpFiles and needsFloatBarPermission keep one-shot state (a static flag and a stored
 * setting), so their work happens once until that state is reset.
 */
package la.aikan.gamelive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.gaoiqing.ficwg.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonUtils {
    /**
     * Candidate output sizes as {width, height}, ordered from largest to smallest. pickResolution
     * depends on this order and on there being exactly four entries.
     */
    public static final int[][] RESOLUTIONS = new int[][]{new int[]{1080, 1920}, new int[]{720, 1280}, new int[]{480, 800}, new int[]{320, 480}};

    /**
     * Returns 3145728 (3 × 1048576) unless custom video settings are on. In that case code 257
     * gives 6291456 (double) and 259 gives 1048576, while 258 or any other code keeps the middle
     * value.
     */
    public static int getBitrate() {
        int bitrate = 3145728;
        if (!Settings.isVideoTypeDefault()) {
            switch (Settings.getVideoBitrate()) {
                case 257:
                    bitrate = 6291456;
                    break;
                case 259:
                    bitrate = 1048576;
                    break;
            }
        }
        return bitrate;
    }

    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, density 2.0 and
        // 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21 px.
        return (int) ((context.getResources().getDisplayMetrics().density * dpValue) + 0.5f);
    }

    public static Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four, halving memory for thumbnails
            // that need no alpha. The result is null if the file cannot be opened.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            FileInputStream in = new FileInputStream(f.getPath());
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the text after the last dot. The input comes back unchanged when it has no dot or
     * ends in one. For example, "clip.mp4.tmp" gives "tmp" and "notes." stays "notes."; null and
     * empty input are returned as they are.
     */
    public static String getFileExtension(String filePath) {
        String ext = filePath;
        if (ext != null && ext.length() > 0) {
            int i = ext.lastIndexOf('.');
            if (i > -1 && i < ext.length() - 1) {
                ext = ext.substring(i + 1);
            }
        }
        return ext;
    }

    /**
     * Clears the notify flag as soon as it reads it as set, even when the brand does not match. So
     * at most one call returns true until the flag is set again. True means Build.BRAND equals an
     * entry of the configured brand array exactly.
     */
    public static boolean needsFloatBarPermission(Context context) {
        if (Settings.isNotifyFloatBar()) {
            Settings.setNotifyFloatBar(false);
            Resources resource = context.getResources();
            List<String> brands = new ArrayList<>(Arrays.asList(resource.getStringArray(R.array.notifyfloatbarbrand)));
            for (String brand : brands) {
                if (Build.BRAND.equals(brand)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the first, and so largest, entry that fits within w×h, then steps down by the video
     * size setting: 257 keeps that entry, 258 takes the next smaller, 259 takes the one two steps
     * smaller. For example, 1080×1920 with 258 gives 720×1280, and with 259 gives 480×800.
     */
    public static int[] pickResolution(int w, int h) {
        for (int i = 0; i < 4; i++) {
            if (w >= RESOLUTIONS[i][0] && h >= RESOLUTIONS[i][1]) {
                switch (Settings.getVideoSize()) {
                    case 257:
                        return RESOLUTIONS[i];
                    case 258:
                        if (i + 1 < 4) {
                            return RESOLUTIONS[i + 1];
                        }
                        break;
                    case 259:
                        break;
                    // Any other setting code skips every candidate, so the method ends with the
                    // smallest size.
                    default:
                        continue;
                }
                // Reached for 259, and for 258 when no next entry exists. If i+2 is also past the
                // end, the loop goes on to the next smaller fitting entry. For example, 320×480
                // with 258 finds nothing and falls through to the final return.
                if (i + 2 < 4) {
                    return RESOLUTIONS[i + 2];
                }
            }
        }
        // Also returned when w or h is below 320×480, since no entry fits then.
        return RESOLUTIONS[3];
    }

    /**
     * Same pattern as getBitrate: 30 unless custom settings are on, in which case 257 gives 60 and
     * 259 gives 15.
     */
    public static int getFrameRate() {
        int fps = 30;
        if (!Settings.isVideoTypeDefault()) {
            switch (Settings.getVideoFps()) {
                case 257:
                    fps = 60;
                    break;
                case 259:
                    fps = 15;
                    break;
            }
        }
        return fps;
    }

    /**
     * Process-wide flag. deleteTmpFiles scans only on its first call, and the flag is set even if
     * the directory did not exist then.
     */
    private static boolean tempCleaned = false;

    public static void deleteTmpFiles(String path) {
        if (!tempCleaned) {
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                File[] fileList = dir.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    // Because getFileExtension returns a dotless name unchanged, a file named just
                    // "tmp" also matches and is deleted.
                    if (getFileExtension(fileList[i].getName()).equals("tmp")) {
                        fileList[i].delete();
                    }
                }
            }
            tempCleaned = true;
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes. It logs and returns
     * null if the algorithm or encoding is unavailable.
     */
    public static String md5(String inputString) {
        byte[] md5;
        StringBuilder hexval;
        String str = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md5 = md.digest(inputString.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException ex) {
            Logger.error("ConstantUtils", ex.toString());
            return str;
        } catch (UnsupportedEncodingException ex2) {
            Logger.error("ConstantUtils", ex2.toString());
            return str;
        }
        hexval = new StringBuilder(md5.length * 2);
        for (byte b : md5) {
            // Masking with 255 turns a negative byte into 0 to 255. Integer.toHexString drops
            // leading zeros, so a value below 16 needs a "0" first; for example, 0x0a would
            // otherwise give "a" instead of "0a".
            if ((b & 255) < 16) {
                hexval.append("0");
            }
            hexval.append(Integer.toHexString(b & 255));
        }
        str = hexval.toString();
        return str;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isRooted() {
        // Reports root only when an su file exists in one of the two system paths and its listing
        // shows it as runnable. Existence alone does not count.
        return (new File("/system/bin/su").exists() && checkSuBinary("/system/bin/su")) || (new File("/system/xbin/su").exists() && checkSuBinary("/system/xbin/su"));
    }

    // Looks at the permission column of "ls -l" for a setuid or executable flag
    private static boolean checkSuBinary(String path) {
        boolean exist = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            Logger.debug("ConstantUtils", line);
            // In a listing such as "-rwsr-xr-x", index 3 is the owner execute slot, where 's'
            // means setuid with execute and 'x' plain execute. The length check covers empty or
            // short output.
            if (line != null && line.length() >= 4 && (line.charAt(3) == 's' || line.charAt(3) == 'x')) {
                exist = true;
            }
            if (process != null) {
                process.destroy();
            }
        } catch (IOException ex) {
            Logger.error("ConstantUtils", ex.toString());
            if (process != null) {
                process.destroy();
            }
        } catch (Throwable th) {
            if (process != null) {
                process.destroy();
            }
            throw th;
        }
        return exist;
    }
}
