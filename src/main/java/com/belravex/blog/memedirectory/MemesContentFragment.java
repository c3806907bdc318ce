package com.belravex.blog.memedirectory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.belravex.blog.memedirectory.database.Meme;
import com.belravex.blog.memedirectory.database.MemesDatabaseHelper;
import com.belravex.blog.memedirectory.parser.Parser;
import com.belravex.blog.memedirectory.vistas.Vineta;
import com.belravex.blog.memedirectory.utils.AdsManager;
import com.belravex.blog.memedirectory.utils.ImageLoader;
import com.belravex.blog.memedirectory.utils.RotationUtils;
import com.belravex.blog.memedirectory.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of one category in a three-column grid. Each pull-up fetches the next page and
 * appends it to the list.
 */
public class MemesContentFragment extends SherlockFragment {
	
	MenuItem unlike;
	MenuItem like;
	public static final int NUM_COLUMNS = 3;
	
	String data;
	
	private int containerWidth;
	
	private ProgressBar pb;
	/**
	 * Static, so all instances share one task. startTask cancels whichever fetch is still running
	 * before it starts a new one.
	 */
	private static ContentMemesTask theTask;
	
	MemesDatabaseHelper mdh;
	
	private boolean parsingMemes = false;
	
	/**
	 * Next page to fetch, starting at 1. It goes up on every fetch that is not cancelled and is
	 * reset to 1 by TitlesFragment.showDetails when a category is picked, and with each new view.
	 */
	protected static int pagina = 1;
	private MemesContentAdapter mca;
	/**
	 * Replaced with a fresh list, and a fresh adapter over it, every time the view is built. The
	 * fetch task appends pages to it from page 1.
	 */
	public static List<Vineta> imageList;
	
	private PullToRefreshGridView gv;
	
	private ImageLoader imageLoader;
	/**
	 * Static index of the category being shown, set in onCreate. The adapter and TitlesFragment
	 * read it.
	 */
	protected static int position;
	
	private FrameLayout adFrame;
	private Dialog dialog;
	
	public static MemesContentFragment newInstance(int index) {
		MemesContentFragment f = new MemesContentFragment();
		 // Supply index input as an argument.
        Bundle args = new Bundle();
        // Kept in the arguments so the index survives when the fragment is recreated.
        args.putInt("index", index);
        f.setArguments(args);
        return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
            position = getArguments().getInt("index", 0);
		Log.v("position: ", position+"");
		// This loader is used only to fetch the category logo for the action bar in onResume.
		imageLoader = new ImageLoader(getActivity(), 64);
		setHasOptionsMenu(true);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.
            return null;
        }
		
		FrameLayout loadingFrame = new FrameLayout(getActivity());
		loadingFrame.setBackgroundColor(Color.BLACK);
		loadingFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pb = new ProgressBar(getActivity());
		FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER;
        pb.setLayoutParams(pbParams);
        loadingFrame.addView(pb);
        
		gv = new PullToRefreshGridView(getActivity());
		gv.getRefreshableView().setNumColumns(NUM_COLUMNS);
		// Only pull-up is enabled, and it loads the next page rather than reloading the current
		// one.
		gv.setMode(Mode.PULL_UP_TO_REFRESH);
		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				startTask();
			}
		});		 
		gv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		imageList = new ArrayList<Vineta>();
		mca = null;
		pagina = 1;
		startTask();

        loadingFrame.addView(gv);
        
		adFrame = new FrameLayout(getActivity());
		// The ad slot is 327 by 55 dp, centred at the top with a 5 dp margin. It stays hidden
		// unless onActivityCreated finds portrait orientation.
		int adWidth = (int) Utils.convertDpToPixel(327, getActivity());
		int adHeight = (int) Utils.convertDpToPixel(55, getActivity());
		FrameLayout.LayoutParams aflp = new FrameLayout.LayoutParams(adWidth, adHeight);
		aflp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		aflp.topMargin = (int) Utils.convertDpToPixel(5, getActivity());
        adFrame.setBackgroundColor(Color.TRANSPARENT);
        adFrame.setLayoutParams(aflp);
		adFrame.setVisibility(View.GONE);
        loadingFrame.addView(adFrame);

        return loadingFrame;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		// Any failure while setting the title or logo is printed and ignored, so resuming still
		// completes.
		try {
			if(getActivity()!=null) {
				if(mca != null)
					mca.notifyDataSetChanged();
				// Checks bounds first because the shared category list may not yet reach this
				// position. Otherwise a generic title is used.
				if(TitlesFragment.vs != null && TitlesFragment.vs.size() > position && TitlesFragment.vs.get(position)!=null) {
					getActivity().setTitle(TitlesFragment.vs.get(position).getNombre());
					// The logo is set only on API level 14 and above.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Bitmap bb = imageLoader.getBitmapNow(TitlesFragment.vs.get(position).getImgUrl());
						getActivity().getActionBar().setLogo(new BitmapDrawable(getResources(), bb));
					}
				} else {
					getActivity().setTitle("Memes");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Configuration c = getActivity().getResources().getConfiguration();
		// Landscape cells get a quarter of the screen width and portrait cells a third; for
		// example, 1080 px in portrait gives 360 px.
		if(c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			containerWidth = metrics.widthPixels / (NUM_COLUMNS + 1);
		} else {
			containerWidth = metrics.widthPixels / NUM_COLUMNS;
			//insert ad banner
			AdsManager.flush();
			if(adFrame != null) {
				adFrame.setVisibility(View.VISIBLE);
				AdsManager.getInstance(getActivity()).insertBannerDelayed(adFrame, 2000L);
			}
		}
		mdh = MemesDatabaseHelper.getInstance(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AdsManager.softFlush();
	} 
	
	/**
	 * Keeps at most one fetch running at a time.
	 */
	private void startTask() {
		if(theTask != null)
			theTask.cancel(true);
		theTask = new ContentMemesTask();
		theTask.execute();
	}
	
	private class ContentMemesTask extends AsyncTask<Void, Void, List<Vineta>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Rotation is locked while fetching and unlocked again in onPostExecute.
			if(getActivity() != null)
				RotationUtils.disableRotation(getActivity());
		}
		
		@Override
		protected List<Vineta> doInBackground(Void... params) {
			List<Vineta> lv = null;
			if(TitlesFragment.vs != null && TitlesFragment.vs.size() > position){
				// For example, page 2 requests "<category url>/popular/2". onPostExecute moves the
				// page number on, even when the parse returns null, so a later pull tries the next
				// page and a cancelled fetch leaves it to the fetch that replaced it.
				lv = Parser.getParser().getImages(TitlesFragment.vs.get(position).getUrlVinetaDetalles() + "/popular/" + pagina);
				//clear all leftover resources from image Loader
				if(mca == null){
					// The adapter is built once for each view, over imageList, so later pages
					// appear through notifyDataSetChanged alone.
					mca = new MemesContentAdapter(getActivity(), imageList, containerWidth);
					mca.setIsMemesContent(true);
					mca.clearCache();
				}
			}
			return lv;
		}

		@Override
		protected void onPostExecute(List<Vineta> result) {
			// A null result leaves the spinner in place, but the refresh is still completed and
			// rotation is still unlocked. The page joins imageList here, on the UI thread that the
			// grid reads it from.
			pagina++;
			if(result != null) {
				imageList.addAll(result);
				if(gv.getRefreshableView().getAdapter() == null) {
					gv.getRefreshableView().setAdapter(mca);
				}
				mca.notifyDataSetChanged();				
				pb.setVisibility(View.GONE);
				gv.setVisibility(View.VISIBLE);
			} 
			gv.onRefreshComplete();
			if(getActivity() != null)
				RotationUtils.enableRotation(getActivity());
			// Cleared so that the next startTask has no finished task to cancel.
			theTask = null;
		}
		
	}

	/*
	 * Options menu to add the current category to the favourites
	 * or remove it; the favourites are kept in the database
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(mdh == null)
			mdh = MemesDatabaseHelper.getInstance(getActivity());
		
		// A favourite is matched to the category by name, ignoring case.
		List<Meme> lm = mdh.getAllMemes(); 

		if(TitlesFragment.vs != null && TitlesFragment.vs.size() > position && TitlesFragment.vs.get(position)!=null) {
			String title = TitlesFragment.vs.get(position).getNombre();
			boolean found = false;
			for(Meme m : lm) {
				if(m.getName().equalsIgnoreCase(title)) {
					found = true;
					break;
				}
			}
			// Ids 0 and 1 must match the cases in onOptionsItemSelected. Only one of the two items
			// is visible at a time.
			unlike = menu.add(Menu.NONE, 0, Menu.NONE,"Unlike");
			unlike.setIcon(R.drawable.rating_important).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			like = menu.add(Menu.NONE, 1, Menu.NONE,"Like");
			like.setIcon(R.drawable.rating_not_important).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			if(found) {
				like.setVisible(false);
			}
			else {
				unlike.setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(mdh == null)
			mdh = MemesDatabaseHelper.getInstance(getActivity());
		
		switch (item.getItemId()){
	        case 0:
	        	List<Meme> lm = mdh.getAllMemes(); 
				String title = TitlesFragment.vs.get(position).getNombre();
				// Only the first favourite whose name matches is deleted.
				for(Meme m : lm) {
					if(m.getName().equalsIgnoreCase(title)) {
						mdh.deleteMeme(m);
						break;
					}
				}
				
	        	like.setVisible(true);
	        	unlike.setVisible(false);
	            Toast.makeText(getActivity(), "Removed from favourites", Toast.LENGTH_LONG).show();
	            break;
	        case 1:
	        	Toast.makeText(getActivity(), "Added to favourites", Toast.LENGTH_LONG).show();
	        	Meme m = new Meme(TitlesFragment.vs.get(position).getNombre(), TitlesFragment.vs.get(position).getImgUrl(), TitlesFragment.vs.get(position).getUrlVinetaDetalles());
	        	mdh.addMeme(m);
	        	like.setVisible(false);
	        	unlike.setVisible(true);
	            break;
	    }
	    // Reports every item as handled, including ids this switch does not cover.
	    return true;
		
	}
	
}
