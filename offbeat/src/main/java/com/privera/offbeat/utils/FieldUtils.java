/*
 * Lists a class's instance fields through reflection, walking up its superclasses.
 */
package com.privera.offbeat.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射读取字段
 */
public class FieldUtils {
    /**
     * 实例字段，父类在前，按声明顺序
     */
    public static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Recursion stops at Object, or at null, which an interface or primitive reaches as its
        // superclass.
        if (clazz == null || clazz == Object.class) {
            return fields;
        }
        // Adding the superclass fields first puts the inherited ones before the class's own.
        fields.addAll(getFields(clazz.getSuperclass()));
        for (Field field : clazz.getDeclaredFields()) {
            // Static and synthetic fields are skipped, for example an inner class's hidden
            // reference to its outer instance.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                fields.add(field);
            }
        }
        return fields;
    }
}
