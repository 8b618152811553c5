package com.facebook.drawee.a.a;

/**
 * Stand-in for the image library's entry point, written from this app's calls: a() gives a new
 * controller builder.
 */
public final class b_2 {
    private b_2() {
    }

    public static d a() {
        return new d();
    }
}
