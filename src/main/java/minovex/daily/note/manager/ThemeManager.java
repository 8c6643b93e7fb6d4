/*
 * Keeps downloaded skins on disk and hands them out as SkinEntity objects. unZipFileSecurity
 * unpacks a zip into a temporary folder and keeps only the config JSON and the three known images.
 * It checks that the result parses, swaps it in for the skin's folder, and records the folder in a
 * JSON map stored in the preferences. getSkinEntity looks in an in-memory cache first, then in
 * that map, then builds the entity from the folder's files. Every public method is synchronized on
 * the singleton, so map updates, the cache and the folder swap never interleave.
 */
package minovex.daily.note.manager;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.library.base.GsonUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import minovex.common.appbase.BaseApp;
import minovex.common.storage.Preferences;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store of the downloaded papers. Each paper's zip is unpacked into its own folder under
 * files/skins/&lt;id&gt;; the zip holds the images img1, bigImg and thumbnailImag (any image
 * extension, found by base name at any depth) and one .json file with SkinConfigEntity's keys.
 * The skin map (id to folder, in download order) is kept in the preferences.
 */
public class ThemeManager {

    /**
     * Preference key whose value is a JSON object mapping each skin id to the absolute path of its
     * folder.
     */
    private static final String KEY_SKIN_MAP = "key_theme_skin_map";
    private static final String SKIN_DIR = "skins";
    private static final String CONFIG_FILE = "config.json";
    /**
     * Base names, without extension, of the images a skin may carry; readSkinEntity relies on this
     * order to fill img1, bigImg and thumbnailImag.
     */
    private static final String[] IMAGE_NAMES = {"img1", "bigImg", "thumbnailImag"};

    private static ThemeManager instance;

    /**
     * Entities already built, by skin id; an entry is dropped whenever its skin is replaced or
     * deleted, so the next read sees the new files.
     */
    private final Map<String, SkinEntity> cache = new HashMap<>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private ThemeManager() {
    }

    private Context getContext() {
        return BaseApp.mContext;
    }

    /**
     * Root of all skin folders, inside the app's private files directory; the mkdirs call in
     * unZipFileSecurity creates it on first use.
     */
    private File getSkinRoot() {
        return new File(getContext().getFilesDir(), SKIN_DIR);
    }

    /**
     * Skin id to the folder holding its unpacked files, in the order they were added.
     */
    public synchronized Map<String, String> getSkinMap() {
        // Rebuilt from the preference string on every call, so changes to the returned map only
        // last once saveSkinMap writes them back.
        Map<String, String> map = new LinkedHashMap<>();
        String json = Preferences.getString(KEY_SKIN_MAP, null);
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            // A corrupt string yields the entries read before the failure, or an empty map.
            e.printStackTrace();
        }
        return map;
    }

    private void saveSkinMap(Map<String, String> map) {
        Preferences.setString(KEY_SKIN_MAP, new JSONObject(map).toString());
    }

    /**
     * The stored paper with this id, or null when it is not downloaded (or its folder is gone).
     */
    public synchronized SkinEntity getSkinEntity(String skinId) {
        if (TextUtils.isEmpty(skinId)) {
            return null;
        }
        SkinEntity entity = cache.get(skinId);
        if (entity != null) {
            return entity;
        }
        String path = getSkinMap().get(skinId);
        if (path == null) {
            return null;
        }
        entity = readSkinEntity(skinId, new File(path));
        if (entity != null) {
            // Only successful reads are cached, so a missing or broken skin is read again on every
            // call.
            cache.put(skinId, entity);
        }
        return entity;
    }

    private SkinEntity readSkinEntity(String skinId, File dir) {
        // The config is always stored under this fixed name, whatever the JSON entry was called in
        // the zip.
        File configFile = new File(dir, CONFIG_FILE);
        if (!configFile.isFile()) {
            return null;
        }
        SkinConfigEntity config;
        try {
            config = GsonUtil.fromJson(readText(configFile), SkinConfigEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (config == null) {
            return null;
        }
        SkinEntity entity = new SkinEntity();
        entity.setId(skinId);
        entity.setConfig(config);
        // Any of the three images may be absent, which leaves that path null.
        entity.setImg1(findImage(dir, IMAGE_NAMES[0]));
        entity.setBigImg(findImage(dir, IMAGE_NAMES[1]));
        entity.setThumbnailImag(findImage(dir, IMAGE_NAMES[2]));
        entity.setFree(config.getNote_skin_free());
        return entity;
    }

    private String findImage(File dir, String name) {
        // Only the folder's direct children are scanned, which is enough because unpacking
        // flattens every entry to its bare file name. The first child whose base name matches is
        // returned, e.g. "bigImg.webp" for "bigImg".
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (name.equals(baseName(file.getName()))) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Unpacks the downloaded zip of a paper and stores it under skinId, replacing an older copy.
     * Entries are read by file name only, so no entry can be written outside the paper's folder.
     * Fails (and keeps the old copy) when the zip has no config JSON or cannot be read.
     */
    public synchronized boolean unZipFileSecurity(String skinId, String zipPath) {
        if (TextUtils.isEmpty(skinId) || TextUtils.isEmpty(zipPath) || !new File(zipPath).isFile()) {
            return false;
        }
        File root = getSkinRoot();
        File dir = new File(root, safeName(skinId));
        // Files are unpacked next to the final folder and moved in only after they pass the checks
        // below, so a bad zip never writes into the current copy's folder.
        File tmp = new File(root, safeName(skinId) + ".tmp");
        // Clears leftovers of an earlier unpack that stopped midway.
        deleteFile(tmp);
        if (!tmp.mkdirs()) {
            return false;
        }
        boolean hasConfig = false;
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Backslashes are turned into slashes so both separator styles are stripped:
                // "a\b/img1.png" becomes "a/b/img1.png" and then "img1.png".
                String name = entry.getName().replace('\\', '/');
                name = name.substring(name.lastIndexOf('/') + 1);
                // Skips hidden names such as ".DS_Store", and the empty name left when a path ends
                // in a slash.
                if (name.isEmpty() || name.startsWith(".")) {
                    continue;
                }
                String target = null;
                if (name.toLowerCase(Locale.US).endsWith(".json")) {
                    // Only the first JSON entry counts; a later one would overwrite config.json.
                    if (hasConfig) {
                        continue;
                    }
                    target = CONFIG_FILE;
                    hasConfig = true;
                } else {
                    String base = baseName(name);
                    for (String imageName : IMAGE_NAMES) {
                        if (imageName.equals(base)) {
                            // Images keep their own extension, e.g. "thumbnailImag.jpg" is stored
                            // under that name; any file that is not a known image is left out.
                            target = name;
                            break;
                        }
                    }
                }
                if (target == null) {
                    continue;
                }
                OutputStream out = new FileOutputStream(new File(tmp, target));
                try {
                    // Reading from the ZipInputStream stops at the end of the current entry, so
                    // each copy writes exactly one file.
                    copy(zip, out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            deleteFile(tmp);
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Parsing the unpacked config shows the skin can be read before the old copy is replaced.
        if (!hasConfig || readSkinEntity(skinId, tmp) == null) {
            deleteFile(tmp);
            return false;
        }
        // The old folder is removed just before the rename, because the rename needs the target
        // path to be free.
        deleteFile(dir);
        if (!tmp.renameTo(dir)) {
            deleteFile(tmp);
            return false;
        }
        cache.remove(skinId);
        Map<String, String> map = getSkinMap();
        // Removing before putting moves the id to the end of the LinkedHashMap, so a re-downloaded
        // skin counts as the newest.
        map.remove(skinId);
        map.put(skinId, dir.getAbsolutePath());
        saveSkinMap(map);
        return true;
    }

    /**
     * Removes the paper from the store and deletes its files.
     */
    public synchronized void deleteSkinEntity(String skinId) {
        if (TextUtils.isEmpty(skinId)) {
            return;
        }
        cache.remove(skinId);
        Map<String, String> map = getSkinMap();
        // The map is saved even when the id was not in it; files are deleted only when a path was
        // recorded.
        String path = map.remove(skinId);
        saveSkinMap(map);
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /**
     * Cuts at the last dot, so "a.b.png" gives "a.b"; a dot in first place is not treated as an
     * extension, so ".png" stays ".png".
     */
    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Any character other than a letter, digit, dot, underscore or hyphen becomes '_', and a
     * leading dot gets '_' in front: "summer/01" gives "summer_01" and "../x" gives "_.._x".
     */
    private static String safeName(String skinId) {
        String name = skinId.replaceAll("[^A-Za-z0-9._-]", "_");
        return name.startsWith(".") ? "_" + name : name;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads until the stream reports -1; neither stream is closed here, since the callers own
        // them.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void deleteFile(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; failures
        // are ignored, and a missing file is a no-op.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
