/*
 * Shows a splash overlay by adding two custom views to a caller-supplied FrameLayout: a background
 * image stretched over the whole canvas, then a centred logo that draws on top because it is added
 * second. On its first draw the logo view picks a drawable by the shorter canvas side, decodes it
 * unscaled and caches the bitmap and its target size. CloseSplashScreen removes both views again;
 * the activity runs both the constructor and the close through runOnUiThread.
 */
package com.ea.scrabble;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class SplashScreen {

	private Activity  mActivity;
	private View mSplashView;
	private View mBgLogoView;
	private FrameLayout mFrameLayout;

	public SplashScreen(Activity activity, FrameLayout frameLayout)
	{
		mActivity = activity;
		mSplashView = new LogoImageView(mActivity);
		mBgLogoView = new BgImgLogoView(mActivity);
		mFrameLayout = frameLayout;
		mFrameLayout.addView(mBgLogoView);
		mFrameLayout.addView(mSplashView);
	}

	private static class BgImgLogoView extends View {

		public BgImgLogoView(Context context) {
			super(context);
			setFocusable(true);
			Resources resources = context.getResources();
			int resourceId = resources.getIdentifier("splash_screen_bg", "drawable", context.getPackageName());
			// The drawable is found by name at runtime, decoded once here and reused for every
			// draw.
			mBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		}

		private final Bitmap mBitmap;

		protected void onDraw(Canvas canvas) {
			Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
			// A null source rect draws the whole bitmap, stretched to fill the canvas without
			// keeping its aspect ratio.
			canvas.drawBitmap(mBitmap, null, dst, null);
		}
	}

	private static class LogoImageView extends View {
		private  Bitmap mBitmap = null;
		private Context _context = null;
		/**
		 * bw and bh are the logo's destination size in pixels; a bw still zero after the range
		 * checks means the bitmap's own size is used.
		 */
		private int bw = 0;
		private int bh = 0;
		public LogoImageView(Context context) {
			super(context);
			setFocusable(true);
			_context = context;
		}

		protected void onDraw(Canvas canvas) {

			String logoName = "splash_screen_600";
			int min = Math.min ( canvas.getHeight(), canvas.getWidth());
			
			// The choice is made only once; later draws reuse the cached bitmap and size even if
			// the canvas size changes.
			if (mBitmap == null) {
				// Ranges are checked on the shorter side. For example, a 1080x1920 canvas gives
				// min 1080, which matches the 900 to 1200 branch and picks splash_screen_864;
				// values in the gaps, such as 850, or above 1600 fall to the last branch.
				if (min >= 720 && min <= 800) { // 720x1278, 768x1280 etc
					logoName = "splash_screen_600";
				} else if (min >= 900 && min <= 1200){ // 1200x1920, etc
					logoName = "splash_screen_864";
				} else if (min >= 1400 && min <= 1600) {
					logoName = "splash_screen_1244";
				} else if (min >= 480 && min <= 640) {
					logoName = "splash_screen_480";
				} else {
					logoName = "splash_screen_1244";
					// Fallback scales the largest logo to 80% of the shorter side, e.g. min 850
					// gives bw 680.
					bw = (int) (min * 0.8f);
				}

				Resources resources = _context.getResources();
				int resourceId = resources.getIdentifier(logoName, "drawable", _context.getPackageName());
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inScaled false keeps the bitmap at its stored pixel size instead of scaling it
				// for screen density, so the widths below are the image's own.
				options.inScaled = false;
				options.inJustDecodeBounds = false;
				mBitmap = BitmapFactory.decodeResource(_context.getResources(), resourceId, options);
				if (bw == 0) {
					bw = mBitmap.getWidth();
					bh = mBitmap.getHeight();
				} else {
					// Height follows the width to keep the aspect ratio, multiplied before
					// dividing; a bitmap 1244 wide and 300 high at bw 680 gives 204000 / 1244 =
					// 163.
					bh = mBitmap.getHeight() * bw / mBitmap.getWidth();
				} 
			}

			// Centres the logo; if it is larger than the canvas the offset goes negative and the
			// image is clipped on both sides.
			float xPos = (canvas.getWidth() - bw) * 0.5f;
			float yPos = (canvas.getHeight() - bh) * 0.5f;
			int left = (int) xPos;
			int top = (int) yPos;

			Rect dst = new Rect(left, top, left + bw ,top + bh);
			canvas.drawBitmap(mBitmap, null, dst, null);
		}
	}

	public void CloseSplashScreen () {
		mFrameLayout.removeView(mBgLogoView);
		mFrameLayout.removeView(mSplashView);
	}

}
