/*
 * Each new instance draws its account and password from SecureRandom over lower-case letters and
 * digits.
 */
package com.galveno.jldata.proxy;

import java.security.SecureRandom;

/** A fresh random account name and password for the attribution server's third-party login. */
public class AccountGenerator {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * The account has 12 characters in all: "jl" plus 10 random ones.
     */
    public final String account = "jl" + randomText(10);
    public final String password = randomText(12);

    private static String randomText(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(36) picks each of the 36 characters with equal chance.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
