package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the Realtime Database stand-in: maps the app's objects to tree nodes and back, the way
 * Firebase's class mapper does: public getters and fields out; setters (any visibility), public
 * fields, and fields named like a getter or setter in; a no-argument constructor.
 */
final class Mapper {
    private Mapper() {
    }

    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Enum) return ((Enum<?>) o).name();
        // Firebase rejects Character values and asks for Strings; here one becomes a one-character
        // String.
        if (o instanceof Character) return o.toString();
        if (o instanceof Number) return Tree.number((Number) o);
        TreeMap<String, Object> out = Tree.newMap();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String))
                    throw new DatabaseException("Maps with non-string keys are not supported");
                put(out, (String) e.getKey(), serialize(e.getValue()));
            }
        } else if (o instanceof Collection) {
            // Any Collection, a Set too, is written as a map keyed 0, 1, 2 in iteration order,
            // where Firebase accepts only Lists and throws for other collections.
            int i = 0;
            for (Object e : (Collection<?>) o) put(out, String.valueOf(i++), serialize(e));
        } else if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else {
            try {
                // No @Exclude or @PropertyName annotation is honoured here, unlike Firebase, so
                // every public getter and public field is written under its derived name.
                for (Method m : o.getClass().getMethods()) {
                    String name = getterName(m);
                    if (name == null) continue;
                    m.setAccessible(true);
                    put(out, name, serialize(m.invoke(o)));
                }
                for (Field f : o.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !out.containsKey(f.getName())) {
                        f.setAccessible(true);
                        put(out, f.getName(), serialize(f.get(o)));
                    }
            } catch (DatabaseException e) {
                throw e;
            } catch (Exception e) {
                throw new DatabaseException("Failed to serialize " + o.getClass().getName() + ": " + e, e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> m, String key, Object v) {
        if (v != null) m.put(key, v);
    }

    private static String getterName(Method m) {
        String n = m.getName();
        int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : -1;
        if (p < 0 || n.length() == p || m.getParameterTypes().length != 0 || m.getReturnType() == void.class
                || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) return null;
        return property(n.substring(p));
    }

    /** "FooBar" gives "fooBar", "URL" gives "url", as Firebase names properties. */
    private static String property(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    static Object convert(Object o, Type type) {
        if (o == null) return null;
        if (type instanceof WildcardType) return convert(o, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return Tree.toPlain(o);
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Class<?> raw = (Class<?>) pt.getRawType();
            Type[] args = pt.getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> out = new ArrayList<>();
                for (Object e : elements(o, raw)) out.add(convert(e, args[0]));
                return out;
            }
            // The key type argument is not checked here, while Firebase throws for a Map whose
            // declared key type is not String.
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : Tree.cast(asMap(o, raw)).entrySet())
                    out.put(e.getKey(), convert(e.getValue(), args[1]));
                return out;
            }
            return convert(o, raw);
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return Tree.toPlain(o);
        if (c == String.class) {
            if (o instanceof String) return o;
        } else if (c == Boolean.class || c == boolean.class) {
            if (o instanceof Boolean) return o;
        } else if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (o instanceof Number) return number((Number) o, c);
        } else if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object e : elements(o, c)) out.add(Tree.toPlain(e));
            return out;
        } else if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : Tree.cast(asMap(o, c)).entrySet()) out.put(e.getKey(), Tree.toPlain(e.getValue()));
            return out;
        } else if (c.isEnum()) {
            if (o instanceof String) return enumValue(c, (String) o);
        } else if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        } else if (o instanceof Map) {
            return toBean(Tree.cast(o), c);
        }
        throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to " + c.getName());
    }

    /** The items of a list node in index order, or the children of any other map node in key order. */
    private static List<?> elements(Object o, Class<?> target) {
        if (o instanceof List) return (List<?>) o;
        Map<String, Object> m = Tree.cast(asMap(o, target));
        List<Object> items = Tree.items(m);
        return items != null ? items : new ArrayList<>(m.values());
    }

    private static Object asMap(Object o, Class<?> target) {
        if (!(o instanceof Map))
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to " + target.getName());
        return o;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class c, String name) {
        // An unknown name throws Enum.valueOf's IllegalArgumentException here, where Firebase
        // throws a DatabaseException.
        return Enum.valueOf(c, name);
    }

    private static Object number(Number n, Class<?> c) {
        double d = n.doubleValue();
        if (c == int.class || c == Integer.class) {
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE)
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
            return n.intValue();
        }
        if (c == long.class || c == Long.class) return n.longValue();
        if (c == double.class || c == Double.class) return d;
        if (c == float.class || c == Float.class) return n.floatValue();
        // Firebase throws for short and byte targets, as it does not deserialize to them; here the
        // number is narrowed with shortValue or byteValue.
        if (c == short.class || c == Short.class) return n.shortValue();
        if (c == byte.class || c == Byte.class) return n.byteValue();
        if (c == Number.class) return n;
        throw new DatabaseException("Deserializing values to " + c.getSimpleName() + " is not supported");
    }

    private static <T> T toBean(Map<String, Object> m, Class<T> c) {
        T obj;
        try {
            Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            obj = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped.");
        } catch (Exception e) {
            throw new DatabaseException("Could not deserialize object. " + e, e);
        }
        Map<String, Method> setters = new HashMap<>();
        Map<String, Field> fields = new HashMap<>();
        List<String> accessors = new ArrayList<>();
        for (Method g : c.getMethods()) if (getterName(g) != null) accessors.add(getterName(g));
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method s : k.getDeclaredMethods())
                if (s.getName().startsWith("set") && s.getName().length() > 3 && s.getParameterTypes().length == 1
                        && s.getReturnType() == void.class && !Modifier.isStatic(s.getModifiers())) {
                    String name = property(s.getName().substring(3));
                    if (!setters.containsKey(name)) setters.put(name, s);
                }
            for (Field f : k.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !fields.containsKey(f.getName()))
                    fields.put(f.getName(), f);
        }
        accessors.addAll(setters.keySet());
        try {
            // A property with no matching setter or usable field is skipped here without the
            // warning Firebase logs.
            for (Map.Entry<String, Object> e : m.entrySet()) {
                Method s = setters.get(e.getKey());
                Field f = fields.get(e.getKey());
                if (s != null) {
                    s.setAccessible(true);
                    s.invoke(obj, convert(e.getValue(), s.getGenericParameterTypes()[0]));
                } else if (f != null && (Modifier.isPublic(f.getModifiers()) || accessors.contains(f.getName()))) {
                    f.setAccessible(true);
                    f.set(obj, convert(e.getValue(), f.getGenericType()));
                }
            }
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("Could not deserialize object. " + e, e);
        }
        return obj;
    }
}
