// Part of the Cocoa stand-in: the nib loader. Cocoa's nibs are archived object graphs; here a nib is
// a small XML file in the resources folder, one element per object (see the README).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.*;

import java.io.File;
import java.lang.reflect.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

class NibLoader {
    /** The objects made by each nib load, by id and outlet name, for the driver's outlet lookup. */
    static final Map<Object, Map<String, Object>> namedObjectsByOwner = Collections.synchronizedMap(new WeakHashMap<>());

    /** The owner of the nib that made each window, for the driver's outlet commands. */
    private static final Map<NSWindow, Object> ownersOfWindows = Collections.synchronizedMap(new WeakHashMap<>());

    static Object ownerOfWindow(NSWindow window) {
        return ownersOfWindows.get(window);
    }

    private final Object owner;
    private final Map<String, Object> named = new LinkedHashMap<>();
    private final List<Object> made = new ArrayList<>();
    private final List<Runnable> pendingAttributes = new ArrayList<>();

    private NibLoader(Object owner) {
        this.owner = owner;
        named.put("owner", owner);
        named.put("app", NSApplication.sharedApplication());
    }

    static boolean load(String name, Object owner) {
        // As in Cocoa, the name may carry the .nib extension or not.
        String path = NSBundle.mainBundle().pathForResource(name.endsWith(".nib") ? name.substring(0, name.length() - 4) : name, "nib");
        if (null == path) {
            return false;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
            NibLoader loader = new NibLoader(owner);
            for (Element child : children(root)) {
                loader.build(child, null);
            }
            // Attributes refer to objects anywhere in the nib, so they are set once all exist.
            for (Runnable r : loader.pendingAttributes) {
                r.run();
            }
            namedObjectsByOwner.computeIfAbsent(owner, k -> new LinkedHashMap<>()).putAll(loader.named);
            for (Object o : loader.made) {
                // awakeFromNib is sent only to objects of the program's own classes and then to
                // the owner, whereas Cocoa sends it to every object unarchived from the nib that
                // responds to it, framework objects included.
                if (!o.getClass().getName().startsWith("com.apple.cocoa.") && o != owner) {
                    awake(o);
                }
            }
            awake(owner);
            return true;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Can't load nib " + name + ": " + e, e);
        }
    }

    private static List<Element> children(Element e) {
        List<Element> result = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static void awake(Object o) {
        Method m = findMethod(o.getClass(), "awakeFromNib", 0);
        // An awakeFromNib that only a framework class declares is not called here, so a project
        // subclass that does not override it gets no call, unlike in Cocoa.
        if (null != m && !m.getDeclaringClass().getName().startsWith("com.apple.cocoa.")) {
            call(m, o);
        }
    }

    private static Object call(Method m, Object target, Object... args) {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Method findMethod(Class c, String name, int argCount) {
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == argCount) {
                    return m;
                }
            }
        }
        return null;
    }

    private static Class classNamed(String name) throws ClassNotFoundException {
        if (name.indexOf('.') >= 0) {
            return Class.forName(name);
        }
        for (String prefix : new String[] { "com.apple.cocoa.application.", "com.apple.cocoa.foundation.", "" }) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private Object build(Element e, Object parent) throws Exception {
        Constructor ctor = classNamed(e.getTagName()).getDeclaredConstructor();
        ctor.setAccessible(true);
        Object object = ctor.newInstance();
        made.add(object);
        if (object instanceof NSWindow) {
            ownersOfWindows.put((NSWindow) object, owner);
        }
        if (e.hasAttribute("id")) {
            named.put(e.getAttribute("id"), object);
        }
        if (e.hasAttribute("outlet")) {
            named.putIfAbsent(e.getAttribute("outlet"), object);
            setField(owner, e.getAttribute("outlet"), object);
        }
        if (object instanceof NSWindow && null == ((NSWindow) object).contentView()) {
            ((NSWindow) object).setContentView(new NSView());
        }
        boolean firstView = true;
        for (Element child : children(e)) {
            Object o = build(child, object);
            if (object instanceof NSWindow && o instanceof NSView) {
                NSWindow w = (NSWindow) object;
                if (firstView) {
                    w.setContentView((NSView) o);
                } else {
                    w.contentView().addSubview((NSView) o);
                }
                firstView = false;
            } else {
                nest(object, o);
            }
        }
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr a = (Attr) attributes.item(i);
            String key = a.getName(), value = a.getValue();
            switch (key) {
                case "id":
                case "outlet":
                    break;
                case "set":
                    pendingAttributes.add(() -> {
                        for (String target : value.trim().split("\\s+")) {
                            int dot = target.indexOf('.');
                            setField(reference(target.substring(0, dot)), target.substring(dot + 1), object);
                        }
                    });
                    break;
                case "main":
                    if (object instanceof NSMenu && "true".equals(value)) {
                        NSApplication.sharedApplication().setMainMenu((NSMenu) object);
                    }
                    break;
                case "visible":
                    if (object instanceof NSWindow && "true".equals(value)) {
                        pendingAttributes.add(() -> ((NSWindow) object).makeKeyAndOrderFront(null));
                    }
                    break;
                default:
                    pendingAttributes.add(() -> setAttribute(object, key, value));
            }
        }
        return object;
    }

    /** Puts a child object into its parent, as the nib's nesting says. */
    private static void nest(Object parent, Object child) {
        if (parent instanceof NSMenu && child instanceof NSMenuItem) {
            ((NSMenu) parent).addItem((NSMenuItem) child);
        } else if (parent instanceof NSMenuItem && child instanceof NSMenu) {
            ((NSMenuItem) parent).setSubmenu((NSMenu) child);
        } else if (parent instanceof NSPopUpButton && child instanceof NSMenuItem) {
            NSPopUpButton popup = (NSPopUpButton) parent;
            popup.menu().addItem((NSMenuItem) child);
        } else if (parent instanceof NSView && child instanceof NSMenu) {
            ((NSView) parent).setMenu((NSMenu) child);
        } else if (parent instanceof NSTableView && child instanceof NSTableColumn) {
            ((NSTableView) parent).addTableColumn((NSTableColumn) child);
        } else if (parent instanceof NSTabView && child instanceof NSTabViewItem) {
            ((NSTabView) parent).addTabViewItem((NSTabViewItem) child);
        } else if (parent instanceof NSTabViewItem && child instanceof NSView) {
            ((NSTabViewItem) parent).setView((NSView) child);
        } else if (parent instanceof NSScrollView && child instanceof NSView) {
            ((NSScrollView) parent).setDocumentView((NSView) child);
        } else if (parent instanceof NSMatrix && child instanceof NSCell) {
            ((NSMatrix) parent).addCell((NSCell) child);
        } else if (parent instanceof NSView && child instanceof NSView) {
            ((NSView) parent).addSubview((NSView) child);
        }
    }

    private Object reference(String name) {
        if (!named.containsKey(name)) {
            throw new IllegalArgumentException("Nib refers to unknown object '" + name + "'");
        }
        return named.get(name);
    }

    private void setAttribute(Object object, String key, String value) {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        Method m = findMethod(object.getClass(), setter, 1);
        if (null == m) {
            // an outlet of a project object (a field without a setter) names another nib object
            setField(object, key, reference(value));
            return;
        }
        Class type = m.getParameterTypes()[0];
        Object arg;
        if (type == String.class) {
            arg = value;
        } else if (type == int.class || type == Integer.class) {
            arg = Integer.valueOf(value);
        } else if (type == long.class) {
            arg = Long.valueOf(value);
        } else if (type == float.class) {
            arg = Float.valueOf(value);
        } else if (type == double.class) {
            arg = Double.valueOf(value);
        } else if (type == boolean.class) {
            arg = Boolean.valueOf(value);
        } else if (type == NSSelector.class) {
            arg = new NSSelector(value.endsWith(":") ? value.substring(0, value.length() - 1) : value, new Class[] { Object.class });
        } else if (type == NSImage.class) {
            arg = NSImage.imageNamed(value);
        } else if (!named.containsKey(value) && type.isAssignableFrom(String.class)) {
            arg = value;
        } else {
            arg = reference(value);
        }
        call(m, object, arg);
    }

    static void setField(Object target, String name, Object value) {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(target.getClass().getName() + " has no outlet " + name);
    }
}
