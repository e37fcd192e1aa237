/*
 * An immutable name and value pair, and the value may be any object.
 */
package com.jl.common.proxy;

public class Pair {

    public final String name;
    public final Object value;

    public Pair(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
