package com.galvivik.lib;

// Stand-in for the maker's library helpers: only the button grow animation.

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class Common {

	/** Shows the view and grows it from scale 0 to 1 around its centre. */
	public static void scaleButton(View view) {
		view.setVisibility(View.VISIBLE);
		ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		view.startAnimation(anim);
	}
}
