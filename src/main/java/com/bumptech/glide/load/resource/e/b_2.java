package com.bumptech.glide.load.resource.e;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.h.h;
import com.bumptech.glide.load.engine.r;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.p;

/**
 * Converts {@link Bitmap} resources into {@link BitmapDrawable} resources.
 */
public class b_2 implements d<Bitmap, BitmapDrawable> {
    private final Resources a;
    private final com.bumptech.glide.load.engine.a.e b;

    public b_2(Resources resources, com.bumptech.glide.load.engine.a.e bitmapPool) {
        this.a = h.a(resources);
        this.b = h.a(bitmapPool);
    }

    @Override
    public r<BitmapDrawable> a(r<Bitmap> toTranscode, i options) {
        // Passes the held Resources, the pool and the Bitmap from toTranscode to p.a; options is
        // never read.
        return p.a(a, b, toTranscode.c());
    }
}
