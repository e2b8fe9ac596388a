/*
 * Shows a popup in the overlay area confirming a saved robot name, with the body text followed on
 * a new line by that name. setParameters must run before the view is built so that the name is
 * present. The close button removes the overlay fragment and then tells the optional listener that
 * the popup has closed.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

public class LumiNameFragment extends BaseViewFragment implements View.OnClickListener {

	public interface LumiNameFragmentListener {
		public void exitRenamePopup();
	}

	private String lumiName;
	private LumiNameFragmentListener lumiNameFragmentListener;

	private DimmableButton btnClose;
	private TextView tvBody;

	public LumiNameFragment() {
		super.setLayoutId(R.layout.rename_lumi_popup_view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);

		btnClose = (DimmableButton) view.findViewById(R.id.btn_close);
		tvBody = (TextView) view.findViewById(R.id.tv_body);

		btnClose.setOnClickListener(this);

		// If setParameters was never called, lumiName is null and string concatenation shows the
		// word null.
		tvBody.setText(getResources().getString(R.string.settingnamelumi_savemsg_body) + "\n" + this.lumiName);

		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_close:
			// The listener is notified only after removal of the overlay fragment has been
			// requested.
			FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
			if (this.lumiNameFragmentListener != null){
				this.lumiNameFragmentListener.exitRenamePopup();
			}
			break;

		default:
			break;
		}
	}

	public void setParameters(String lumiName) {
		this.lumiName = lumiName;
	}

	public void setLumiNameFragmentListener(LumiNameFragmentListener lumiNameFragmentListener) {
		this.lumiNameFragmentListener = lumiNameFragmentListener;
	}
}
