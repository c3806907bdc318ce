package com.belravex.blog.memedirectory;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.belravex.blog.memedirectory.database.Meme;
import com.belravex.blog.memedirectory.parser.Parser;
import com.belravex.blog.memedirectory.vistas.Vineta;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the "top-level" fragment, showing a list of items that the
 * user can pick.  Upon picking an item, it takes care of displaying the
 * data to the user as appropriate based on the current UI layout.
 */
public class TitlesFragment extends Fragment {
    boolean mDualPane;
    int mCurCheckPosition = 0;
    /**
     * Static category list shared with MemesContentFragment, which reads it by position. It is
     * created only when null, so it outlives fragment recreation.
     */
    public static List<Vineta> vs;
    PullToRefreshGridView gv;
    public static int orientation;
    private int width;
    ListMemesAdapter gva;
    private ListMemesTask theTask;
    private ProgressBar pb;
    /**
     * Next submissions page to fetch; it goes up on every fetch.
     */
    public static int pagina = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(vs == null)
        	vs = new ArrayList<Vineta>();
        FragmentLayoutSupport.listFragment = this;
    }
    
    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The instance is retained so its fields survive rotation.
    	setRetainInstance(true);

    	FrameLayout loadingFrame = new FrameLayout(getActivity());
    	loadingFrame.setBackgroundColor(Color.BLACK);
    	loadingFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	pb = new ProgressBar(getActivity());
    	FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER;
        pb.setLayoutParams(pbParams);
        loadingFrame.addView(pb);
        
        gv = new PullToRefreshGridView(getActivity());
        gv.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH );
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
        
        // The grid stays hidden behind the spinner until the first fetch completes.
        gv.setVisibility(View.GONE);
        
        loadingFrame.addView(gv);
        return loadingFrame;
	}
	
	private void startTask() {
		if(theTask != null)
			theTask.cancel(true);
		theTask = new ListMemesTask();
		theTask.execute();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Configuration c = getActivity().getResources().getConfiguration();
		if(c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses one column at a third of the width. Portrait uses two columns at half
			// the width each; for example, 720 px gives 360 px per column.
			width = metrics.widthPixels / 3;
	        gv.getRefreshableView().setNumColumns(1);
		}
		else {
			width = metrics.widthPixels / 2;
	        gv.getRefreshableView().setNumColumns(2);
		}
		gva = new ListMemesAdapter(getActivity(), vs, width );
	    gv.setAdapter(gva);

        View detailsFrame = getActivity().findViewById(R.id.details);
        // Dual pane only when the details frame exists and is visible.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        if (savedInstanceState != null) {
            // Restore last state for checked position.
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
        if (mDualPane) {
           showDetails(mCurCheckPosition);
        }
        // Runs on every activity creation, so each one appends the next page to the shared list.
        startTask();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }
    
    void showDetails(int index) {
        mCurCheckPosition = index;
        // Paging restarts at 1 so the chosen category begins from its first page.
        MemesContentFragment.pagina = 1;
        if (mDualPane) {
            // We can display everything in-place with fragments, so update
            // the list to highlight the selected item and show the data.
        	MemesContentFragment details = (MemesContentFragment) getFragmentManager().findFragmentById(R.id.details);
        	// The fragment is replaced only when none exists or it shows a different category.
        	if (details == null || MemesContentFragment.position != index) {
        		MemesContentFragment.pagina = 1;
                // Make new fragment to show this selection.
                details = MemesContentFragment.newInstance(index);

                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        } else {
            // Otherwise we need to launch a new activity to display
            // the dialog fragment with selected text.
            Intent intent = new Intent();
            intent.setClass(getActivity(), FragmentLayoutSupport.DetailsActivity.class);
            intent.putExtra("index", index);
            startActivity(intent);
        }
    }
    
    private class ListMemesTask extends AsyncTask<Void, Void, List<Vineta>> {
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<Vineta> doInBackground(Void... params) {
			// Each parsed meme becomes a Vineta, appended to the shared list in onPostExecute. The
			// page number goes up there, even if the fetch fails; a cancelled fetch leaves it to
			// the one that replaced it.
			List<Meme> lm = Parser.getParser().getMemes("http://www.quickmeme.com/memes/submissions/" + pagina);
			List<Vineta> result = new ArrayList<Vineta>();
			for(Meme m: lm) {
				Vineta v = new Vineta(m.getName(), m.getImageUrl());
				v.setUrlVinetaDetalles(m.getParsingUrl());
				result.add(v);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Vineta> result) {
			// On the UI thread, right before the grid is told.
			pagina++;
			vs.addAll(result);
			gv.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			gva.notifyDataSetChanged();
	        gv.onRefreshComplete();
			// Cleared so that the next startTask has no finished task to cancel.
			theTask = null;
		}
    	
    }
    
    public interface OnItemSelectedListener {
        public void onItemSelected(int index);
    }
}
