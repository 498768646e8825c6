// Stand-in for the streaming SDK's registry of the recordings VodSite has found.
package com.gensee.vod;

import com.gensee.entity.VodObject;

import java.util.HashMap;
import java.util.Map;

public class VodMr {
    private static final VodMr ins = new VodMr();
    private final Map<String, VodObject> vods = new HashMap<String, VodObject>();

    public static VodMr getIns() {
        return ins;
    }

    public VodObject getVodObjById(String vodId) {
        synchronized (vods) {
            return vodId == null ? null : vods.get(vodId);
        }
    }

    void put(VodObject vod) {
        synchronized (vods) {
            vods.put(vod.getVodId(), vod);
        }
    }
}
