// Stands in for the lib.frame framework: binds @BindView fields and @OnClick methods by reflection.
package lib.frame.module.ui;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class ViewBinder {

    /**
     * Sets every @BindView field of target's class and superclasses from root, and wires the ids of
     * each @OnClick method (most-derived declaration of a name only) to that method.
     */
    public static void bind(final Object target, View root) {
        Set<String> seen = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && !isPlatform(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                BindView bv = f.getAnnotation(BindView.class);
                if (bv == null) continue;
                f.setAccessible(true);
                try {
                    f.set(target, root.findViewById(bv.value()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot bind " + c.getName() + "." + f.getName(), e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                if (oc == null || !seen.add(m.getName())) continue;
                m.setAccessible(true);
                for (int id : oc.value()) {
                    View v = root.findViewById(id);
                    if (v != null) v.setOnClickListener(clicked -> invoke(m, target, clicked));
                }
            }
        }
    }

    private static boolean isPlatform(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.");
    }

    private static void invoke(Method m, Object target, View v) {
        try {
            m.invoke(target, v);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
