package com.facebook.drawee.c;

/**
 * Stand-in for the image library's controller builder base, written from this app's calls.
 */
public abstract class b_2 {
    /**
     * Whether a tap on a view whose image failed loads it again; SimpleDraweeView never retries.
     */
    public boolean d_3 = true;
}
