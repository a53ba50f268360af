/*
 * Converts a list of beans into a list of maps, one map per object in the same order. Each map is
 * keyed by the requested property names, and its values are read through commons-beanutils
 * PropertyUtils.
 */
package com.soltedex.connect.gui.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 对象相关工具类（JavaBean, Map, List等之间的相互转换）
 * - objectsToMapList() 将对象中需要的属性转换为另外一个对象的
 * List；但是后者的对象其实已经是一个Map。
 * 
 */
public class ObjectUtils {

    /**
     * 将对象中需要的属性转换为另外一个对象的 List；但是后者的对象其实已经是一个Map。
     * 
     * @param objects
     *            要参与转换的对象列表。
     * @param properties
     *            要转换到目标对象Map中的属性，就是objects对象的属性名（当然也支持深层次的，与beanutils用法一样）
     * 
     * @return 上面的objects对象所对应的Map列表。
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> objectsToMapList(
            List objects, String... properties) {
        // The list is presized to the number of input objects, so a null list fails here.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(
                objects.size());

        for (Object o : objects) {
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                // For example, properties "name" and "dept.id" give {name=..., dept.id=...}, since
                // nested paths are kept as the key.
                for (String property : properties) {
                    map.put(property, PropertyUtils.getProperty(o, property));
                }
                result.add(map);
            } catch (Throwable e) {
                // A missing property or a failing getter aborts the whole conversion, and no
                // partial list is returned.
                throw new RuntimeException(e);
            }
        }

        return result;
    }
}
