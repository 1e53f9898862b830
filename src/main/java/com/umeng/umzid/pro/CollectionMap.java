/*
 * A Map built on SimpleMap's packed array. entrySet, keySet and values come from one
 * MapCollections instance, created on first use and bound to this map by callbacks. Those
 * callbacks read mSize and mArray directly and send changes back through SimpleMap's put,
 * setValueAt, removeAt and clear. The bulk containsAll, removeAll and retainAll calls go to
 * MapCollections' static helpers, which take this map as their target.
 */
package com.umeng.umzid.pro;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class CollectionMap<K, V> extends SimpleMap<K, V> implements Map<K, V> {
    /**
     * Null until the first view is requested; getCollection then creates it and reuses it for
     * every later entrySet, keySet or values call.
     */
    MapCollections<K, V> mCollections;

    public CollectionMap() {
    }

    public CollectionMap(int capacity) {
        super(capacity);
    }

    public CollectionMap(SimpleMap simpleMap) {
        super(simpleMap);
    }

    private MapCollections<K, V> getCollection() {
        if (mCollections == null) {
            mCollections = new MapCollections<K, V>() {
                @Override
                protected int colSize() {
                    // The live mSize is returned, so a view sees puts and removes made after it
                    // was obtained.
                    return mSize;
                }

                @Override
                protected Object colGetEntry(int index, int offset) {
                    // Each entry takes two adjacent slots of mArray starting at index*2, and
                    // offset picks the slot; for index 3 and offset 1 this reads mArray[7].
                    return mArray[(index << 1) + offset];
                }

                @Override
                protected int colIndexOfKey(Object key) {
                    return indexOfKey(key);
                }

                @Override
                protected int colIndexOfValue(Object value) {
                    return indexOfValue(value);
                }

                @Override
                protected Map<K, V> colGetMap() {
                    return CollectionMap.this;
                }

                @Override
                protected void colPut(K key, V value) {
                    put(key, value);
                }

                @Override
                protected V colSetValue(int index, V value) {
                    // index here is an entry index, not an array slot; SimpleMap's setValueAt does
                    // the slot arithmetic.
                    return setValueAt(index, value);
                }

                @Override
                protected void colRemoveAt(int index) {
                    removeAt(index);
                }

                @Override
                protected void colClear() {
                    clear();
                }
            };
        }
        return mCollections;
    }

    public boolean containsAll(Collection<?> collection) {
        return MapCollections.containsAllHelper(this, collection);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Capacity is sized once for mSize plus every incoming entry, the count needed if no
        // incoming key already exists; duplicate keys simply leave spare room.
        ensureCapacity(mSize + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public boolean removeAll(Collection<?> collection) {
        return MapCollections.removeAllHelper(this, collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return MapCollections.retainAllHelper(this, collection);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return getCollection().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollection().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollection().getValues();
    }
}
