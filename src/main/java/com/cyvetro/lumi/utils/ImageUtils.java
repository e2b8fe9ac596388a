/*
 * Loads raw drawable resources into bitmaps or bitmap drawables, frees the bitmaps held by image
 * views and buttons, and reads an image's width without decoding its pixels. Both loaders open the
 * resource as a stream, decode it and close the stream themselves, so the caller owns only the
 * returned object. The unload helpers recycle the bitmap before detaching it, so that bitmap must
 * not be in use by any other view.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * ImageUtils
 *
 *
 */
public class ImageUtils {


    // Create bitmap without cache support
    public static Bitmap createBitmapWithoutCache(Context activityContext, int imageId) {

        BitmapFactory.Options opt = new BitmapFactory.Options();

        opt.inPurgeable = true;
        opt.inInputShareable = false;
        // ALPHA_8 keeps only the alpha channel, so the bitmap returned here carries no colour
        // information.
        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
        InputStream is = activityContext.getResources().openRawResource(imageId);
        Bitmap image = BitmapFactory.decodeStream(is, null, opt);
        try {
            // The stream is closed after decoding; a failure to close is only printed, and the
            // decoded bitmap is still returned.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    // Create bitmap drawable without cache support
    public static BitmapDrawable createBitmapDrawableWithoutCache(Context activityContext, int imageId) {
        BitmapDrawable imageDrawable = null;
        // Resource id 0 means "no image": the method returns null without opening anything.
        if (imageId != 0){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = false;
            InputStream is = activityContext.getResources().openRawResource(imageId);
            Bitmap image = BitmapFactory.decodeStream(is, null, opt);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Unlike createBitmapWithoutCache, no colour config is set here, so the decoder's
            // default is used.
            imageDrawable = new BitmapDrawable(activityContext.getResources(), image);
        }
        return imageDrawable;
    }

    // release bitmap of one image view
    public static void unloadImageView(ImageView vImg){

        if (vImg != null && vImg.getDrawable() != null && vImg.getDrawable() instanceof BitmapDrawable){

            BitmapDrawable drawable = (BitmapDrawable) vImg.getDrawable();
            Bitmap image = drawable.getBitmap();
            // recycle frees the pixel memory at once; the view is cleared next so it never draws a
            // recycled bitmap.
            if (image != null) image.recycle();
            vImg.setImageBitmap(null);
        }
    }

    // release bitmap of one button
    public static void unloadButton(Button btn){
        if (btn != null && btn.getBackground() != null && btn.getBackground() instanceof BitmapDrawable){
            BitmapDrawable drawable = (BitmapDrawable) btn.getBackground();
            Bitmap image = drawable.getBitmap();
            if (image != null) image.recycle();
            btn.setBackground(null);
        }
    }

    // Get the image width from the resource id
    public static int getResourceImageWidth(Context activityContext, int resourceId){
        // get sprite size
        int imageWidth = 0;
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // With inJustDecodeBounds only the size fields are filled and no pixels are allocated; if
        // decoding fails, outWidth is -1.
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activityContext.getResources(), resourceId, dimensions);
        imageWidth = dimensions.outWidth;
        return imageWidth;
    }
}
