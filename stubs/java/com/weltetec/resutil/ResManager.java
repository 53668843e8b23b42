// Stand-in for the maker's resource library (com.weltetec.resutil): the registry of downloadable resources and where their files are; it downloads nothing.
package com.weltetec.resutil;

import android.util.LongSparseArray;

import java.io.File;
import java.util.List;

import prilaren.com.pack.config.FileManager;

/**
 * Files live in the app's resource folder under "res/".
 */
public class ResManager {

    private static final ResManager instance = new ResManager();

    private final LongSparseArray<ResInfo> resInfos = new LongSparseArray<>();

    public static ResManager getInstance() {
        return instance;
    }

    public synchronized void addResInfos(List<ResInfo> infos) {
        for (ResInfo info : infos) {
            resInfos.put(info.id, info);
        }
    }

    /**
     * @return the registered resource, or null
     */
    public synchronized ResInfo getResInfo(long id) {
        return resInfos.get(id);
    }

    /**
     * @return where the resource's file is kept, or null for an unknown resource or one with no file
     */
    public String getResPath(long id) {
        ResInfo info = getResInfo(id);
        return info == null || info.file == null ? null : FileManager.getInstance().getResourceDir() + "res/" + info.file;
    }

    /**
     * True when the resource's file and those of every resource it refers to are there.
     */
    public boolean isDownloaded(long id) {
        ResInfo info = getResInfo(id);
        if (info == null || (info.file != null && !new File(getResPath(id)).exists())) {
            return false;
        }
        for (Long ref : info.refRes.values()) {
            if (!isDownloaded(ref)) {
                return false;
            }
        }
        return true;
    }
}
