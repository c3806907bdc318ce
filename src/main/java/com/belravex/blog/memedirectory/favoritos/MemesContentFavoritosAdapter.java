/*
 * Shows Vineta images in the imagen layout through an ImageLoader sized by widthImage, with the
 * same press, release and click touch animations as the favourites list. When a click animation
 * ends, it publishes the whole list through the static ViewerFragmentAdapter.content and starts
 * ViewerActivity. The intent carries the activity title, the isMemesFavoritosContent flag, the
 * fragment's static category position and the tapped position. getCount and setData accept a null
 * list, which stands for no data yet.
 */
package com.belravex.blog.memedirectory.favoritos;

import android.app.Activity;
import android.content.Intent;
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

import com.belravex.blog.memedirectory.R;
import com.belravex.blog.memedirectory.ViewerActivity;
import com.belravex.blog.memedirectory.ViewerFragmentAdapter;
import com.belravex.blog.memedirectory.vistas.Vineta;
import com.belravex.blog.memedirectory.utils.ImageLoader;

import java.util.List;

class MemesContentFavoritosAdapter extends BaseAdapter {
	
	Activity mContext;
	List<Vineta> vinetas;
	private ImageLoader imageLoader;
	int widthImage;
	/**
	 * Defaults to false until setIsMemesFavoritosContent is called. It is read when the viewer is
	 * launched, not when the row is built, so a later change still takes effect.
	 */
	private boolean isMemesFavoritosContent;

	public MemesContentFavoritosAdapter(Activity context, List<Vineta> imageList, int widthImage) {
		this.mContext = context;
		this.vinetas = imageList;
		this.widthImage = widthImage;
		
		imageLoader = new ImageLoader(context, widthImage);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData supplies any
		// data.
		return vinetas == null ? 0 : vinetas.size();
	}

	@Override
	public Vineta getItem(int position) {
		return vinetas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0, so the click path carries the position instead.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		if (v == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			v = inflater.inflate(R.layout.imagen, null);
		}

		ImageView image = (ImageView) v.findViewById(R.id.laimagen);
		imageLoader.DisplayImage(vinetas.get(position).getImgUrl(), image);
		
		v.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(mContext, R.anim.touchmeme);
					v.startAnimation(hyperspaceJumpAnimation);

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Move events are not consumed and fall through to the view's own touch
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

								@Override
								public void onAnimationEnd(Animation animation) {
										
									
									// The list is shared with the viewer by reference through the
									// static field, so a later setData that clears this list also
									// empties what was handed over.
									if(mContext != null){
										ViewerFragmentAdapter.content = vinetas;
										Intent i = new Intent(mContext,ViewerActivity.class);
										i.putExtra("name",mContext.getTitle());
										i.putExtra("from_memefavoritoscontent",isMemesFavoritosContent);
										i.putExtra("category_position",MemesContentFavoritosFragment.position);
										i.putExtra("position",position);
										mContext.startActivity(i);
									}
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
	

	public void setData(List<Vineta> vs){
		// The list is null while no data has arrived yet.
		if(vinetas != null)
			vinetas.clear();
		// vs must be a different list object from the current one, since the current list is
		// cleared before the swap.
		vinetas = vs;
	}
	
	public void setIsMemesFavoritosContent(boolean isMemesFavoritosContent) {
		this.isMemesFavoritosContent = isMemesFavoritosContent;
	}
	
}
