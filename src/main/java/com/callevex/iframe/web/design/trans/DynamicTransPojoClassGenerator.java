/*
 * Builds, at run time and with Javassist, a subclass of Pojo that has one public Object field for
 * each column to translate, and each field carries @Trans(type="dictionary", key=its dictionary
 * code) so the translation service can read its value. generate() must run before getAnnoFields()
 * or instance(): it fetches or builds the class for the dictionary codes of the sorted columns,
 * then maps each column to field f0, f1, and so on in that order. instance() copies one row into a
 * new object and records the output name under which Pojo's getTransMap() stores each result.
 * Built classes sit in a static cache shared by all generators.
 */
package com.callevex.iframe.web.design.trans;

import com.fhs.core.trans.anno.Trans;
import com.fhs.core.trans.vo.TransPojo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewConstructor;
import javassist.LoaderClassPath;
import javassist.Modifier;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;
import javassist.bytecode.annotation.StringMemberValue;

/**
 * 运行时生成带字典翻译注解的 TransPojo 类：结果行的每个待翻译列对应一个 {@code @Trans(type="dictionary")} 字段，
 * 由行数据填充后交给字典翻译服务，翻译结果以 transNameMap 给出的名称(缺省为 列名+"Name")出现在 getTransMap() 中。
 */
public class DynamicTransPojoClassGenerator {

    /**
     * Field names are this prefix plus the column's position in transMap's key order, e.g. f0, f1;
     * makeClass and generate both count the same way, so the names line up.
     */
    private static final String FIELD_PREFIX = "f";

    /** generated classes by their sorted dictionary codes, so a repeated query shape reuses its class */
    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();

    /**
     * Supplies a distinct suffix for each generated class name, and it grows by one for each class
     * built.
     */
    private static final AtomicInteger CLASS_NO = new AtomicInteger();

    /** column → dictionary code, in field order */
    private final TreeMap<String, String> transMap;

    /**
     * Column to output name of its translation; a column missing here falls back to column +
     * "Name" in instance().
     */
    private final Map<String, String> transNameMap;

    /**
     * Set by generate() and null until then, so instance() and getAnnoFields() depend on
     * generate() having run.
     */
    private Class<?> pojoClass;

    /** column → field of the generated class */
    private final Map<String, Field> columnFields = new LinkedHashMap<>();

    public DynamicTransPojoClassGenerator(Map<String, String> transMap, Map<String, String> transNameMap) {
        // The TreeMap sorts columns by name, so field order and the cache key do not depend on the
        // caller's map order: {b:"sex", a:"status"} becomes a→status (f0), b→sex (f1).
        this.transMap = new TreeMap<>(transMap);
        // A null map is replaced by an empty one, so every column takes its default output name.
        this.transNameMap = transNameMap == null ? new HashMap<>() : transNameMap;
    }

    public void generate() throws Exception {
        // The cache key is the codes in column order joined by newlines, e.g. "status\nsex";
        // column sets with the same codes in the same order share one class, because fields are
        // matched by position and not by column name.
        String codes = String.join("\n", transMap.values());
        Class<?> clazz = CLASSES.get(codes);
        if (clazz == null) {
            // The unlocked get serves cache hits; the second get inside the lock finds a class
            // that another thread built in the meantime, so one key never gets two classes.
            synchronized (CLASSES) {
                clazz = CLASSES.get(codes);
                if (clazz == null) {
                    clazz = makeClass();
                    CLASSES.put(codes, clazz);
                }
            }
        }
        pojoClass = clazz;
        int i = 0;
        for (String column : transMap.keySet()) {
            // Field i holds the i-th code of makeClass because both loops walk the same TreeMap;
            // getField finds it because the generated field is public.
            columnFields.put(column, pojoClass.getField(FIELD_PREFIX + i++));
        }
    }

    private Class<?> makeClass() throws Exception {
        // ClassPool(true) sees the system class path, and the appended loader path lets the pool
        // also resolve Pojo and Trans through this class's own loader.
        ClassPool pool = new ClassPool(true);
        pool.appendClassPath(new LoaderClassPath(DynamicTransPojoClassGenerator.class.getClassLoader()));
        // The superclass is Pojo, so instance() can cast new objects to Pojo and they inherit
        // getTransMap().
        CtClass ct = pool.makeClass(Pojo.class.getName() + "$Gen" + CLASS_NO.incrementAndGet(), pool.get(Pojo.class.getName()));
        ConstPool constPool = ct.getClassFile().getConstPool();
        int i = 0;
        for (String dictCode : transMap.values()) {
            CtField field = new CtField(pool.get(Object.class.getName()), FIELD_PREFIX + i++, ct);
            field.setModifiers(Modifier.PUBLIC);
            Annotation trans = new Annotation(Trans.class.getName(), constPool);
            trans.addMemberValue("type", new StringMemberValue("dictionary", constPool));
            trans.addMemberValue("key", new StringMemberValue(dictCode, constPool));
            // visibleTag stores the annotation as runtime-visible, so reflection on the field can
            // see @Trans.
            AnnotationsAttribute attribute = new AnnotationsAttribute(constPool, AnnotationsAttribute.visibleTag);
            attribute.addAnnotation(trans);
            field.getFieldInfo().addAttribute(attribute);
            ct.addField(field);
        }
        // A no-argument constructor is required by getDeclaredConstructor().newInstance() in
        // instance().
        ct.addConstructor(CtNewConstructor.defaultConstructor(ct));
        // Passing this class as the neighbour defines the new class in its loader and package,
        // which the Pojo-based name already places it in.
        return ct.toClass(DynamicTransPojoClassGenerator.class);
    }

    public List<Field> getAnnoFields() {
        return new ArrayList<>(columnFields.values());
    }

    /**
     * A new object of the generated class holding the row's values of the columns to translate.
     */
    public TransPojo instance(Map<String, Object> row) throws Exception {
        // Each row gets its own object, so the translation results of one row never land in
        // another row's map.
        Pojo pojo = (Pojo) pojoClass.getDeclaredConstructor().newInstance();
        for (Map.Entry<String, Field> entry : columnFields.entrySet()) {
            String column = entry.getKey();
            entry.getValue().set(pojo, row.get(column));
            // Example: column "status" in field f0 with no name mapping records "f0Name" →
            // "statusName".
            pojo.names.put(entry.getValue().getName() + "Name", transNameMap.getOrDefault(column, column + "Name"));
        }
        return pojo;
    }

    /**
     * Base of the generated classes: each object keeps its own translation results, under the
     * output names of its columns.
     */
    public static class Pojo implements TransPojo {

        /**
         * Field name + "Name" to output name, filled by instance() for this object only.
         */
        private final Map<String, String> names = new HashMap<>();

        /**
         * A put whose key is found in names is stored under the mapped output name, and any other
         * key is stored unchanged; insertion order is kept.
         */
        private final Map<String, String> transMap = new LinkedHashMap<String, String>() {
            @Override
            public String put(String key, String value) {
                return super.put(names.getOrDefault(key, key), value);
            }
        };

        @Override
        public Map<String, String> getTransMap() {
            return transMap;
        }
    }
}
