package com.jw.tool.luckyprize.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * ImageView that spins its image around its centre until stopped. startSpin sets the drawable,
 * drops any running animation and starts an endless linear rotation of one turn per 600 ms;
 * stopSpin clears it.
 */
public class RouletteView extends AppCompatImageView {

	public RouletteView(Context context)
	{
		super(context, null);
	}

	public RouletteView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public RouletteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void startSpin(int draw, Animation.AnimationListener listener) {
		setImageResource(draw);
		clearAnimation(); // remove existing animation

		// The pivot is half the view's own width and height, so the image turns in place.
		Animation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(600);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setAnimationListener(listener);
		// The linear interpolator keeps the speed constant across repeats, with no easing at each
		// turn.
		anim.setInterpolator(new LinearInterpolator());
		startAnimation(anim);
	}

	public void stopSpin() {
		clearAnimation();
	}
}
