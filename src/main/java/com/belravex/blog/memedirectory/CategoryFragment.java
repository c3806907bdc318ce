package com.belravex.blog.memedirectory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.belravex.blog.memedirectory.parser.Parser;
import com.belravex.blog.memedirectory.vistas.Vineta;
import com.belravex.blog.memedirectory.utils.ImageLoader;
import com.belravex.blog.memedirectory.utils.RotationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of memes loaded page by page from source. Pulling up fetches the next page.
 */
public class CategoryFragment extends SherlockFragment {

	// Index of the selected item.
	protected static int position;

	//TODO: Mejorar simultaneidad
	protected static int pagina = 1;
	private int containerWidth;
	private String name;
	/**
	 * source, pagina, position and imageList are static, so every instance shares them. Each
	 * onCreate overwrites source.
	 */
	public static String source;

	public static final int NUM_COLUMNS_PORTRAIT = 2;
	public static final int NUM_COLUMNS_LANDSCAPE = 4;

	private int numColumns;
	String data;

	private PullToRefreshGridView gv;

	public static List<Vineta> imageList;
	private ImageLoader imageLoader;
	private MemesContentAdapter mca;
	private ProgressBar pb;

	public static CategoryFragment newInstance(String name, String source) {
		CategoryFragment f = new CategoryFragment();

		// Supply categoryFragment selection as an argument.
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putString("source", source);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			name = getArguments().getString("name");
			source = getArguments().getString("source");
		}

		// The selected index goes back to 0 on every create.
		position = 0;
		imageLoader = new ImageLoader(getActivity(), 64);

	}

	public int getPosition() {
		return position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout fl;

		if (container == null) {

			// We have different layouts, and in one of them this
			// fragment's containing frame doesn't exist. The fragment
			// may still be created from its saved state, but there is
			// no reason to try to create its view hierarchy because it
			// won't be displayed. Note this is not needed -- we could
			// just run the code below, where we would create and return
			// the view hierarchy; it would just never be used.
			fl =  null;
		} else {

			// Obtención ancho de pantalla
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// The screen width is later split across the columns to size each cell, for example
			// 720 px / 2 = 360 px in portrait.
			containerWidth = displaymetrics.widthPixels;

			// Create a new FrameLayout container for the grid's content.

			fl = new FrameLayout(getActivity());
			fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			pb = new ProgressBar(getActivity());
			FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			pbParams.gravity = Gravity.CENTER;
			pb.setLayoutParams(pbParams);
			fl.addView(pb);

			gv = new PullToRefreshGridView(getActivity());

			// Only pulling up loads more; the pull-down handler does nothing.
			gv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					new ContentMemesTask().execute();
				}

			});
			
			gv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					return;
				}

			});

			fl.addView(gv);

		}

		// This is null when there is no container, so the fragment has no view.
		return fl;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		try {
			if(getActivity() != null)
				if(mca != null)
					mca.notifyDataSetChanged();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reformateamos grid para interfaz landscape
		Configuration config = getActivity().getResources().getConfiguration();

		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numColumns = NUM_COLUMNS_LANDSCAPE;
		}
		else {
			numColumns = NUM_COLUMNS_PORTRAIT;
		}

		// gv is null when onCreateView had no container.
		if(gv != null)
			gv.getRefreshableView().setNumColumns(numColumns);

		// Si el activity se está creando por primera vez:
		if(savedInstanceState == null) {
			// Only a first creation resets the list and loads page one. A restored fragment relies
			// on the static list and any existing adapter.
			imageList = new ArrayList<Vineta>();
			pagina = 1;
			new ContentMemesTask().execute();
			Log.e("Cargando vinetas...", "caca");
		} else {
			Log.e("NOC ARGA!!", "caca");
			if(mca != null)
				mca.notifyDataSetChanged();
		}
	}

	/**
	 * This must run after onCreateView has built gv and pb. A source equal to the current one
	 * (ignoring case) is a no-op. Otherwise the page goes back to 1 and the list is cleared before
	 * fetching, so the new source starts at its first page.
	 */
	public void updateSource(String newSource) {
		if(!newSource.equalsIgnoreCase(source)) {
			gv.setVisibility(View.GONE);
			pb.setVisibility(View.VISIBLE);
			
			source = newSource;
			CategoryFragment.pagina = 1;
			imageList.clear();
			new ContentMemesTask().execute();
		}
	}

	private class ContentMemesTask extends AsyncTask<Void, Void, List<Vineta>> {

		// The source this task fetched from; its page is dropped if updateSource has moved on.
		private String taskSource;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Rotation is locked while a page loads, so the activity is not recreated mid-task.
			// onPostExecute unlocks it.
			if(getActivity()!=null)
				RotationUtils.disableRotation(CategoryFragment.this.getActivity());
		}

		@Override
		protected List<Vineta> doInBackground(Void... params) {
			// The page number is appended to the source and then incremented. For example,
			// ".../popular/2days/" gives ".../popular/2days/1", then "2". It is incremented even
			// when the fetch returns null. The page joins imageList in onPostExecute, on the UI
			// thread that the grid reads it from.
			taskSource = source;
			List<Vineta> lv = Parser.getParser().getImages(taskSource + pagina++);

			// The adapter is created once, on the first load. Each cell is
			// containerWidth/numColumns wide, so numColumns must already be set.
			if(mca == null) {
				mca = new MemesContentAdapter(getActivity(), imageList, containerWidth/numColumns);
				mca.setIsMemesContent(false);
			}

			return lv ;
		}

		@Override
		protected void onPostExecute(List<Vineta> result) {
			// A null result, or one from a source that updateSource has replaced, leaves the
			// spinner showing. The pull indicator is still stopped below.
			if(result != null && taskSource.equals(source))	{
				imageList.addAll(result);

				// The adapter is attached only once; later pages just notify it.
				if(gv.getRefreshableView().getAdapter() == null)
					gv.getRefreshableView().setAdapter(mca);
					
				mca.notifyDataSetChanged();

				gv.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);

			}

			gv.onRefreshComplete();

			if(getActivity() != null)
				RotationUtils.enableRotation(getActivity());
		}
	}
}
