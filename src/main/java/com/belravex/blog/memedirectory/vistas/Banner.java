/*
 * A view that draws a drawable as its background and sizes its height to match the logo's aspect
 * ratio at the width it is offered. The constructors measure with gato_512 but paint the creator
 * drawable as the background. setDrawableResource later loads an asset from "templates/" and uses
 * it both for measuring and as the background.
 */
package com.belravex.blog.memedirectory.vistas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.belravex.blog.memedirectory.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Banner extends View {
	private Drawable logo;
	private Context context;

	public Banner(Context context) {
		super(context);
		this.context=context;
		logo =  context.getResources().getDrawable(R.drawable.gato_512);
		this.setBackgroundResource(R.drawable.creator);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		logo =  context.getResources().getDrawable(R.drawable.gato_512);
		this.setBackgroundResource(R.drawable.creator);
	}

	public Banner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		logo =  context.getResources().getDrawable(R.drawable.gato_512);
		this.setBackgroundResource(R.drawable.creator);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure mode is ignored, and the full size in the width spec is always taken.
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// height keeps the logo's aspect ratio
		int height = (width * logo.getIntrinsicHeight()) / logo.getIntrinsicWidth();

		// For example, a 1080-pixel width with a 512×256 logo gives 1080*256/512 = 540, and
		// integer division drops any remainder.
		setMeasuredDimension(width, height);
	}

	@SuppressWarnings("deprecation")
	public void setDrawableResource(String resource){
		try {
			// The asset is read from "templates/<resource>". On an IOException the previous logo
			// is kept and is applied as the background again below.
			InputStream is = context.getAssets().open("templates"+File.separator+resource);
			logo=Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// setBackground exists only from Jelly Bean onwards, so older versions use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){
			this.setBackgroundDrawable(logo);
		}
		else
			this.setBackground(logo);

		this.invalidate();
	}
}
