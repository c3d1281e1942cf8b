/*
 * Wraps Java reflection in a chained helper whose public fields hold the current class, instance,
 * constructor and method. Builder.on resolves a class by name or takes an existing object. Then
 * with() picks a constructor, create() builds the instance, call() picks a method and invoke()
 * runs it. Each selector overwrites the earlier choice, so one object tracks one constructor and
 * one method at a time.
 */
package com.huawei.hiai.pdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {
    public Class mClass;                   //构造类对象
    public Object mObject;                 //构造实例对象
    public Constructor mConstructor;       //构造方法
    public Method mMethod;                 //方法对象

    /**
     * The loader comes from the class of the name string, and when that loader is null, mClass is
     * left unset.
     */
    private Reflect(String className) throws ReflectiveOperationException {
        ClassLoader classLoader = (className.getClass()).getClassLoader();
        if (classLoader != null) {
            this.mClass = classLoader.loadClass(className);
        }
    }

    private Reflect(String className, ClassLoader loader) throws ReflectiveOperationException {
        this.mClass = loader.loadClass(className);
    }

    private Reflect(Object object) {
        this.mObject = object;
        this.mClass = object.getClass();
    }

    public Reflect call(String methodName, Class<?>... parameterTypes) throws ReflectiveOperationException {
        this.mMethod = this.mClass.getDeclaredMethod(methodName, parameterTypes);
        this.mMethod.setAccessible(true);
        return this;
    }

    /**
     * An instance is built only when none is stored yet, so an object made from an existing
     * instance keeps it. With no arguments the no-arg constructor is looked up here. With
     * arguments the constructor chosen earlier by with() is used, so with() must run first.
     */
    public Reflect create(Object... args) throws ReflectiveOperationException {
        if (mObject == null) {
            Object instance;
            if (args.length == 0) {
                this.mConstructor = this.mClass.getDeclaredConstructor();
                this.mConstructor.setAccessible(true);
                instance = mConstructor.newInstance();
            } else {
                instance = mConstructor.newInstance(args);
            }
            mObject = instance;
        }
        return this;
    }

    /**
     * getField finds only public fields, inherited ones included, and with a null mObject the
     * field is read as static.
     */
    public Object get(String key) throws ReflectiveOperationException {
        Field field = this.mClass.getField(key);
        field.setAccessible(true);
        return field.get(this.mObject);
    }

    public Field[] getAllFields() throws ReflectiveOperationException {
        return this.mClass.getDeclaredFields();
    }

    public Method[] getAllMethods() throws ReflectiveOperationException {
        return this.mClass.getDeclaredMethods();
    }

    /**
     * This runs the method last chosen by call(), and a null mObject works only for static
     * methods.
     */
    public Object invoke(Object... args) throws ReflectiveOperationException {
        return this.mMethod.invoke(this.mObject, args);
    }

    public Reflect with(Class<?>... parameterTypes) throws ReflectiveOperationException {
        this.mConstructor = this.mClass.getDeclaredConstructor(parameterTypes);
        this.mConstructor.setAccessible(true);
        return this;
    }

    public static class Builder {
        public static Class sClass;
        public static Object sObject;

        public static Reflect on(String className) throws Exception {
            return new Reflect(className);
        }

        public static Reflect on(String className, ClassLoader classLoader) throws ReflectiveOperationException {
            return new Reflect(className, classLoader);
        }

        public static Reflect on(Object object) {
            return new Reflect(object);
        }
    }
}
