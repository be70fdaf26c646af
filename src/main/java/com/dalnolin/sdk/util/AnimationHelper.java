/*
 * Wraps view animations with an optional callback and chains several animations on one view. init
 * and initSet forward Android animation events to an AnimationCallback. sequence installs its own
 * listeners, each of which starts the next animation when the previous one ends. Interpolators are
 * loaded from resource ids.
 */
package com.dalnolin.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class AnimationHelper {

	/**
	 * Every hook is an empty default, so a subclass overrides only the events it needs.
	 */
	public abstract static class AnimationCallback {
		public void start(Animation animation){}
		public void end(Animation animation){}
		public void repeat(Animation animation){}
	}

	/**
	 * Sets fill-after and a duration in milliseconds, then returns the same instance for chaining.
	 * A null listener leaves any listener already on the animation in place.
	 */
	public static Animation init(Animation animation, int duration, boolean animFillAfter, final AnimationCallback listener){

		animation.setFillAfter(animFillAfter);
		animation.setDuration(duration);

		if(listener!=null){
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					listener.start(animation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					listener.repeat(animation);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					listener.end(animation);
				}
			});
		}
		return animation;
	}

	public static AnimationSet initSet(final AnimationCallback listener, boolean animFillAfter){
		// false lets each child animation keep its own interpolator instead of sharing the set's.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(animFillAfter);

		if(listener!=null){
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					listener.start(animation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					listener.repeat(animation);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					listener.end(animation);
				}
			});
		}
		return animationSet;
	}

	/**
	 * interpolator is an animation resource id, such as android.R.anim.accelerate_interpolator.
	 */
	public static Interpolator loadMotion(Context context, int interpolator){
		return AnimationUtils.loadInterpolator(context, interpolator);
	}

	public static void setMotion(Context context, Animation animation, int interpolator){
		animation.setInterpolator(AnimationUtils.loadInterpolator(context, interpolator));
	}

	// Plays the animations one after another on the view.
	public static void sequence(final View view, final ArrayList<Animation> array, final AnimationCallback listener){
		// Each animation's listener is replaced here, so listeners attached earlier through init
		// no longer fire. array must hold at least one animation, since array.get(0) is started at
		// the end.
		for(int i=0; i<array.size(); i++) {
			final int index = i;

			array.get(i).setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Only the first animation reports its start. For three animations, start
					// fires once before the first and end fires once after the third.
					if(index == 0 && listener!=null){
						listener.start(animation);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (index + 1 < array.size()) {
						view.startAnimation(array.get(index + 1));
					} else{
						if(listener!=null)
							listener.end(animation);
					}
				}

				// Repeat events are not forwarded to the callback during a sequence.
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		// The first animation is started only after every listener is set, so the chain is
		// complete before any end event arrives.
		view.startAnimation(array.get(0));
	}


}
