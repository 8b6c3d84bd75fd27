package com.braleno.sdk.parsing;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a type argument at run time: new TypeReference&lt;AdResponse&gt;() {}.getType() is
 * AdResponse.class.
 */
public abstract class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        // Only a subclass that states the type argument works; a raw subclass makes this cast
        // throw.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
