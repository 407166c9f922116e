package com.dorletec.template;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Document metadata by URI, dropping the least recently used entry beyond the initial capacity.
 */
public final class LruCache extends LinkedHashMap<String, FileSystemBridge.Metadata> {
    public final int maxSize;

    public LruCache(int maxSize, float loadFactor, boolean accessOrder) {
        super(maxSize, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, FileSystemBridge.Metadata> eldest) {
        return size() > maxSize;
    }
}
