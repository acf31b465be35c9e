// Stand-in for the Cocoa-Java class NSSelector: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NSSelector extends NSObject {
    private final String name;
    private final Class[] parameterTypes;

    public NSSelector(String name, Class[] parameterTypes) {
        this.name = name;
        this.parameterTypes = (null == parameterTypes) ? new Class[0] : parameterTypes.clone();
    }

    public String name() {
        return name;
    }

    int parameterCount() {
        return parameterTypes.length;
    }

    public boolean implementedByObject(Object target) {
        return null != target && !candidates(target.getClass()).isEmpty();
    }

    public Object invoke(Object target, Object[] args) {
        if (null == target) {
            throw new IllegalArgumentException("NSSelector " + this + ": null target");
        }
        Object[] arguments = (null == args) ? new Object[0] : args;
        Method method = find(target.getClass(), arguments);
        if (null == method) {
            throw new IllegalArgumentException("NSSelector " + this + " not implemented by "
                    + target.getClass().getName());
        }
        try {
            // Exceptions thrown inside the called method come out as themselves, or wrapped in a
            // RuntimeException if checked, where Cocoa-Java's NSSelector.invoke throws an
            // InvocationTargetException.
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, arguments);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public Object invoke(Object target, Object arg) {
        return invoke(target, new Object[] { arg });
    }

    public Object invoke(Object target, Object arg1, Object arg2) {
        return invoke(target, new Object[] { arg1, arg2 });
    }

    public static Object invoke(String name, Class[] parameterTypes, Object target, Object[] args) {
        return new NSSelector(name, parameterTypes).invoke(target, args);
    }

    // The methods of that name and argument count, any visibility, most derived class first.
    private List<Method> candidates(Class type) {
        List<Method> found = new ArrayList<>();
        for (Class c = type; null != c; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == parameterTypes.length
                        && !m.isBridge() && !overridden(found, m)) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    private static boolean overridden(List<Method> found, Method m) {
        for (Method f : found) {
            if (Arrays.equals(f.getParameterTypes(), m.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    // Declared types are matched loosely: exact types first, then a method whose parameters accept
    // the actual arguments, then any method of that name and count.
    private Method find(Class type, Object[] args) {
        // Methods are picked by name and argument count, with the first candidate used even when
        // the arguments do not fit its parameters, so a call can reach a method that Cocoa-Java,
        // which looks methods up by their exact parameter types, would not find.
        List<Method> found = candidates(type);
        if (found.isEmpty() || args.length != parameterTypes.length) {
            return null;
        }
        Method chosen = null;
        for (Method m : found) {
            if (Arrays.equals(m.getParameterTypes(), parameterTypes)) {
                chosen = m;
                break;
            }
        }
        if (null == chosen) {
            for (Method m : found) {
                if (accepts(m.getParameterTypes(), args)) {
                    chosen = m;
                    break;
                }
            }
        }
        if (null == chosen) {
            chosen = found.get(0);
        }
        try {
            chosen.setAccessible(true);
        } catch (RuntimeException e) {
            // A method of a class in a closed module stays as it is; public ones still work.
        }
        return chosen;
    }

    private static boolean accepts(Class[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class t = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (null == args[i] ? types[i].isPrimitive() : !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class boxed(Class primitive) {
        if (int.class == primitive) return Integer.class;
        if (boolean.class == primitive) return Boolean.class;
        if (long.class == primitive) return Long.class;
        if (double.class == primitive) return Double.class;
        if (float.class == primitive) return Float.class;
        if (short.class == primitive) return Short.class;
        if (byte.class == primitive) return Byte.class;
        if (char.class == primitive) return Character.class;
        return Void.class;
    }

    // Selectors are equal when they name the same method with the same number of arguments.
    public boolean equals(Object other) {
        return other instanceof NSSelector && name.equals(((NSSelector) other).name)
                && parameterTypes.length == ((NSSelector) other).parameterTypes.length;
    }

    public int hashCode() {
        return name.hashCode() * 31 + parameterTypes.length;
    }

    public String toString() {
        return name + "(" + parameterTypes.length + ")";
    }
}
