/*
 * Renders one image from ViewerFragmentAdapter.content as a page of the viewer, inside a WebView
 * fed with inline HTML. Its index into that static list is set by newInstance or loadNewData and
 * kept across recreation under the "position" key. onCreateView builds the WebView and a corner
 * button first; onActivityCreated then records the orientation and calls loadData, which needs
 * both. The corner button opens a dialog whose rating, share and save actions all use the image at
 * that index, and rating and saving run as AsyncTasks that report with a toast.
 */
package com.belravex.blog.memedirectory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belravex.blog.memedirectory.utils.ImgDownloader;

import java.util.Random;

public final class ViewerFragment extends Fragment {

	private int position;
	private WebView wb;
	/**
	 * Only portrait or landscape is stored; any other configuration value counts as portrait.
	 */
	private int orientation;

	public static ViewerFragment newInstance(int position) {
		ViewerFragment f = new ViewerFragment();
		f.position = position;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the index after recreation, because newInstance sets it only on a field and not
		// in arguments.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("position"))
				position = savedInstanceState.getInt("position");
		}	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Configuration c = getActivity().getResources().getConfiguration();
		if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {

			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		
		loadData();
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Lets the adapter's owner reuse this page for another index and redraw it at once.
	 */
	public void loadNewData(int pos) {
		position = pos;
		loadData();
	}

	public void loadData() {
				
		// A missing list or an index past its end closes the whole viewer rather than showing an
		// empty page.
		if (ViewerFragmentAdapter.content == null
				|| ViewerFragmentAdapter.content.size() <= position) {
			getActivity().finish();
			return;
		}

		
		// Before onCreateView has run there is no WebView, and the call just returns.
		if (wb != null) {
			// Portrait scales the image to the full width and landscape to the full height, so it
			// fits the longer side without cropping.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				wb.loadDataWithBaseURL(
						"",
						"<center><img src=\""
								+ ViewerFragmentAdapter.content
										.get(position).getImgUrl()
								+ "\" width=\"100%\"/><div style=\"position:relative;height:7px;width:100%;margin-top:-7px;background-color:#00000000;\" /></div></center>",
						"text/html", "UTF-8", "");
			} else {
				wb.loadDataWithBaseURL(
						"",
						"<center><img src=\""
								+ ViewerFragmentAdapter.content
										.get(position).getImgUrl()
								+ "\" height=\"100%\"/><div style=\"position:relative;height:7px;width:100%;margin-top:-7px;background-color:#00000000;\" /></div></center>",
						"text/html", "UTF-8", "");
			}
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		
		// The WebView is built in code and added to a black FrameLayout, so letterbox space around
		// the image stays black.
		wb = new WebView(getActivity());

		wb.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));


		FrameLayout layout = new FrameLayout(getActivity());
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER;

		layout.setBackgroundColor(Color.BLACK);
		wb.setBackgroundColor (Color.BLACK);
		
		layout.addView(wb);

		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.more);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		((FrameLayout.LayoutParams) iv.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
		((FrameLayout.LayoutParams) iv.getLayoutParams()).rightMargin = 30;
		layout.addView(iv);

		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				createMoreDialog();			
			}
		});
		
		return layout;
	}

	private void createMoreDialog() {
		final Dialog moreDialog = new Dialog (getActivity());
		
		moreDialog.setContentView(R.layout.more_dialog);
		moreDialog.setCancelable(true);
		// The title is set after show, on the already visible dialog.
		moreDialog.show();
		moreDialog.setTitle("More");
		
		moreDialog.findViewById(R.id.ratingGood).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Both rating buttons start the same task, then close the dialog without waiting
				// for it.
				new RateTask().execute();
				if (moreDialog != null && moreDialog.isShowing()) {
					moreDialog.dismiss();								
				}							
			}
		});
		
		moreDialog.findViewById(R.id.ratingBad).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				new RateTask().execute();
				if (moreDialog != null && moreDialog.isShowing()) {
					moreDialog.dismiss();								
				}
			}
		});
		
		moreDialog.findViewById(R.id.sharePic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share();
				if (moreDialog != null && moreDialog.isShowing()) {
					moreDialog.dismiss();
				}
			}
		});
	
		moreDialog.findViewById(R.id.savePic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SaveTask().execute();
				
				if (moreDialog != null && moreDialog.isShowing()) {
					moreDialog.dismiss();									
				}							
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}
	
	
	public void share()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		try {
			sharingIntent.putExtra(
	                Intent.EXTRA_TEXT,
	                "Check out this awesome meme "
	                        + ViewerFragmentAdapter.content.get(
	    					position).getImgUrl()
	                        + "\nShared from " + getString(R.string.app_name) + " for Android - https://play.google.com/store/apps/details?id=" +
					getActivity().getApplicationContext().getPackageManager().getPackageInfo(
						getActivity().getApplicationContext().getPackageName(), 0).packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sharingIntent.putExtra(
	                Intent.EXTRA_SUBJECT,
	                 ViewerFragmentAdapter.content.get(
		    					position).getNombre());
		 startActivity(Intent.createChooser(sharingIntent, "Compartir"));
	}
	private class RateTask extends AsyncTask<Void,Void,Void>{

		// Taken while the page is shown, so the toast still comes after it has gone.
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			Random random = new Random();
			try {
				// nextInt(500) gives 0 to 499, so the wait lasts 500 to 999 ms before the toast.
				Thread.sleep(random.nextInt(500)+500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(context, "Thanks for voting :)", Toast.LENGTH_LONG).show();
		}
		
	}
	
private class SaveTask extends AsyncTask<Void, Void, Boolean>{
		
		// Taken while the page is shown, so the save and its toast still work after it has gone.
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The file name is the last ten digits of the current millisecond clock, e.g. a
			// 13-digit value keeps digits 4 to 13. The index is read when the task runs.
			return ImgDownloader.downloadAndSave(ViewerFragmentAdapter.content.get(
					position).getImgUrl(),String.valueOf(System.currentTimeMillis()).substring(String.valueOf(System.currentTimeMillis()).length() - 10),context); 
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			// The Boolean result from downloadAndSave is unboxed here to choose between the two
			// toasts.
			if(result)
			{
				Toast.makeText(context, "Succesfully saved to external memory!", Toast.LENGTH_LONG).show();					
			}
			else
			{
				Toast.makeText(context, "An error ocurred while saving image...", Toast.LENGTH_LONG).show();					
			}
		}
		
	}


}
