/*
 * Shows the saved favourites as a grid and opens a chosen one's details, either in a side pane or
 * in a separate activity. Each resume starts ListMemesTask, which reads every stored Meme from the
 * database off the UI thread and turns it into a Vineta. On the UI thread it then refills the
 * static list vs, the same list the adapter was built over in onActivityCreated.
 * MemesContentFavoritosFragment reads that same vs through its own static position. For that
 * reason showDetails resets that fragment's static pagina and replaces the details pane only when
 * a different index is asked for.
 */
package com.belravex.blog.memedirectory.favoritos;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.belravex.blog.memedirectory.R;
import com.belravex.blog.memedirectory.database.Meme;
import com.belravex.blog.memedirectory.database.MemesDatabaseHelper;
import com.belravex.blog.memedirectory.utils.Utils;
import com.belravex.blog.memedirectory.vistas.Vineta;

import java.util.ArrayList;
import java.util.List;

public class TitlesFavoritosFragment extends SherlockFragment {

	boolean mDualPane;

	int mCurCheckPosition = 0;

	ListFavoritosAdapter gva;

	private ListMemesTask theTask;

	GridView gv;

	private ProgressBar pb;

	public static int pagina = 1;

	/**
	 * Created only once, in onCreate when null, and afterwards only cleared and refilled, so the
	 * adapter and the details fragment keep holding the same list object.
	 */
	public static List<Vineta> vs;

	/**
	 * Static, so the last instance to reach onActivityCreated decides it; every orientation other
	 * than landscape is stored as portrait.
	 */
	public static int orientation;

	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (vs == null) {
			vs = new ArrayList<Vineta>();
		}

		// Publishes this instance through a static field; each later onCreate overwrites it.
		FragmentFavoritosLayoutSupport.listFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Keeps the instance across configuration changes, so fields such as theTask and
		// mCurCheckPosition survive a rotation while the view is rebuilt.
		setRetainInstance(true);

		FrameLayout loadingFrame = new FrameLayout(getActivity());
		loadingFrame.setBackgroundColor(Color.BLACK);
		loadingFrame.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		pb = new ProgressBar(getActivity());
		FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pbParams.gravity = Gravity.CENTER;
		pb.setLayoutParams(pbParams);
		loadingFrame.addView(pb);

		gv = new GridView(getActivity());
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		gv.setVisibility(View.VISIBLE);

		loadingFrame.addView(gv);

		return loadingFrame;
	}

	private void startTask() {
		// Cancelling the running load means only the newest task reaches onPostExecute, since
		// AsyncTask calls onCancelled instead for a cancelled task.
		if (theTask != null) {
			theTask.cancel(true);
		}
		theTask = new ListMemesTask();
		theTask.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		Configuration c = getActivity().getResources().getConfiguration();

		if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}

		// Example: a 1080-pixel-wide portrait screen gives two columns with width 540; a
		// 1920-pixel landscape screen gives one column with width 640.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = metrics.widthPixels / 3;
			gv.setNumColumns(1);
		} else {
			width = metrics.widthPixels / 2;
			gv.setNumColumns(2);
		}

		gva = new ListFavoritosAdapter(getActivity(), vs, width);
		gv.setAdapter(gva);

		View detailsFrame = getActivity().findViewById(R.id.details);
		// Dual pane only when the layout contains a details container and that container is
		// visible.
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}

		// In dual pane the remembered item, 0 by default, is shown right away.
		if (mDualPane) {
			showDetails(mCurCheckPosition);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so likes or unlikes saved to the database elsewhere show up on
		// return.
		startTask();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}

	void showDetails(int index) {
		mCurCheckPosition = index;

		MemesContentFavoritosFragment.pagina = 1;

		if (mDualPane) {

			MemesContentFavoritosFragment details = (MemesContentFavoritosFragment) getFragmentManager()
					.findFragmentById(R.id.details);
			// position holds the index of the most recently created details fragment, so
			// reselecting the index already shown leaves that fragment and its loaded pages in
			// place.
			if (details == null
					|| MemesContentFavoritosFragment.position != index) {
				MemesContentFavoritosFragment.pagina = 1;
				details = MemesContentFavoritosFragment.newInstance(index);

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.details, details);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		} else {
			// Otherwise we need to launch a new activity to display
			// the selected item.
			Intent intent = new Intent();
			intent.setClass(getActivity(),
					FragmentFavoritosLayoutSupport.DetailsFavoritosActivity.class);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(int position);
	}

	private class ListMemesTask extends AsyncTask<Void, Void, List<Vineta>> {

		@Override
		protected List<Vineta> doInBackground(Void... params) {

			MemesDatabaseHelper mdh = MemesDatabaseHelper
					.getInstance(getActivity());

			List<Meme> lm = mdh.getAllMemes();
			List<Vineta> result = new ArrayList<Vineta>();
			for (Meme m : lm) {

				Vineta v = new Vineta(m.getName(), m.getImageUrl());
				v.setUrlVinetaDetalles(m.getParsingUrl());
				result.add(v);
			}

			if (gva != null)
				gva.clearCache();
			return result;
		}

		@Override
		protected void onPostExecute(List<Vineta> result) {
			// The shared list is replaced on the UI thread, right before the grid is told, so a
			// cancelled load changes nothing.
			vs.clear();
			vs.addAll(result);
			gv.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);

			gva.notifyDataSetChanged();

			theTask = null;

			// An empty favourites list shows a toast and finishes the hosting activity instead of
			// leaving an empty grid.
			if (result == null || result.size() == 0) {
				Utils.showSpecialToast(
						"You have nothing in favourites yet!", getActivity());
				getActivity().finish();
			}
		}

	}

}
