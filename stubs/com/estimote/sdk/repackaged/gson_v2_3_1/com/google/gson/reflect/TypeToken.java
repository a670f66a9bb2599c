package com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Stand-in for the TypeToken that the Estimote SDK repackages: the type argument of an anonymous subclass. */
public abstract class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public final Type getType() { return type; }
}
