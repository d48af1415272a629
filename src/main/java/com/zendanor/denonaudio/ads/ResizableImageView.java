/*
 * Measures the view to the full width it is offered and a height scaled from its drawable's
 * intrinsic aspect ratio. Without a drawable of known size, it falls back to normal ImageView
 * measuring.
 */
package com.zendanor.denonaudio.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as its parent allows, as high as its image's aspect ratio makes it.
 */
public class ResizableImageView extends ImageView {

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// For a width of 1080 and a 400x200 image, the height is 1080*200/400 = 540.
			// Multiplying before dividing keeps integer division from losing precision.
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
