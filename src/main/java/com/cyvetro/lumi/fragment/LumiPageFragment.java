/*
 * Builds one selectable robot card. newInstance packs the index, screen size and name into the
 * fragment arguments, onCreate reads them back into fields, and onCreateView shows the name, sizes
 * the card and wires the image tap. Tapping the image reports this card's index to the listener,
 * so a host holding many cards can tell which one was picked. The values live in the arguments, so
 * they come back when the system recreates the fragment, but the listener does not and must be set
 * again.
 */
package com.cyvetro.lumi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.lumi.R;

public class LumiPageFragment extends Fragment {

	public interface LumiPageFragmentListener {
		public void selectedLumi(int index);
	}
	
	public static final String INDEX = "INDEX";
	public static final String SCREEN_WIDTH = "SCREEN_WIDTH";
	public static final String SCREEN_HEIGHT = "SCREEN_HEIGHT";
	public static final String LUMI_NAME = "LUMI_NAME";

	private int screenWidth = 0;
	private int screenHeight = 0;
	private int index = 0;
	private String lumiName;

	private final float scaleFactorX = 1.0f;
	private final float scaleFactorY = 2.0f;

	private LumiPageFragmentListener lumiPageFragmentListener;

	private RelativeLayout layoutLumi;

	public LumiPageFragment() {
	}

	/**
	 * Use this rather than the empty constructor; without arguments every field keeps its default
	 * of zero or null, and the card is sized from a screen height of zero.
	 */
	public static final LumiPageFragment newInstance(int index, int screenWidth, int screenHeight, String lumiName) {
		LumiPageFragment f = new LumiPageFragment();
		Bundle bdl = new Bundle(1);
		bdl.putInt(INDEX, index);
		bdl.putInt(SCREEN_WIDTH, screenWidth);
		bdl.putInt(SCREEN_HEIGHT, screenHeight);
		bdl.putString(LUMI_NAME, lumiName);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			index = getArguments().getInt(INDEX);
			screenWidth = getArguments().getInt(SCREEN_WIDTH);
			screenHeight = getArguments().getInt(SCREEN_HEIGHT);
			lumiName = getArguments().getString(LUMI_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_select_lumi, container, false);
		layoutLumi = (RelativeLayout)rootView.findViewById(R.id.layout_lumi);
		ImageView imgRobot = (ImageView)rootView.findViewById(R.id.img_robot);
		imgRobot.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (lumiPageFragmentListener != null){
					// The index is read from the enclosing fragment at tap time; with no listener
					// set, the tap does nothing.
					lumiPageFragmentListener.selectedLumi(LumiPageFragment.this.index);
				}
			}
		});
		TextView tvRobot = (TextView) rootView.findViewById(R.id.tv_robot);
		tvRobot.setText(lumiName);

		// Runs after layoutLumi is found, since it reads that view's layout params.
		rescaleView();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Scales the layout so that it fills half the screen height as a square item
	private void rescaleView() {

		// Both target sides are half the screen height, so the card is square whatever the screen
		// width; screenWidth is not used here.
		float width = ((float) screenHeight / 2) / 1;
		float height = ((float) screenHeight / 2);

		ViewGroup.LayoutParams column_params = layoutLumi.getLayoutParams();
		// Each scale is the target size divided by the layout's declared size: with screenHeight
		// 1000 and params of 250 by 200, scaleX is 500/250 = 2 and scaleY is 500/200 = 2.5.
		float scaleX = width / column_params.width;
		float scaleY = height / column_params.height;

		layoutLumi.setScaleX(scaleX);
		layoutLumi.setScaleY(scaleY);
	}

	public void setLumiPageFragmentListener(LumiPageFragmentListener lumiPageFragmentListener) {
		this.lumiPageFragmentListener = lumiPageFragmentListener;
	}
}
