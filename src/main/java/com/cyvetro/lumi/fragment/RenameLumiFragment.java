/*
 * Lets the user edit the connected robot's name. The field is prefilled from the robot held by
 * LumiPlayer, and saving sends the text as the robot's Bluetooth device name, then shows a
 * LumiNameFragment overlay. While that overlay is open both buttons are disabled, and they are
 * enabled again only when the overlay calls back through exitRenamePopup. Back always returns to
 * SettingsFragment.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvetro.bluetoothrobotcontrollib.lumi.LumiRobot;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiPlayer;

public class RenameLumiFragment extends BaseViewFragment implements View.OnClickListener,
	LumiNameFragment.LumiNameFragmentListener
{
	private DimmableButton btnBack, btnSave;
	private EditText edtName;
	private LumiRobot lumiRobot;

	public RenameLumiFragment() {
		setLayoutId(R.layout.fragment_rename_lumi);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null)
			return null;

		View view = super.onCreateView(inflater, container, savedInstanceState);
		// This can be null when no robot is held. Every later use checks for that, so the screen
		// still opens with an empty name field.
		lumiRobot = LumiPlayer.getInstance().getPlayerLumi();

		btnBack = (DimmableButton)view.findViewById(R.id.btn_back);
		btnSave = (DimmableButton)view.findViewById(R.id.btn_save);
		edtName = (EditText)view.findViewById(R.id.edt_name);

		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		// The existing name is shown only when a robot is present. Otherwise the field keeps its
		// layout default.
		if (lumiRobot != null) {
			edtName.setText(lumiRobot.getName());
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
										  new SettingsFragment(), R.id.view_id_content, false);
		break;

		case R.id.btn_save:
		renameLumi();
		break;
		}
	}

	//----------------------------------------------------------------------------------------------
	// implements LumiNameFragmentListener
	//----------------------------------------------------------------------------------------------
	@Override
	public void exitRenamePopup() {
		setViewTouchable(true);
	}

	private void renameLumi() {
		String lumiName = edtName.getText().toString();
		// Empty text is ignored entirely, with no rename and no popup.
		if (lumiName == null || lumiName.length() == 0) {
			return;
		}

		// Without a robot nothing is sent, yet the confirmation popup below still appears with the
		// typed name.
		if (lumiRobot != null) {
			lumiRobot.setBluetoothDeviceName(lumiName);
		}
		showLumiNamePopup(lumiName);
	}

	private void showLumiNamePopup(String lumiName) {
		// Disabling both buttons stops a second save or leaving the screen while the overlay is
		// up. exitRenamePopup is the only path here that enables them again.
		setViewTouchable(false);

		LumiNameFragment fragment = new LumiNameFragment();
		fragment.setParameters(lumiName);
		fragment.setLumiNameFragmentListener(this);
		FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(),
									  fragment, R.id.view_id_overlay, false);
	}

	/**
	 * Toggles only Back and Save. The name field stays editable either way.
	 */
	public void setViewTouchable(boolean isTouchable) {
		btnBack.setEnabled(isTouchable);
		btnSave.setEnabled(isTouchable);
	}
}
