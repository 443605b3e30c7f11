// Stand-in for the map SDK's ImageProvider: written from this app's calls; the real SDK is not served.
package com.yandex.runtime.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageProvider {
    private final Bitmap image;

    private ImageProvider(Bitmap image) {
        this.image = image;
    }

    public static ImageProvider fromResource(Context context, int resourceId) {
        return new ImageProvider(BitmapFactory.decodeResource(context.getResources(), resourceId));
    }

    public static ImageProvider fromBitmap(Bitmap bitmap) {
        return new ImageProvider(bitmap);
    }

    public Bitmap getImage() {
        return image;
    }
}
