/*
 * Produces objects that carry a source object's data plus extra named values, and generate must
 * run before instance. generate picks a ClassType. For a non-final, non-Map class with extra
 * attributes, it uses Javassist to build and load a subclass with one field, getter and setter per
 * attribute. instance copies the source's properties into a new object of that subclass and then
 * sets the extra values. For Map and final classes, instance instead returns a fastjson2
 * JSONObject of the source merged with the values.
 */
package com.callevex.iframe.web.workflow.aspect;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.annotation.TableId;
import com.fhs.core.trans.util.ReflectUtils;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.common.utils.id.ShortId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;

import org.springframework.beans.BeanUtils;

/**
 * @Description :  类动态属性添加工具
 */
public class ClassDynamicFieldAdder{
    private final Class<?> superClass;

    /**
     * Maps each extra attribute name to the fully qualified name of its type, which ClassPool.get
     * resolves.
     */
    private final Map<String, String> dynamicAttrs;

    private Class<?> dynamicClass;

    private ClassType classType;

    public ClassDynamicFieldAdder(Class<?> clazz, Map<String, String> dynamicAttrs){
        this.superClass = clazz;
        this.dynamicAttrs = dynamicAttrs;
    }

    /**
     * Demonstration run that adds a String _flowStatus attribute to BaseUser and prints the merged
     * object as JSON.
     */
    public static void main(String[] args) throws Exception{
        BaseUser baseUser = new BaseUser();
        baseUser.setUserId(1L);
        baseUser.setUserName("test");

        Map<String, String> map = new HashMap<>();

        map.put("_flowStatus", "java.lang.String");

        Map<String, Object> values = new HashMap<>();
        values.put("_flowStatus", "RUNNING");
        ClassDynamicFieldAdder generator = new ClassDynamicFieldAdder(BaseUser.class, map);

        // 构造类
        generator.generate();


        // 执行合并
        Object dynamicObj = generator.instance(baseUser, values);

        ReflectUtils.ID_ANNO.add(TableId.class);

        System.out.println(JSON.toJSONString(dynamicObj));


    }

    /**
     * 根据原始值和参数，生成实例化对象
     * @param obj
     * @param fieldValues
     * @return
     */
    public Object instance(Object obj, Map<String,Object> fieldValues) throws Exception{

        // With no extra attributes or no values, the caller gets the original object and type
        // back.
        if (classType == ClassType.NONE || CollUtil.isEmpty(fieldValues) ){
            return obj;
        }

        // Map及final类无需构建类对象
        if (classType == ClassType.MAP || classType == ClassType.FINAL_CLASS){
            // No subclass is generated for these kinds, so the values are put into a JSONObject of
            // the source's properties, and a key matching an existing property replaces it.
            JSONObject jsonObject = JSONObject.from(obj);
            jsonObject.putAll(fieldValues);
            return jsonObject;
        }

        Object instance = dynamicClass.getDeclaredConstructor().newInstance();

        BeanUtils.copyProperties(obj, instance);

        // Only declared attributes are set and other keys are ignored; a value of the wrong type
        // makes Field.set throw IllegalArgumentException.
        for (String s : dynamicAttrs.keySet()) {
            if (fieldValues.containsKey(s)) {
                Field field = dynamicClass.getDeclaredField(s);
                field.setAccessible(true);
                field.set(instance, fieldValues.get(s));
            }
        }

        return instance;
    }

    public void generate() throws Exception{

        // 无需额外构建类对象，走Object兼容即可
        if (CollUtil.isEmpty(this.dynamicAttrs)){
            this.dynamicClass =  superClass;
            this.classType =  ClassType.NONE;
            return;
        }

        // The Map check comes before the final check, so a final Map class is treated as MAP.
        if (Map.class.isAssignableFrom(superClass)){
            this.classType =  ClassType.MAP;
            return;
        }


        boolean isFinal = Modifier.isFinal(superClass.getModifiers());
        if (isFinal){
            this.classType =  ClassType.FINAL_CLASS;
            return;
        }

        ClassPool pool = ClassPool.getDefault();

        // Each call builds a new class name from a fresh short id, so repeated generate calls
        // produce distinct classes.
        String id = ShortId.getId();

        CtClass ctClass = pool.makeClass(ClassDynamicFieldAdder.class.getName() + id);

        // 设置父类
        ctClass.setSuperclass(pool.get(superClass.getName()));

        for (Map.Entry<String, String> entry : dynamicAttrs.entrySet()) {

            String name = entry.getKey();
            String type = entry.getValue();

            // 添加字段
            CtField field = new CtField(pool.get(type), name, ctClass);

            // 添加getter/setter
            CtMethod ctGetterMethod = CtNewMethod.getter(getterName(name), field);
            CtMethod ctSetterMethod = CtNewMethod.setter(setterName(name), field);

            ctClass.addField(field);
            ctClass.addMethod(ctGetterMethod);
            ctClass.addMethod(ctSetterMethod);
        }

        // 添加类到ClassLoader
        this.dynamicClass = ctClass.toClass(ClassDynamicFieldAdder.class.getClassLoader(), ClassDynamicFieldAdder.class.getProtectionDomain());
        this.classType =  ClassType.CLASS;

    }

    /**
     * An underscore-prefixed name keeps its underscore after the prefix, so _flowStatus gives
     * get_flowStatus and set_flowStatus; other names are capitalised, so status gives getStatus.
     */
    private String getterName(String name){
        if (name.startsWith("_")){
            return "get" + name;
        }
        return "get" + StrUtil.upperFirst(name);
    }

    private String setterName(String name){
        if (name.startsWith("_")){
            return "set" + name;
        }
        return "set" + StrUtil.upperFirst(name);
    }


}
