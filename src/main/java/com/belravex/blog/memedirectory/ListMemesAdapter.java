/*
 * Binds a list of Vineta to grid cells. getView inflates R.layout.vineta when no recycled view is
 * given, has ImageLoader show the item's image URL in memeimagen, and writes its name in
 * titulomeme with a font from the assets. Touches play press, release or click animations. When
 * the click animation ends, the adapter calls onItemSelected on its context, which must therefore
 * be an Activity implementing TitlesFragment.OnItemSelectedListener.
 */
package com.belravex.blog.memedirectory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravex.blog.memedirectory.utils.ImageLoader;
import com.belravex.blog.memedirectory.vistas.Vineta;

import java.util.List;

class ListMemesAdapter extends BaseAdapter {

	Context mContext;
	List<Vineta> vinetas;
	private Typeface font;
	int widthImage;
	private ImageLoader imageLoader;

	public ListMemesAdapter(Context context, List<Vineta> objects, int widthImage) {
		mContext = context;
		this.vinetas = objects;
		this.widthImage = widthImage;
		imageLoader = new ImageLoader(context.getApplicationContext(), widthImage);
		// The font is created once per adapter, not on each bind.
		font = Typeface.createFromAsset(context.getAssets(), "fuente.ttf");
	}

	@Override
	public int getCount() {
		return vinetas.size();
	}

	@Override
	public Vineta getItem(int position) {
		return vinetas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View rowView = v;
		if (rowView == null) {
			// This cast requires the adapter's context to be an Activity.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(R.layout.vineta, null);
		}
		ImageView image = (ImageView) rowView.findViewById(R.id.memeimagen);    
		// Pedimos al cargador de imágenes que proporcione la url de la foto y
		// lo asocie con la vista de la imagen
		imageLoader.DisplayImage(vinetas.get(position).getImgUrl(), image);

		TextView tv = (TextView) rowView.findViewById(R.id.titulomeme);
		tv.setTypeface(font);

		String nom = vinetas.get(position).getNombre();
		tv.setText(nom);

		// A new listener is set on every bind. It captures this bind's position, so a recycled row
		// reports the item it now shows.
		rowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Animation hyperspaceJumpAnimation;
				// Returning true on ACTION_DOWN keeps the later events of the same gesture coming
				// to this view.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.touchmeme);
					v.startAnimation(hyperspaceJumpAnimation);
					return true;
				} else if( event.getAction() == MotionEvent.ACTION_MOVE) {
					// Moves are not consumed and start no animation.
					return false;
				} else if( event.getAction() == MotionEvent.ACTION_CANCEL) {
					hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.releasememe);
					v.startAnimation(hyperspaceJumpAnimation);
					return true;
				}else if( event.getAction() == MotionEvent.ACTION_UP) {
					// Selection waits until the click animation ends, so the animation plays in
					// full before the listener acts.
					hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.clickmeme);
					hyperspaceJumpAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							((TitlesFragment.OnItemSelectedListener) mContext).onItemSelected(position);							
						}
						
					});
					v.startAnimation(hyperspaceJumpAnimation);
					Log.e("up", "yea");
					return true;
				}



				// Other actions are not consumed.
				return false;
			}
		});

		return rowView;
	}

	public void clearCache() {
		if(imageLoader != null)
			imageLoader.clearCache();
	}

	/**
	 * clear() empties the list object held so far, which the caller that passed it in may still
	 * share, before the field is pointed at vs. No notifyDataSetChanged is called here, so the
	 * grid refreshes only when a caller does it.
	 */
	public void setData(List<Vineta> vs) {
		vinetas.clear();
		vinetas = vs;
	}
}
