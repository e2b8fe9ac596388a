/*
 * Performs the fragment transactions on the main thread, whichever thread calls in. Each public
 * method wraps its work in a Runnable and hands it to runOnMainThread. That method runs it at once
 * on the main thread, or posts it to the main looper otherwise. Posted work therefore runs later,
 * in the order it was posted.
 */
package com.cyvetro.lumi.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Places fragments in the stacked containers of activity_main, one fragment per container.
 *
 * Robot callbacks call these from their own thread, some after onSaveInstanceState. The work is
 * therefore done on the main looper (posted, in call order, when called from another thread) and
 * committed allowing state loss.
 */
public class FragmentHelper {

	/**
	 * Replaces whatever the container holds with the given fragment.
	 */
	public static void switchFragment(final FragmentManager fragmentManager, final Fragment fragment, final int containerId, final boolean addToBackStack) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// replace removes every fragment added to that container before adding the new
				// one.
				transaction.replace(containerId, fragment);
				if (addToBackStack) {
					// A null name leaves the entry reachable only by popping, as
					// clearAllBackStackFragments does.
					transaction.addToBackStack(null);
				}
				transaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Removes the fragment in the container. An empty container is left as it is.
	 */
	public static void removeFragment(final FragmentManager fragmentManager, final int containerId) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The lookup happens when the Runnable runs, not when removeFragment is called.
				Fragment fragment = fragmentManager.findFragmentById(containerId);
				if (fragment != null) {
					fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
			}
		});
	}

	/**
	 * Pops every entry of the back stack.
	 */
	public static void clearAllBackStackFragments(final FragmentManager fragmentManager) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (fragmentManager.getBackStackEntryCount() > 0) {
					// A null name together with POP_BACK_STACK_INCLUSIVE pops every entry. The pop
					// itself is asynchronous.
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});
	}

	private static void runOnMainThread(Runnable runnable) {
		// On the main thread the work runs synchronously, so its effect is already queued when the
		// call returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
