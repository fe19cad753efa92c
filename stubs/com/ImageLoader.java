// Stand-in for the image loading library: loads a drawable resource id, or a content/file Uri
// (scaled down on decode), into an ImageView; an unreadable Uri shows the placeholder.
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class ImageLoader {
    private static final int MAX_SIZE = 512;

    private final Context context;
    private Object model;
    private ImageOptions options = new ImageOptions();

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /** model is a drawable resource id (Integer) or a content/file Uri. */
    public ImageLoader load(Object model) {
        this.model = model;
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return;
        }
        Bitmap bitmap = model instanceof Uri ? decode((Uri) model) : null;
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (options.getPlaceholder() != 0) {
            view.setImageResource(options.getPlaceholder());
        } else {
            view.setImageDrawable(null);
        }
    }

    private Bitmap decode(Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        read(uri, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return read(uri, opts);
    }

    private Bitmap read(Uri uri, BitmapFactory.Options opts) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
