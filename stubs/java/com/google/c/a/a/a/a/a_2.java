package com.google.c.a.a.a.a;

/**
 * Stand-in for the desugar runtime's throwable helper, written from this app's calls.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
