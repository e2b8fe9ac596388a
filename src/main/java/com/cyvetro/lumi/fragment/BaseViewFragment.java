/*
 * Base class for screens: the subclass picks a layout id, and the base inflates that layout when
 * the view is created. The activity of the most recently attached fragment is also held in a
 * static field. Static callers can read it through getFragmentActivity.
 */
package com.cyvetro.lumi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every screen: inflates the layout id given by the subclass constructor, and keeps the
 * activity the last fragment was attached to for callers that have no fragment at hand.
 */
public class BaseViewFragment extends Fragment {

	/**
	 * Shared by every instance and overwritten on each attach, so it always names the latest
	 * activity, not this fragment's own.
	 */
	private static FragmentActivity fragmentActivity;

	/**
	 * Starts at 0, so setLayoutId must run before onCreateView inflates it.
	 */
	private int layoutId;

	public BaseViewFragment() {
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			// Other context types leave the previous activity in place.
			fragmentActivity = (FragmentActivity) context;
		}
	}

	/**
	 * Inflates the layout into the container without attaching it. Subclasses check for a null
	 * container before calling this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layoutId, container, false);
	}

	/**
	 * The activity of the fragment attached most recently; null before any fragment is attached.
	 */
	public static FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}
}
