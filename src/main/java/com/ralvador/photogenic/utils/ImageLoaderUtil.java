/*
 * Picks a Glide request for each image Type. COVER and OLD_COVER rewrite the URL through
 * OSSURL.transferURL with a thumbnail style. AVATAR does the same only for URLs containing
 * "ralvador" and otherwise loads the raw URL and circle-crops it on the device. ARTICLE and CUSTOM
 * load the raw URL center-cropped and cache only the transformed result. CircleTransform cuts the
 * central square and paints it as a circle into a pooled or new bitmap.
 */
package com.ralvador.photogenic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.oss.OSSURL;

/*
 * glide 加载库的封装，按图片类型（场景）选择不同的加载方式。
 */
public class ImageLoaderUtil {

    /**
     * Known types of images
     */
    public enum Type {COVER, OLD_COVER, AVATAR, CUSTOM, ARTICLE}

    ;

    //最核心的加载方法
    public static void displayImageByGlide(RequestManager glide, String image, ImageView view, Type type) {
        switch (type) {
            case COVER:
                // Shows cover_holder while loading and default_photo on failure;
                // DiskCacheStrategy.ALL caches both the source and the resized image.
                glide.load(OSSURL.transferURL(image, OSSURL.Style.STYLE_PHOTO_THUMBNAIL_COVER))
                        .placeholder(R.drawable.cover_holder)
                        .error(R.drawable.default_photo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade(200)
                        .into(view);
                break;
            case OLD_COVER:
                glide.load(OSSURL.transferURL(image, OSSURL.Style.STYLE_PHOTO_THUMBNAIL_OLD_COVER))
                        .placeholder(R.drawable.cover_holder)
                        .error(R.drawable.default_photo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade(200)
                        .into(view);
                break;
            case AVATAR:
                // Only URLs containing "ralvador" get the transferURL suffix. All other avatars,
                // including null, are circle-cropped on the device by CircleTransform.
                if (image != null && image.contains("ralvador"))
                    glide.load(OSSURL.transferURL(image, OSSURL.Style.STYLE_PORTRAIT_THUMBNAIL_100X100))
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade(100)
                            .into(view);
                else {
                    glide.load(image)
                            .fitCenter()
                            .transform(new CircleTransform(view.getContext(), image))
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade(100)
                            .into(view);
                }
                break;
            case ARTICLE:
                // RESULT caches only the transformed image; a grey placeholder shows while loading
                // and article_default_cover on failure.
                glide.load(image)
                        .placeholder(R.color.grey_200)
                        .error(R.drawable.article_default_cover)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .crossFade(200)
                        .into(view);
                break;

            case CUSTOM:
                // Uses the same grey colour for both the placeholder and the error state.
                glide.load(image)
                        .placeholder(R.color.grey_200)
                        .error(R.color.grey_200)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .crossFade(200)
                        .into(view);
                break;
            default:
                Log.e("ImageLoaderUtil", "wrong image type");
                break;
        }
    }

    /**
     * Glide transformation that crops to a circle; getId includes the URL, so the cached result is
     * kept per image.
     */
    public static class CircleTransform extends BitmapTransformation {
        String image;

        public CircleTransform(Context context, String image) {
            super(context);
            this.image = image;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }


        private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // A 400x300 source gives size 300, x 50 and y 0, selecting the central 300x300 square.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            // TODO this could be acquired from the pool too
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // Reuses a pooled bitmap of matching size when one is available; ARGB_8888 keeps the
            // area outside the circle transparent.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The squared image is drawn through a CLAMP shader, and anti-aliasing smooths the
            // circle's edge.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // For size 300, the circle is centred at (150,150) with radius 150, filling the
            // square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Cache key for the transformed bitmap; a null image becomes "null@rounded".
            return image + "@rounded";
        }
    };



}
