// Stand-in for React Native's ReactContext: the app's Context plus the JS modules (no JS runs:
// what is sent to a JS module is printed).
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ReactContext extends ContextWrapper {
    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(final Class<T> moduleInterface) {
        return (T) Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class<?>[] {moduleInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        System.out.println("JS <- " + moduleInterface.getSimpleName() + "." + method.getName()
                                + (args == null ? "[]" : Arrays.toString(args)));
                        return null;
                    }
                });
    }
}
