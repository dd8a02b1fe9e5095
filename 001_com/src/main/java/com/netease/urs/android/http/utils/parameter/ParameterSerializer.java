/*
 * Turns an object's instance fields into a list of name/value pairs by reflection. serialize runs
 * the optional SerializationCallback hooks around serializeFields, which reads the given class and
 * then each superclass up to Object, appending to one shared list. Each field's pairs come from a
 * CustomFieldSerializer value, the ValueConverter, the first matching ParameterHandler or the
 * fallback ValueParameterHandler, and every pair is built through the NameValueCreator. The
 * creator, converter and handler list are static, so the setters change the output of every later
 * call in the process.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.annotation.SerializedField;
import com.netease.urs.android.http.utils.parameter.impl.ArrayParameterHandler;
import com.netease.urs.android.http.utils.parameter.impl.CollectionParameterHandler;
import com.netease.urs.android.http.utils.parameter.impl.ValueParameterHandler;
import com.netease.urs.android.http.utils.parameter.library.NameValueCreator;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;
import com.netease.urs.android.http.utils.parameter.library.ValueConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ParameterSerializer {

    /**
     * 键值获取器
     */
    private static NameValueCreator nameValueCreator;

    /**
     * 值转换器，用于在ParameterSerializer转换过程中的类型转换
     */
    private static ValueConverter valueConverter;

    /**
     * 参数处理器，用于对于不同类型的参数进行定制化逻辑
     */
    private static List<ParameterHandler> handlers = new ArrayList<ParameterHandler>();

    static {
        // Handlers are tried in list order and the first match wins, so a Collection-typed field
        // is handled as a collection before the array check is reached.
        nameValueCreator = new DefaultNameValueCreator();
        handlers.add(new CollectionParameterHandler());
        handlers.add(new ArrayParameterHandler());
    }

    /**
     * Handlers build their pairs through this getter, so they use whatever creator
     * setNameValueCreator last installed; if it was set to null, they get a NullPointerException
     * here.
     */
    public static NameValueCreator getNameValueCreator() {
        if (nameValueCreator == null) {
            throw new NullPointerException("No NameValueCreator Specified");
        }
        return nameValueCreator;
    }

    /**
     * A null argument gives an empty list, and no callback runs.
     */
    public static List<NameValuePair> serialize(Parameterizable parameterizable) throws ParameterException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        if (parameterizable != null) {

            if (parameterizable instanceof SerializationCallback) {
                SerializationCallback callback = (SerializationCallback) parameterizable;
                callback.onPreSerialize();
            }

            // The object's own addNullValue setting is passed down unchanged to every superclass
            // level.
            serializeFields(parameterizable.getClass(), parameterizable, pairs, parameterizable.addNullValue());

            if (parameterizable instanceof SerializationCallback) {
                SerializationCallback callback = (SerializationCallback) parameterizable;
                List<NameValuePair> pairsAfterSerial = callback.onSerialized(pairs);
                // A null result from onSerialized keeps the pairs built so far; any other list
                // replaces them completely.
                pairs = pairsAfterSerial == null ? pairs : pairsAfterSerial;
            }

        }
        return pairs;
    }

    public static void setValueConverter(ValueConverter valueConverter) {
        ParameterSerializer.valueConverter = valueConverter;
    }

    public static void setNameValueCreator(NameValueCreator nameValueCreator) {
        ParameterSerializer.nameValueCreator = nameValueCreator;
    }

    /**
     * Fields of clazz are added first and superclass fields after them, so a subclass's pairs come
     * before those it inherits. Any exception thrown while handling a field, including one from a
     * handler or the converter, is rethrown as a ParameterException.
     */
    static void serializeFields(Class<?> clazz, Object parameterizable, List<NameValuePair> pairs, boolean addNullValue) throws ParameterException {

        // Stops the recursion, so fields declared on Object are never read.
        if (Object.class.equals(clazz)) {
            return;
        }

        try {

            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {

                // Access is opened before the static and transient check, so even skipped fields
                // are made accessible.
                field.setAccessible(true); // 需要访问私有属性
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue; // 排除静态和暂时属性
                }

                String fieldName = field.getName();
                Class<?> fieldClass = field.getType();
                Object fieldValue = field.get(parameterizable);
                SerializedField annotation = field.getAnnotation(SerializedField.class);
                boolean useConverter = false;

                // A blank name falls through to alternateName, and if both are blank the Java
                // field name stays. For example, name "  " with alternateName "uid" gives "uid",
                // because isBlank trims first.
                if (annotation != null) {
                    if (!isBlank(annotation.name())) {
                        fieldName = annotation.name();
                    } else if (!isBlank(annotation.alternateName())) {
                        fieldName = annotation.alternateName();
                    }
                    useConverter = annotation.useConverter();
                }

                // The custom serializer runs before the null check, so it is also asked about null
                // fields; returning null leaves the field to the normal path below.
                if (parameterizable instanceof CustomFieldSerializer) {
                    CustomFieldSerializer customFieldSerializer = (CustomFieldSerializer) parameterizable;
                    String customizedValue = customFieldSerializer.serializeField(field, fieldName, fieldValue);
                    if (customizedValue != null) {
                        addPair(pairs, fieldName, customizedValue);
                        continue;
                    }
                }

                // When addNullValue is false, a null field adds no pair at all, unless the custom
                // serializer already produced one.
                if (addNullValue || fieldValue != null) {
                    boolean isMatched = false;
                    if (!useConverter) {
                        for (ParameterHandler handler : handlers) {
                            if (handler.matches(field, fieldClass)) {
                                isMatched = true;
                                handler.handle(field, fieldName, fieldValue, pairs);
                                break;
                            }
                        }
                        // Fields that no handler matches are passed to a new
                        // ValueParameterHandler.
                        if (!isMatched) {
                            ParameterHandler valueParameterHandler = new ValueParameterHandler();
                            valueParameterHandler.handle(field, fieldName, fieldValue, pairs);
                        }
                    } else {
                        // With the converter a null field gives one pair with an empty value, and
                        // the converter is not called.
                        String value = "";
                        if (fieldValue != null) {
                            value = valueConverter.convert(fieldValue);
                        }
                        addPair(pairs, fieldName, value);
                    }
                }

            }

        } catch (Exception error) {
            throw new ParameterException(error);
        }

        // 读取父类
        serializeFields(clazz.getSuperclass(), parameterizable, pairs, addNullValue);
    }

    private static void addPair(List<NameValuePair> pairs, String name, String value) {
        pairs.add(getNameValueCreator().create(name, value));
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    static boolean isBlank(String target) {
        return target == null || target.trim().length() == 0;
    }


}
