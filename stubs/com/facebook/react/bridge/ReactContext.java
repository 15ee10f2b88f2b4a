// Stand-in for React Native's ReactContext: the app's Context plus the JS modules (no JS runs:
// what is sent to a JS module is printed and kept).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<String> jsCalls = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(final Class<T> moduleInterface) {
        return (T) Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class<?>[] {moduleInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String call = moduleInterface.getSimpleName() + "." + method.getName()
                                + (args == null ? "[]" : Arrays.toString(args));
                        System.out.println("JS <- " + call);
                        synchronized (jsCalls) {
                            jsCalls.add(call);
                        }
                        return null;
                    }
                });
    }

    public List<String> getJSCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }
}
