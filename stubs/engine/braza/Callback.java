// Stand-in for the native engine library "braza": a callback that Java registers by name
// (xxxCB(target, "method", post)), invoked by reflection; post=true delivers it later on the main looper.
package braza;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Callback {
    private final Object target;
    private final String method;
    private final boolean post;

    public Callback(Object target, String method, boolean post) {
        this.target = target;
        this.method = method;
        this.post = post;
    }

    /** Calls target.method(args...): now when post is false, else later on the main looper. */
    public void fire(final Object... args) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(args);
            }
        };
        if (post) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            call.run();
        }
    }

    private void invoke(Object[] args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target, args);
                        return;
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("no method " + method + " with " + args.length + " parameters on " + target.getClass());
    }
}
