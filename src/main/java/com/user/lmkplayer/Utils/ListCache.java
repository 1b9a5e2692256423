package com.user.lmkplayer.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListCache {

    private static ListCache instance;
    /**
     * Values are held weakly, so a list can be collected once no one else references it.
     */
    private Map<String,WeakReference<List<MediaItem>>> cache = new HashMap<>();

    public static synchronized ListCache getInstance(){
        if(instance==null)
            instance=new ListCache();
        return instance;
    }

    /**
     * The key must have been put before. An unknown key makes cache.get() return null, and the
     * .get() call then throws. A collected list returns null.
     */
    public List<MediaItem> get2(String key){
        return cache.get(key).get();
    }

    public void put(String key,List<MediaItem> value){
        cache.put(key,new WeakReference<List<MediaItem>>(value));
    }
}
