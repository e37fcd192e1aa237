package com.galveno.common;

public final class R {
}
