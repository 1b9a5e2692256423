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
     * An unknown key (nothing put yet, e.g. after a restart) or a collected list returns null.
     */
    public List<MediaItem> get(String key){
        WeakReference<List<MediaItem>> reference = cache.get(key);
        return reference == null ? null : reference.get();
    }

    public void put(String key,List<MediaItem> value){
        cache.put(key,new WeakReference<List<MediaItem>>(value));
    }
}
