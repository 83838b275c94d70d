/*
 * Produces a Bitmap on request, given a Context to load it with.
 */
package com.example.imageview;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage
{
    public Bitmap getBitmap(Context context);
}
