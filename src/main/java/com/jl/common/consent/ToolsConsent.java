/*
 * Holds a shared UTF-8 Charset constant, and the private constructor blocks instances.
 */
package com.jl.common.consent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ToolsConsent {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private ToolsConsent() {
    }
}
