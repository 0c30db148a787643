/*
 * Stand-in for the support library's Palette (palette-v7 is not served at a usable version): it
 * hands on to the served androidx.palette. Not the app's own logic.
 */
package android.support.v7.graphics;

import android.graphics.Bitmap;

public final class Palette {
    private final androidx.palette.graphics.Palette palette;

    private Palette(androidx.palette.graphics.Palette palette) {
        this.palette = palette;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public Swatch getDarkVibrantSwatch() {
        androidx.palette.graphics.Palette.Swatch swatch = palette.getDarkVibrantSwatch();
        return swatch == null ? null : new Swatch(swatch);
    }

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static final class Builder {
        private final androidx.palette.graphics.Palette.Builder builder;

        Builder(Bitmap bitmap) {
            builder = androidx.palette.graphics.Palette.from(bitmap);
        }

        /**
         * Unlike the support library's Builder, whose generate returns the AsyncTask it starts,
         * this one returns nothing, so a caller here gets no task to cancel or wait on.
         */
        public void generate(final PaletteAsyncListener listener) {
            builder.generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(androidx.palette.graphics.Palette palette) {
                    listener.onGenerated(new Palette(palette));
                }
            });
        }
    }

    public static final class Swatch {
        private final androidx.palette.graphics.Palette.Swatch swatch;

        Swatch(androidx.palette.graphics.Palette.Swatch swatch) {
            this.swatch = swatch;
        }

        public int getRgb() {
            return swatch.getRgb();
        }

        public int getTitleTextColor() {
            return swatch.getTitleTextColor();
        }
    }
}
