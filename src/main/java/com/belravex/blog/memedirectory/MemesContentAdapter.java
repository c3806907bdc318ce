/*
 * Backs a grid of meme images. Each cell is inflated once and recycled. Its picture is loaded by
 * URL through ImageLoader at the width the adapter was given, and touches on the cell play
 * animations. Releasing a touch plays a click animation. When that animation ends, the whole list
 * is published to ViewerFragmentAdapter.content and ViewerActivity opens at the touched position.
 */
package com.belravex.blog.memedirectory;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belravex.blog.memedirectory.vistas.Vineta;
import com.belravex.blog.memedirectory.utils.ImageLoader;

import java.util.List;

class MemesContentAdapter extends BaseAdapter {
	
	private ImageLoader imageLoader; 
	Activity mContext;
	List<Vineta> vinetas;
	int widthImage;
	
	private boolean isMemesContent;
	
	public MemesContentAdapter(Activity context, List<Vineta> imageList, int widthImage) {
		mContext = context;
		this.vinetas = imageList;
		this.widthImage = widthImage;
		imageLoader = new ImageLoader(context, widthImage);
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid can be attached before data arrives; getItem
		// and getView still expect a non-null list.
		return (vinetas==null)?0:vinetas.size();
	}

	@Override
	public Vineta getItem(int position) {
		return vinetas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart; the touch handler relies on
		// position instead.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		if(v==null) {
			// Recycled views skip this inflation and only get a new image and listener below.
			v = mContext.getLayoutInflater().inflate(R.layout.imagen, null);
		}
		ImageView image = (ImageView) v.findViewById(R.id.laimagen);
		imageLoader.DisplayImage(vinetas.get(position).getImgUrl(), image);
		// A new listener is set on every call and replaces the one on a recycled view, so the
		// captured position always matches the row now shown.
		v.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the down event (returning true) is what lets the later up or cancel of
				// the same gesture reach this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	Animation ss = AnimationUtils.loadAnimation(mContext, R.anim.touchmeme);
		            v.startAnimation(ss);
		        } else if (event.getAction() == MotionEvent.ACTION_UP) {
		        	Animation ss = AnimationUtils.loadAnimation(mContext, R.anim.clickmeme);
		        	ss.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {	
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The list travels through a static field, not the intent. The extras
							// carry the activity title, the isMemesContent flag, the fragment's
							// static category position and the touched position.
							if(mContext!=null) {
								ViewerFragmentAdapter.content = vinetas;
								Intent i  = new Intent(mContext, ViewerActivity.class);
								i.putExtra("name",  mContext.getTitle());
								i.putExtra("from_memecontent",  isMemesContent);
								i.putExtra("category_position",  MemesContentFragment.position);
								i.putExtra("position", position);
								mContext.startActivity(i);
							} 
						}
					});
		            v.startAnimation(ss);
		            Log.e("up", "yea");
		        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	Animation ss = AnimationUtils.loadAnimation(mContext, R.anim.releasememe);
		            v.startAnimation(ss);
		        } else {
		        	// moves and other events are not consumed
		        	return false;
		        }
				return true;
				}
		});

		return v;
	}
	
	public void setData(List<Vineta> vs) {
		// The list is null while no data has arrived yet.
		if(vinetas != null)
			vinetas.clear();
		// The old list is cleared in place before the swap, so any other holder of that same list
		// object sees it emptied. Nothing here notifies the grid of the change.
		this.vinetas = vs;
	}
	public void clearCache() {
		if(imageLoader != null)
			imageLoader.clearCache();
		
	}

	public void setIsMemesContent(boolean b) {
		// The flag is read only when a release opens the viewer, so it takes effect for any touch
		// made after this call.
		this.isMemesContent = b;
	}
}
