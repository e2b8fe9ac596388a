/*
 * Shows a calibration prompt in the overlay container and raises an application-wide dialog flag
 * through LumiApplication while it is up. Calibrate lowers the flag, removes the prompt and puts a
 * CalibrationFragment, given setParameters(true), into the same overlay container; cancel lowers
 * the flag and only removes the prompt.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.LumiApplication;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

public class ForceCalibrateFragment extends LumiRobotBaseFragment implements View.OnClickListener {

    private DimmableButton btnCalibrate;
    private DimmableButton btnCancel;

    public ForceCalibrateFragment(){
        super.setLayoutId(R.layout.calibrate_popup_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        // Raised after the container check, so an early return leaves the flag unchanged; both
        // buttons lower it again.
        LumiApplication.getInstance().setShowingDialog(true);

        /* Inflate */
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnCalibrate = (DimmableButton) view.findViewById(R.id.btn_calibrate);
        btnCancel = (DimmableButton) view.findViewById(R.id.btn_cancel);

        /* SetOnClickListener */
        btnCalibrate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_calibrate:

                LumiApplication.getInstance().setShowingDialog(false);

                // The prompt is removed first so the overlay container is empty when
                // CalibrationFragment is switched in.
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                CalibrationFragment calibrationFragment  = new CalibrationFragment();
                calibrationFragment.setParameters(true);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), calibrationFragment, R.id.view_id_overlay, false);
                break;
            case R.id.btn_cancel:
                LumiApplication.getInstance().setShowingDialog(false);

                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                break;
        }
    }

}
