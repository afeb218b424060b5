package com.norsaro.lightup.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class MapUtil {

    /**
     * Marks a form field as a request parameter.
     * value: the parameter name (the field name when empty).
     * emptyOrNull: when false, the parameter is left out if the value is null or empty.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface MapKey {
        String value() default "";

        boolean emptyOrNull() default true;
    }

    private MapUtil() {
    }

    public static Map<String, String> toMap(final Object form) {
        Map<String, String> map = new HashMap<>();
        for (Field field : form.getClass().getDeclaredFields()) {
            MapKey mapKey = field.getAnnotation(MapKey.class);
            if (mapKey == null) continue;

            Object value;
            try {
                field.setAccessible(true);
                value = field.get(form);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }

            String text = value == null ? "" : String.valueOf(value);
            if (!mapKey.emptyOrNull() && text.isEmpty()) continue;

            String key = mapKey.value().isEmpty() ? field.getName() : mapKey.value();
            map.put(key, text);
        }
        return map;
    }
}
