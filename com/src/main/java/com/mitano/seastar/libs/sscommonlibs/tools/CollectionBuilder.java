/*
 * Static factories return new, empty collections with their type parameters inferred from the call
 * site. MapBuilder's put calls return the builder itself, so a map can be filled in one
 * expression.
 */
package com.mitano.seastar.libs.sscommonlibs.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 集合构造
 */
public class CollectionBuilder {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <T> HashSet<T> newHashSet() {
        return new HashSet<T>();
    }

    public static MapBuilder mapBuilder() {
        return new MapBuilder();
    }

    /**
     * 链式构造 map, 按放入的顺序保存
     */
    public static class MapBuilder {
        /**
         * If the same key is put again, its value is replaced but the key keeps its first
         * position.
         */
        final Map<String, Object> map = new LinkedHashMap<String, Object>();

        public MapBuilder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so later put calls on this builder
         * still change it.
         */
        public Map<String, Object> getMap() {
            return map;
        }
    }
}
