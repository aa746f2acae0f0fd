/*
 * Process-wide LRU cache of drawables keyed by string. getInstance creates it once from the first
 * context. salvarDrawable stores bitmap drawables as they are and renders any other drawable into
 * a new ARGB_8888 bitmap first. The memory budget and each entry's cost are both counted in
 * kilobytes.
 */
package br.com.dalsatra.passenger.drivermachine.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/** Imagens já baixadas, em memória (LRU limitado a 1/8 da memória do app). */
public class BitmapDrawableCache {

    /**
     * Created once; later contexts passed to getInstance are ignored.
     */
    private static BitmapDrawableCache instance;

    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache;

    private BitmapDrawableCache(Context ctx) {
        // The application's resources, so the static instance holds no Activity.
        resources = ctx.getApplicationContext().getResources();
        // Budget in KB: with a 256 MB heap, 262144 KB / 8 = 32768 KB.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Same unit as the budget. A 100×100 ARGB_8888 bitmap is 40000 bytes, which gives
                // 39 KB. The minimum of 1 stops tiny bitmaps from counting as free.
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    /**
     * synchronized, so two threads cannot each create an instance.
     */
    public static synchronized BitmapDrawableCache getInstance(Context ctx) {
        if (instance == null) instance = new BitmapDrawableCache(ctx);
        return instance;
    }

    public BitmapDrawable getDrawable(String key) {
        // null when the key was never stored or has been evicted.
        return cache.get(key);
    }

    /** Outros tipos de Drawable são desenhados num Bitmap antes de guardar. */
    public void salvarDrawable(String key, Drawable drawable) {
        if (key == null || drawable == null) return;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            cache.put(key, (BitmapDrawable) drawable);
            return;
        }
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as plain colours, are not cached.
        if (w <= 0 || h <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        cache.put(key, new BitmapDrawable(resources, bitmap));
    }
}
