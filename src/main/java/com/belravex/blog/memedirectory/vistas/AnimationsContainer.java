package com.belravex.blog.memedirectory.vistas;

import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Single shared instance, created on the first getInstance call.
 */
public class AnimationsContainer {
	public int FPS = 200;  // animation FPS
	// single instance procedures
	private static AnimationsContainer mInstance;
	private int[] mSplashAnimFrames = new int[] {  };

	private AnimationsContainer() {}

	public static AnimationsContainer getInstance() {
		if (mInstance == null)
			mInstance = new AnimationsContainer();
		return mInstance;
	}

	/** Creates a new FramesSequenceAnimation with the splash frames */
	public FramesSequenceAnimation createSplashAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, mSplashAnimFrames);
	}

	/** AnimationPlayer */
	public class FramesSequenceAnimation {
		private int[] mFrames; // animation frames
		private int mIndex; // current frame
		// if should run
		private boolean mShouldRun;
		// if running
		private boolean mIsRunning;
		private SoftReference<ImageView> mSoftReferenceImageView; 
		// handler for frames switching
		private Handler mHandler = new Handler();
		// frame delay derived from FPS
		private int mDelayMillis;

		/**
		 * new Handler() binds to the Looper of the constructing thread, so frames run on that
		 * thread.
		 */
		public FramesSequenceAnimation(ImageView imageView, int[] frames) {
			mFrames = frames;
			mIndex = -1;
			mSoftReferenceImageView = new SoftReference<ImageView>(imageView); 
			mShouldRun = false;
			mIsRunning = false;
			// 1000 / FPS is integer division: 200 FPS gives 5 ms, and an FPS above 1000 gives 0.
			mDelayMillis = 1000 / FPS;
		}

		/**
		 * stop() runs when the last frame is handed out. The runnable then exits on its next pass,
		 * so the sequence plays once; started again, it begins at the first frame.
		 */
		private int getNext() {
			mIndex++;
			if( mIndex >= mFrames.length )
				mIndex = 0;
			if( mIndex == mFrames.length-1 ){
				stop();
			}
			return mFrames[mIndex];
		}

		/** Starts or restarts the animation */
		public synchronized void start() {
			mShouldRun = true;
			// While a runnable is already looping, start only re-arms mShouldRun and posts nothing
			// new.
			if (mIsRunning)
				return;

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					ImageView imageView = mSoftReferenceImageView.get();
					// With no frames there is nothing to show, so the run ends.
					if ( !mShouldRun || imageView == null || mFrames.length == 0) {
						mIsRunning = false;
						return;
					}
					mIsRunning = true;

					// if is shown - iterate another frame, otherwise do nothing
					if (imageView.isShown()) {
						imageView.setBackgroundResource(getNext());
					}
					// The first frame is held for 2000 ms. Later frames are posted back-to-back
					// with no delay.
					if(mIndex==0){
						mHandler.postDelayed(this, 2000);
					}
					else{
						mHandler.post(this);						
					}
				}
			};

			mHandler.post(runnable);
		}

		/** Stops the animation */
		public synchronized void stop() {
			mShouldRun = false;
		}

	}

}
