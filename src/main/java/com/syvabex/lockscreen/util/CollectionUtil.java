package com.syvabex.lockscreen.util;

import java.util.Collection;

/**
 * 跟集合相关的常用方法
 *
 */
public class CollectionUtil {
    /**
     * 判断集合是否为null或为空
     *
     * @param collection
     *            集合
     * @return 若为null或为空返回true
     */
    public static boolean isNullOrEmpty(Collection collection) {
        // True for null as well as for an empty collection.
        return collection == null || collection.isEmpty();
    }

    /**
     * 获取集合长度，若为null返回0
     *
     * @param collection
     *            集合
     * @return 若为null返回0，若不为null返回collection.size()
     */
    public static int sizeOf(Collection collection) {
        // Null counts as zero.
        return collection == null ? 0 : collection.size();
    }

    /**
     * 获取数组大小，若为null返回0
     *
     * @param array
     *            数组
     * @return 若为null返回0，若不为null返回array.length;
     */
    public static int lengthOf(Object[] array) {
        // Null counts as zero.
        return array == null ? 0 : array.length;
    }
}
