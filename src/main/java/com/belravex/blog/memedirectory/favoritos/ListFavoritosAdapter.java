/*
 * Shows a list of Vineta items as vineta-layout rows, each with an image loaded by an ImageLoader
 * sized by widthImage and a title in a font loaded from the assets. Each row's touch listener
 * plays press, release and click animations. When the click animation ends it calls onItemSelected
 * with the row position on the context, so that context must be an Activity implementing
 * OnItemSelectedListener. setData swaps in a new list and clearCache empties the loader's cache.
 */
package com.belravex.blog.memedirectory.favoritos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravex.blog.memedirectory.R;
import com.belravex.blog.memedirectory.favoritos.TitlesFavoritosFragment.OnItemSelectedListener;
import com.belravex.blog.memedirectory.utils.ImageLoader;
import com.belravex.blog.memedirectory.vistas.Vineta;

import java.util.List;

class ListFavoritosAdapter extends BaseAdapter {

	Context mContext;
	List<Vineta> vinetas;
	private ImageLoader imageLoader;
	int widthImage;
	private Typeface font;

	public ListFavoritosAdapter(Context context, List<Vineta> objects, int widthImage) {
		mContext = context;
		this.vinetas = objects;
		this.widthImage = widthImage;
		imageLoader = new ImageLoader(context.getApplicationContext(), widthImage);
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
	public long getItemId(final int position) {
		// Every row reports id 0, so ids cannot tell rows apart and the click path passes the
		// position instead.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// Recycled rows keep their old views, but image, title and touch listener are all set
		// again below on every call, so nothing from the previous position remains.
		if (v == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			v = inflater.inflate(R.layout.vineta, null);
		}

		ImageView image = (ImageView) v.findViewById(R.id.memeimagen);
		imageLoader.DisplayImage(vinetas.get(position).getImgUrl(), image);
		TextView tv = (TextView) v.findViewById(R.id.titulomeme);
		
		tv.setTypeface(font);
		String nom = vinetas.get(position).getNombre();

		tv.setText(nom);

		v.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(mContext, R.anim.touchmeme);
					v.startAnimation(hyperspaceJumpAnimation);

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Move events are not consumed, so they fall through to the view's own touch
					// handling.
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(mContext, R.anim.releasememe);
					v.startAnimation(hyperspaceJumpAnimation);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(mContext, R.anim.clickmeme);
					hyperspaceJumpAnimation
							.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								// Selection fires only after the click animation finishes, and the
								// cancel branch attaches no listener, so a cancelled gesture never
								// selects.
								@Override
								public void onAnimationEnd(Animation animation) {
									((OnItemSelectedListener) mContext)
											.onItemSelected(position);
								}
							});
					v.startAnimation(hyperspaceJumpAnimation);
					Log.e("up", "yea");
				} else {
					return false;
				}
				return true;

			}
		});
		return v;

	}
	

	/**
	 * vs must be a different list object from the current one, since the current list is cleared
	 * before the swap.
	 */
	public void setData(List<Vineta> vs){
		vinetas.clear();
		vinetas = vs;
	}
	
	public void clearCache(){
		if(imageLoader != null)
			imageLoader.clearCache();
	}

	

}
