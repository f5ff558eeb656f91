package com.calratra.progression;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Loader dialog shown while network calls run. Only loader 4 exists: a spinner on a transparent
 * window, tinted with setColor. Any other loader number shows the same spinner.
 */
public class Progression extends ProgressDialog {

    /**
     * Set in onCreate, which runs on the first show, so it is null until then and applyColor
     * waits.
     */
    private ProgressBar mProgressBar;
    /**
     * Null until setColor is called; the spinner then keeps the color from ProgressionTheme.
     */
    private Integer mColor;

    public Progression(Context context) {
        super(context, R.style.ProgressionTheme);
    }

    /**
     * Creates the loader; show() puts it on screen.
     */
    public static Progression initProgression(Context context, int loader) {
        // The loader number is not read, so every call returns the same spinner dialog.
        return new Progression(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the stock progress layout with the loader's own.
        setContentView(R.layout.loader1);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Applies a color set before the first show, now that the bar exists.
        applyColor();
    }

    /**
     * Tints the spinner; may be called before the dialog is first shown.
     */
    public void setColor(int color) {
        mColor = color;
        applyColor();
    }

    private void applyColor() {
        if (mProgressBar == null || mColor == null) {
            return;
        }
        Drawable drawable = mProgressBar.getIndeterminateDrawable();
        if (drawable != null) {
            // mutate() keeps the tint on this drawable instead of the state shared with other
            // spinners loaded from the same resource.
            drawable.mutate().setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
