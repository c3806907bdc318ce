package com.belravex.blog.memedirectory.favoritos;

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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.belravex.blog.memedirectory.R;
import com.belravex.blog.memedirectory.database.Meme;
import com.belravex.blog.memedirectory.database.MemesDatabaseHelper;
import com.belravex.blog.memedirectory.parser.Parser;
import com.belravex.blog.memedirectory.vistas.Vineta;
import com.belravex.blog.memedirectory.utils.ImageLoader;
import com.belravex.blog.memedirectory.utils.RotationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the memes for one favourite, chosen by the static position, as a pull-up-to-load grid. It
 * also offers Like/Unlike menu actions that add or remove that favourite in the database.
 */
public class MemesContentFavoritosFragment extends SherlockFragment {
	public static final int NUM_COLUMNS = 3;

	private MemesContentFavoritosAdapter mca;

	/**
	 * Both fields are static, so every instance shares them. TitlesFavoritosFragment resets pagina
	 * to 1, as each new view does, and compares position against the index it wants to show.
	 */
	public static int pagina = 1, position;

	private PullToRefreshGridView gv;

	private ImageLoader imageLoader;

	private ProgressBar pb;

	private Dialog dialog;

	MenuItem like;

	MenuItem unlike;

	MemesDatabaseHelper mdh;

	public static List<Vineta> imageList;

	/**
	 * Static, so starting a task from any instance cancels the one still running from another.
	 */
	private static ContentMemesTask theTask;

	private boolean parsingMemes = false;

	private int containerWidth;

	/**
	 * The index is passed as an argument so it survives re-creation. onCreate copies it into the
	 * static position.
	 */
	public static MemesContentFavoritosFragment newInstance(int index) {
		MemesContentFavoritosFragment f = new MemesContentFavoritosFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, position keeps whatever value a previous instance left in it.
		if (getArguments() != null) {
			position = getArguments().getInt("index", 0);
		}

		Log.v("position: ", "" + position);

		imageLoader = new ImageLoader(getActivity(), 64);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			// We have different layouts, and in one of them this
			// fragment's containing frame doesn't exist. The fragment
			// may still be created from its saved state, but there is
			// no reason to try to create its view hierarchy because it
			// won't be displayed. Note this is not needed -- we could
			// just run the code below, where we would create and return
			// the view hierarchy; it would just never be used.
			return null;
		}

		FrameLayout loadingFrame = new FrameLayout(getActivity());
		loadingFrame.setBackgroundColor(Color.BLACK);
		loadingFrame.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pb = new ProgressBar(getActivity());
		FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pbParams.gravity = Gravity.CENTER;
		pb.setLayoutParams(pbParams);
		loadingFrame.addView(pb);

		gv = new PullToRefreshGridView(getActivity());
		gv.getRefreshableView().setNumColumns(NUM_COLUMNS);
		// Only pull-up is enabled. Each pull-up starts a task that fetches the next page.
		gv.setMode(Mode.PULL_UP_TO_REFRESH);
		gv.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				startTask();
			}
		});
		gv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		// The list, the adapter over it and the page are reset before the first task so pages
		// from a previously shown favourite are not mixed in.
		imageList = new ArrayList<Vineta>();
		mca = null;
		pagina = 1;
		startTask();

		loadingFrame.addView(gv);

		return loadingFrame;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		try {
			getActivity().setTitle(getString(R.string.title_category));
		} catch (Exception e) {
			getActivity().setTitle(
					getString(R.string.title_activity_main_activity));
		}
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		try {
			if (getActivity() != null) {
				if (mca != null) {
					mca.notifyDataSetChanged();
				}
				// vs may be empty or shorter than position, for example after the favourites list
				// was reloaded. Without this check, get() would throw.
				if (TitlesFavoritosFragment.vs != null
						&& TitlesFavoritosFragment.vs.size() > position
						&& TitlesFavoritosFragment.vs.get(position) != null) {
					getActivity().setTitle(
							TitlesFavoritosFragment.vs.get(position).getNombre());
					// The logo goes through the platform action bar, so it is only set on
					// ICE_CREAM_SANDWICH and later.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						Bitmap bb = imageLoader
								.getBitmapNow(TitlesFavoritosFragment.vs.get(position)
										.getImgUrl());
						getActivity().getActionBar().setLogo(
								new BitmapDrawable(getResources(), bb));
					}
				} else {
					getActivity().setTitle("Favourites");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		Configuration c = getActivity().getResources().getConfiguration();
		// Landscape leaves room for the list pane by dividing by one more column. For example,
		// 1920px / 4 = 480px, while portrait 1080px / 3 = 360px.
		if (c.orientation == Configuration.ORIENTATION_LANDSCAPE)

			containerWidth = metrics.widthPixels / (NUM_COLUMNS + 1);
		else
			containerWidth = metrics.widthPixels / NUM_COLUMNS;

		mdh = MemesDatabaseHelper.getInstance(getActivity());

	}

	private void startTask() {
		if (theTask != null) {
			theTask.cancel(true);
		}
		theTask = new ContentMemesTask();
		theTask.execute();
	}

	// READ
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if(mdh == null){
			mdh = MemesDatabaseHelper.getInstance(getActivity());
		}
		
		List<Meme> lm = mdh.getAllMemes();

		if (TitlesFavoritosFragment.vs != null
				&& TitlesFavoritosFragment.vs.size() > position
				&& TitlesFavoritosFragment.vs.get(position) != null) {

			String title = TitlesFavoritosFragment.vs.get(position).getNombre();

			// Names are matched ignoring case. The same rule is used when deleting, so both paths
			// agree on which entry is "found".
			boolean found = false;
			for (Meme m : lm) {
				if (m.getName().equalsIgnoreCase(title)) {
					found = true;
					break;
				}
			}

			// Item ids 0 (Unlike) and 1 (Like) are the case labels in onOptionsItemSelected. Both
			// items are added and one is hidden, so toggling only flips visibility.
			unlike = menu.add(0, 0, 0, "Unlike");

			unlike.setIcon(R.drawable.rating_important).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			like = menu.add(0, 1, 0, "Like");
			
			like.setIcon(R.drawable.rating_not_important)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			if (found) {
				like.setVisible(false);
			} else {

				unlike.setVisible(false);
			}
		}

	}

	//INSERT OR DELETE
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(mdh == null){
			mdh = MemesDatabaseHelper.getInstance(getActivity());
		}
		
		// 0 deletes the first stored meme whose name matches the current title. 1 stores the
		// current title, image and details URL.
		switch (item.getItemId()) {

		// Remove from favs
		case 0: {
			List<Meme> lm = mdh.getAllMemes();

			String title = TitlesFavoritosFragment.vs.get(position).getNombre();

			for (Meme m : lm) {
				if (m.getName().equalsIgnoreCase(title)) {
					mdh.deleteMeme(m);
					break;
				}
			}

			like.setVisible(true);
			unlike.setVisible(false);
			break;
		}
		// Add to favs
		case 1: {

			Meme m = new Meme(
					TitlesFavoritosFragment.vs.get(position).getNombre(),
					TitlesFavoritosFragment.vs.get(position).getImgUrl(),
					TitlesFavoritosFragment.vs.get(position)
							.getUrlVinetaDetalles());
			
			mdh.addMeme(m);
			
			like.setVisible(false);
			unlike.setVisible(true);

			break;
		}

		}

		return true;
	}

	private class ContentMemesTask extends AsyncTask<Void, Void, List<Vineta>> {

		/**
		 * Rotation is locked while loading and unlocked in onPostExecute, so the fragment is not
		 * rebuilt under a running task.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (getActivity() != null)
				RotationUtils.disableRotation(getActivity());
		}

		@Override
		protected List<Vineta> doInBackground(Void... params) {

			List<Vineta> lv = null;

			if (TitlesFavoritosFragment.vs != null
					&& TitlesFavoritosFragment.vs.size() > position) {
				// pagina is used here and incremented in onPostExecute, so successive loads
				// request ".../popular/1", then ".../popular/2", and so on. A failed load still
				// advances the page; a cancelled one leaves it to the load that replaced it.
				lv = Parser
						.getParser()
						.getImages(
								TitlesFavoritosFragment.vs.get(position)
										.getUrlVinetaDetalles()
										+ "/popular/" + pagina);

				// The adapter wraps imageList itself, so later pages appended to the list show up
				// after notifyDataSetChanged without creating a new adapter.
				if (mca == null) {
					mca = new MemesContentFavoritosAdapter(getActivity(),
							imageList, containerWidth);
					mca.setIsMemesFavoritosContent(true);
				}
			}
			return lv;
		}

		@Override
		protected void onPostExecute(List<Vineta> result) {
			// The page joins imageList here, on the UI thread that the grid reads it from.
			pagina++;
			if (result != null) {
				imageList.addAll(result);
				// The adapter is attached only on the first successful load. Later loads just
				// notify it.
				if (gv.getRefreshableView().getAdapter() == null) {
					gv.getRefreshableView().setAdapter(mca);
				}
				mca.notifyDataSetChanged();

				pb.setVisibility(View.GONE);
				gv.setVisibility(View.VISIBLE);

			}

			// Called even when nothing was loaded, so the pull-up indicator is always reset.
			gv.onRefreshComplete();

			if (getActivity() != null)
				RotationUtils.enableRotation(getActivity());

			// Clearing the static reference means the next startTask has nothing to cancel.
			theTask = null;
		}
	}
}
