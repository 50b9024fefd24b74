/*
 * Converts Java objects to and from org.json values through one shared serializer built on the
 * jabsorb serializer set, in two forms. In the hinted form, objects carry a "javaClass" key and
 * maps, lists and dates are wrapped as "map", "list" and "time" entries; the pure form has no such
 * keys or wrappers. toJSON and fromJSON work on the hinted form directly. toPureJSON marshals to
 * the hinted form, then walks the result against the source class's getters and unwraps each
 * wrapper; fromPureJSON walks its input against the target class's setters, adds the wrappers
 * back, and then unmarshals. Both walks pick a branch by the serializer reported for each declared
 * type, and they read list and map element types from generic signatures, so such properties need
 * concrete type arguments.
 */
package com.zalneno.json.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jabsorb.serializer.Serializer;
import org.jabsorb.serializer.SerializerState;
import org.jabsorb.serializer.impl.ArraySerializer;
import org.jabsorb.serializer.impl.BeanSerializer;
import org.jabsorb.serializer.impl.BooleanSerializer;
import org.jabsorb.serializer.impl.DateSerializer;
import org.jabsorb.serializer.impl.DictionarySerializer;
import org.jabsorb.serializer.impl.ListSerializer;
import org.jabsorb.serializer.impl.MapSerializer;
import org.jabsorb.serializer.impl.NumberSerializer;
import org.jabsorb.serializer.impl.PrimitiveSerializer;
import org.jabsorb.serializer.impl.SetSerializer;
import org.jabsorb.serializer.impl.StringSerializer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.BeanUtils;

/**
 * 使用JSONSerializer将Java对象与JavaScript对象相互转换的工具类
 */
public abstract class JSONUtils {
    
    /**
     * Created lazily by getJSONSerializer and shared by all calls; it is read only through that
     * method, which holds the class lock.
     */
    private static JSONSerializer serializer = null;
    
    /**
     * On the first call this creates the instance, registers the default serializers and turns on
     * the class-hint and null-attribute options. Every later call returns that same instance. A
     * failure while registering is rethrown unchecked.
     */
    private static synchronized JSONSerializer getJSONSerializer() {
        if (serializer == null) {
            serializer = new JSONSerializer();
            try {
                serializer.registerDefaultSerializers();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
            serializer.setMarshallClassHints(true);
            serializer.setMarshallNullAttributes(true);
        }
        return serializer;
    }
    
    /**
     * 将Java对象转换为带javaClass信息的JavaScript对象
     * @param source Java对象
     * @return JavaScript对象 JSONObject,JSONArray等，简单值对象例如String，Number，Boolean保持不变
     */
    public static Object toJSON(Object source) {
        // Null becomes the JSON null marker rather than Java null, so the result can still be put
        // into a JSONObject or JSONArray.
        if (source == null)
            return JSONObject.NULL;
        try {
            // Each call gets a fresh state, so references seen while marshalling one object do not
            // carry over into the next call.
            SerializerState state = new SerializerState();
            // The source is marshalled as a root, with no parent object and a reference of zero.
            return getJSONSerializer().marshall(state, null, source, new Integer(0));
        }
        catch (Throwable e) {
            // Any Throwable, errors included, is rethrown unchecked, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 将JavaScript对象转换为Java对象
     * @param source JavaScript对象 JSONObject,JSONArray等，简单值对象例如String，Number，Boolean保持不变
     * @return Java对象
     */
    public static Object fromJSON(Object source, Class<?> targetClass) {   
        // Unlike toJSON, a null input comes back as Java null; a JSONObject.NULL input is still
        // passed on to the serializer.
        if (source == null)
            return null;
        try {
            SerializerState state = new SerializerState();
            return getJSONSerializer().unmarshall(state, targetClass, source);
        }
        catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 将Java对象转换为纯JavaScript对象
     */
    public static Object toPureJSON(Object source) {
        // A List or Map has no element type at run time, so each entry is made pure by its own
        // class: a List becomes an array, a Map an object keyed by its keys' strings.
        if(source instanceof List) {
            // Each element is converted on its own, so a null element becomes JSONObject.NULL by
            // way of toJSON.
            JSONArray target = new JSONArray();
            for(Object entry : (List<?>) source)
                target.put(toPureJSON(entry));
            return target;
        }
        if(source instanceof Map) {
            // Keys go through String.valueOf, so distinct keys with the same text collide and the
            // one iterated last wins. For example, the Integer 1 and the String "1" both become
            // "1".
            Map<String, Object> target = new HashMap<String, Object>();
            for(Map.Entry<?, ?> entry : ((Map<?, ?>) source).entrySet())
                target.put(String.valueOf(entry.getKey()), toPureJSON(entry.getValue()));
            return new JSONObject(target);
        }
        // Any other value is marshalled with hints and then stripped against its own run-time
        // class, which also stands in as its generic type. A bare class is not parameterized, so
        // only nested properties declared with type arguments can have their list or map entries
        // unwrapped.
        Object target = JSONUtils.toJSON(source);
        // For null, toJSON already returned JSONObject.NULL, and that is returned as is.
        if(source != null)
            target = removeClassInfoFromJSONObject(target, source.getClass(), source.getClass());
        return target;
    }
    
    /**
     * 将纯JavaScript对象转换为Java对象
     */
    public static Object fromPureJSON(Object source, Class<?> targetClass) {
        if (source == null)
            return null;
        // Hints are added first so that fromJSON receives the same hinted form that toJSON
        // produces.
        source = JSONUtils.addClassInfoToJSONObject(source, targetClass);
        return JSONUtils.fromJSON(source, targetClass);
    }
    
    /**
     * 给纯JavaScript对象添加javaClass属性
     * @param source 纯JavaScript对象
     * @param targetClass javaClass值
     * @return 添加后的JavaScript对象
     */
    public static Object addClassInfoToJSONObject(Object source, Class<?> targetClass) {
        // Any value that is not a JSONObject, such as a string, number or array, is returned
        // unchanged, as is every input when either argument is null.
        Object value = source;
        if(source != null && targetClass != null) {
            try {
                if(source instanceof JSONObject) {
                    // The result is a new object. Only keys that match a writable property of
                    // targetClass are copied, so other keys, including any existing javaClass, are
                    // dropped and replaced by the target class name.
                    JSONObject target = new JSONObject();
                    target.put("javaClass", targetClass.getName());
                    JSONObject jsonObject = (JSONObject) source;
                    PropertyDescriptor[] targetPds = BeanUtils.getPropertyDescriptors(targetClass);
                    for(PropertyDescriptor targetPd : targetPds) {
                        Method writeMethod = targetPd.getWriteMethod();
                        // Only setters with exactly one parameter count. That parameter's raw and
                        // generic types guide the nested conversion; for example, a setter taking
                        // List<Foo> lets its array be wrapped with Foo hints.
                        if(writeMethod != null && writeMethod.getParameterTypes().length == 1) {
                            String propertyName = targetPd.getName();
                            if(jsonObject.has(propertyName)) {
                                Object propertyValue = jsonObject.get(targetPd.getName());
                                Class<?> propertyClass = writeMethod.getParameterTypes()[0];
                                Type propertyGenericType = writeMethod.getGenericParameterTypes()[0];
                                target.put(propertyName, addClassInfoToJSONObject(propertyValue, propertyClass, propertyGenericType));
                            }
                        }
                    }
                    value = target;
                }
            }
            catch (JSONException e) {
                // A JSONException from get or put is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        return value;
    }
    
    /**
     * Adds hints to one property value, choosing what to do by the serializer that handles its
     * declared class. Strings, numbers, booleans and primitives keep their value as it came.
     */
    private static Object addClassInfoToJSONObject(Object source, Class<?> targetClass, Type targetType) {
        Object value = source;
        if(source != null && targetClass != null) {
            try {
                // The lookup uses only the declared class, with no JSON class given, so the branch
                // depends on the property type and not on the shape of the value.
                Serializer serializer = getJSONSerializer().getSerializer(targetClass, null);
                if(serializer instanceof BeanSerializer) {
                    // A bean value recurses through the public overload, which gives the nested
                    // object its own javaClass.
                    value = addClassInfoToJSONObject(source, targetClass);
                }
                else if(serializer instanceof ArraySerializer) {
                    // A value that is not a JSONArray, or a declared class that is not an array,
                    // is left as is.
                    if(source instanceof JSONArray && targetClass.isArray()) {
                        JSONArray target = new JSONArray();
                        JSONArray ja = (JSONArray) source;
                        for(int index=0; index< ja.length(); index++) {
                            // Elements go through the public overload with the component type, so
                            // only JSONObject elements change, each treated as a bean of that
                            // type.
                            target.put(addClassInfoToJSONObject(ja.get(index), targetClass.getComponentType()));
                        }
                        value = target;
                    }
                }
                else if(serializer instanceof DictionarySerializer || serializer instanceof MapSerializer) {
                    if(source instanceof JSONObject) {
                        JSONObject target = new JSONObject();
                        target.put("javaClass", targetClass.getName());
                        // The last type argument is the value type, so for Map<String, Foo> each
                        // entry value is hinted as a Foo while the keys stay strings.
                        Class<?> entryClass = getEntryClass(targetType);
                        if(entryClass == null)
                            throw new RuntimeException("Dictionary/Map\u7c7b\u578b\u5fc5\u987b\u4f7f\u7528\u6cdb\u578b\uff01");
                        JSONObject joMap = new JSONObject();
                        JSONObject jo = (JSONObject) source;
                        // A value that is already wrapped is unwrapped first, so hinting it twice
                        // still gives one "map" level and not a map inside a map.
                        if(jo.has("javaClass") && jo.opt("map") instanceof JSONObject)
                            jo = jo.getJSONObject("map");
                        // getNames returns null for an empty object
                        String[] names = JSONObject.getNames(jo);
                        if(names != null) {
                            for(String key : names) {
                                // Values pass through the public overload, so only JSONObject
                                // values gain hints, each taken as a bean of the entry class.
                                joMap.put(key, addClassInfoToJSONObject(jo.get(key), entryClass));
                            }
                        }
                        target.put("map", joMap);
                        value = target;
                    }
                }
                else if(serializer instanceof SetSerializer) {
                    
                }
                else if(serializer instanceof ListSerializer) {
                    // Both a bare array and an already wrapped object holding a "list" array are
                    // accepted; any other value stays unchanged.
                    JSONArray ja = null;
                    if(source instanceof JSONArray)
                        ja = (JSONArray) source;
                    else if(source instanceof JSONObject && ((JSONObject)source).opt("list") instanceof JSONArray)
                        ja = ((JSONObject)source).getJSONArray("list");
                    if(ja != null) {
                        JSONObject target = new JSONObject();
                        // The result takes the form {"javaClass": class name, "list": [hinted
                        // elements]}.
                        target.put("javaClass", targetClass.getName());
                        Class<?> entryClass = getEntryClass(targetType);
                        if(entryClass == null)
                            throw new RuntimeException("List\u7c7b\u578b\u5fc5\u987b\u4f7f\u7528\u6cdb\u578b\uff01");
                        JSONArray jaList = new JSONArray();
                        for(int index=0; index< ja.length(); index++) {
                            jaList.put(addClassInfoToJSONObject(ja.get(index), entryClass));
                        }
                        target.put("list", jaList);
                        value = target;
                    }
                }
                else if(serializer instanceof DateSerializer) {
                    if(source instanceof String) {
                        if(((String)source).length() == 0) {
                            // An empty string stands for no date and becomes JSON null.
                            value = JSONObject.NULL;
                        }
                        else {
                            String formatStr;
                            // Time and Timestamp always use the date-and-time pattern. Other date
                            // classes use it only when a colon appears after the first character,
                            // so a day-only string is parsed with the date pattern and lands at
                            // midnight.
                            if(targetClass == Time.class || targetClass == Timestamp.class || ((String)source).indexOf(":") > 0)
                                formatStr = "yyyy-MM-dd HH:mm:ss";
                            else
                                formatStr = "yyyy-MM-dd";
                            SimpleDateFormat formater = new SimpleDateFormat(formatStr);
                            // Parsing uses the JVM default time zone. A string the pattern cannot
                            // parse throws ParseException, which the catch below rethrows
                            // unchecked.
                            long time = formater.parse((String)source).getTime();
                            JSONObject target = new JSONObject();
                            target.put("javaClass", targetClass.getName());
                            // This is the wrapper shape used for dates: the class name plus
                            // milliseconds since the epoch.
                            target.put("time", time);
                            value = target;
                        }
                    }
                    else if(source instanceof Number) {
                        // A number is taken as milliseconds since the epoch. The hint written here
                        // is the target class, as for a string.
                        long time = ((Number)source).longValue();
                        JSONObject target = new JSONObject();
                        target.put("javaClass", targetClass.getName());
                        target.put("time", time);
                        value = target;
                    }
                    
                }
                else if(serializer instanceof StringSerializer) {
                    
                }
                else if(serializer instanceof NumberSerializer) {
                    
                }
                else if(serializer instanceof BooleanSerializer) {
                    
                }
                else if(serializer instanceof PrimitiveSerializer) {
                    
                }
            }
            catch (Exception e) {
                // This also catches the RuntimeException thrown above for a missing type argument,
                // and wraps it once more.
                throw new RuntimeException(e);
            }
        }
        return value;
    }
    
    /**
     * Mirrors the public addClassInfoToJSONObject, walking a hinted object by the readable
     * properties of targetClass. Only keys that match a getter are kept, so javaClass and any
     * other extra key vanish. A value that is not a JSONObject comes back unchanged.
     */
    public static Object removeClassInfoFromJSONObject(Object source, Class<?> targetClass) {
        Object value = source;
        if(source != null && targetClass != null) {
            try {
                if(source instanceof JSONObject) {
                    JSONObject target = new JSONObject();
                    JSONObject jsonObject = (JSONObject) source;
                    PropertyDescriptor[] targetPds = BeanUtils.getPropertyDescriptors(targetClass);
                    for(PropertyDescriptor targetPd : targetPds) {
                        Method readMethod = targetPd.getReadMethod();
                        if(readMethod != null) {
                            String propertyName = targetPd.getName();
                            if(jsonObject.has(propertyName)) {
                                Object propertyValue = jsonObject.get(targetPd.getName());
                                Class<?> propertyClass = readMethod.getReturnType();
                                // The getter's generic return type supplies the entry type that
                                // the list and map branches need.
                                Type propertyGenericType = readMethod.getGenericReturnType();
                                target.put(propertyName, removeClassInfoFromJSONObject(propertyValue, propertyClass, propertyGenericType));
                            }
                        }
                    }
                    value = target;
                }
            }
            catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return value;
    }
    
    /**
     * Strips hints from one value, choosing the branch by the serializer for its declared class,
     * as the add side does. Strings, numbers, booleans and primitives come back unchanged.
     */
    private static Object removeClassInfoFromJSONObject(Object source, Class<?> targetClass, Type targetType) {
        Object value = source;
        if(source != null && targetClass != null) {
            try {
                Serializer serializer = getJSONSerializer().getSerializer(targetClass, null);
                if(serializer instanceof BeanSerializer) {
                    value = removeClassInfoFromJSONObject(source, targetClass);
                }
                else if(serializer instanceof ArraySerializer) {
                    if(source instanceof JSONArray && targetClass.isArray()) {
                        JSONArray target = new JSONArray();
                        JSONArray ja = (JSONArray) source;
                        for(int index=0; index< ja.length(); index++) {
                            target.put(removeClassInfoFromJSONObject(ja.get(index), targetClass.getComponentType()));
                        }
                        value = target;
                    }
                }
                else if(serializer instanceof DictionarySerializer || serializer instanceof MapSerializer) {
                    // Only the wrapped form is unwrapped; a map value with no "map" key is
                    // returned as it came.
                    if(source instanceof JSONObject && ((JSONObject)source).has("map")) {
                        Class<?> entryClass = getEntryClass(targetType);
                        if(entryClass == null)
                            throw new RuntimeException("Dictionary/Map\u7c7b\u578b\u5fc5\u987b\u4f7f\u7528\u6cdb\u578b\uff01");
                        JSONObject target = new JSONObject();
                        // The wrapper is replaced by its inner object, keyed by the same strings,
                        // with each value stripped as the entry class.
                        JSONObject jo = (JSONObject) ((JSONObject)source).get("map");
                        // getNames returns null for an empty object
                        String[] names = JSONObject.getNames(jo);
                        if(names != null) {
                            for(String key : names) {
                                target.put(key, removeClassInfoFromJSONObject(jo.get(key), entryClass));
                            }
                        }
                        // An empty inner map gives an empty JSONObject, not null.
                        value = target;
                    }
                }
                else if(serializer instanceof SetSerializer) {
                    
                }
                else if(serializer instanceof ListSerializer) {
                    // A wrapped list becomes a plain array of stripped elements; a bare array is
                    // returned unchanged.
                    if(source instanceof JSONObject && ((JSONObject)source).has("list")) {
                        Class<?> entryClass = getEntryClass(targetType);
                        if(entryClass == null)
                            throw new RuntimeException("List\u7c7b\u578b\u5fc5\u987b\u4f7f\u7528\u6cdb\u578b\uff01");
                        JSONArray target = new JSONArray();
                        JSONArray ja = (JSONArray) ((JSONObject)source).get("list");
                        for(int index=0; index< ja.length(); index++) {
                            target.put(removeClassInfoFromJSONObject(ja.get(index), entryClass));
                        }
                        value = target;
                    }
                }
                else if(serializer instanceof DateSerializer) {
                    if(source instanceof JSONObject && ((JSONObject)source).has("time")) {
                        String formatStr;
                        // java.util.Date and java.sql.Date are written as date only, so their time
                        // of day is not kept. Other date classes, such as Timestamp, get date and
                        // time to the second.
                        if(targetClass == java.util.Date.class || targetClass == java.sql.Date.class)
                            formatStr = "yyyy-MM-dd";
                        else
                            formatStr = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat formater = new SimpleDateFormat(formatStr);
                        // Formatting uses the JVM default time zone, matching the parse on the add
                        // side.
                        value = formater.format(new java.util.Date(((JSONObject)source).getLong("time")));
                    }
                }
                else if(serializer instanceof StringSerializer) {
                    
                }
                else if(serializer instanceof NumberSerializer) {
                    
                }
                else if(serializer instanceof BooleanSerializer) {
                    
                }
                else if(serializer instanceof PrimitiveSerializer) {
                    
                }
            }
            catch (JSONException e) {
                // A JSONException from get is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        return value;
    }
    
    /**
     * Returns the class of the last type argument, which is the element type of a List and the
     * value type of a Map. A wildcard takes its first upper bound, so List<? extends Foo> gives
     * Foo and List<?> gives Object. A raw type, a type variable or a nested generic such as
     * List<List<Foo>> is not a Class here and gives null.
     */
    private static Class<?> getEntryClass(Type targetType) {
        Class<?> entryClass = null;
        if(targetType instanceof ParameterizedType) {
            Type[] actuals = ((ParameterizedType)targetType).getActualTypeArguments();
            if(actuals.length > 0) {
                Type entryType = actuals[actuals.length - 1];
                if (entryType instanceof WildcardType) {
                    WildcardType wildcardType = (WildcardType) entryType;
                    Type[] upperType = wildcardType.getUpperBounds();
                    if(upperType.length > 0)
                        entryType = upperType[0];
                }
                if (entryType instanceof Class<?>) {
                    entryClass = (Class<?>) entryType;
                }
            }
        }
        return entryClass;
    }
}
