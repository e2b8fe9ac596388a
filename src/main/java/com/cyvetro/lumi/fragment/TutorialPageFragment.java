/*
 * Shows one tutorial page: a body text and an image, both found by resource name at view-creation
 * time. newInstance stores the two names in the arguments Bundle. onCreate reads them back into
 * fields. onCreateView then turns each name into a resource id through LumiConfig and fills the
 * inflated layout.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.LumiConfig;

/**
 * One page of a tutorial: a body text and an image, both given by resource name.
 */
public class TutorialPageFragment extends Fragment {

	public static final String BODY = "BODY";
	public static final String IMAGE = "IMAGE";

	/**
	 * Either stays null when the arguments are missing or lack the key, and then its view is left
	 * untouched.
	 */
	private String bodyStringName;
	private String imageDrawableName;

	/**
	 * The names go into the arguments Bundle, so they come back if the system re-creates the
	 * fragment.
	 */
	public static final TutorialPageFragment newInstance(String bodyStringName, String imageDrawableName) {
		TutorialPageFragment f = new TutorialPageFragment();
		Bundle bdl = new Bundle(2);
		bdl.putString(BODY, bodyStringName);
		bdl.putString(IMAGE, imageDrawableName);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard covers a fragment built with the plain constructor instead of newInstance.
		if (getArguments() != null) {
			bodyStringName = getArguments().getString(BODY);
			imageDrawableName = getArguments().getString(IMAGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false lets the ViewPager attach the page itself, which avoids adding it to the
		// container twice.
		View rootView = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
		TextView tvBody = (TextView) rootView.findViewById(R.id.tv_body);
		ImageView imgTutorial = (ImageView) rootView.findViewById(R.id.img_tutorial);

		// A name that matches no resource gives id 0, which leaves the view empty.
		if (bodyStringName != null) {
			int bodyId = LumiConfig.getInstance().getStringResourceByName(getActivity(), bodyStringName);
			if (bodyId != 0)
				tvBody.setText(bodyId);
		}
		// Unlike the body, the image id is passed on without a 0 check.
		if (imageDrawableName != null)
			imgTutorial.setImageResource(LumiConfig.getInstance().getImageResourceByName(getActivity(), imageDrawableName));

		return rootView;
	}
}
