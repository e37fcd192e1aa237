package com.galveno.jlcore.callback;

/** Continuation handed to SDK steps; the arguments depend on the step. */
public interface MethodPasser {
    void onPass(Object... args);
}
