// Stand-in for the lzy image picker's CropImageView (com.lzy.widget:imagepicker, served by no registry):
// only its crop-window Style is used by the app.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the image like a plain image view; lzy's CropImageView also draws the crop frame and
 * supports zooming and cropping.
 */
public class CropImageView extends AppCompatImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
