/*
 * Presents a yes/no confirmation for clearing everything, shown in the sub-overlay container, and
 * reports the answer to a ClearAllFragmentListener. Both buttons first remove the sub-overlay and
 * then call confirmClearAll or cancelClearAll, so the dialog closes even when no listener is set.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

// The fragment for clear all
public class ClearAllFragment extends LumiRobotBaseFragment implements View.OnClickListener {

    private DimmableButton btnYes;
    private DimmableButton btnNo;

    /**
     * Set by the opener before the dialog is shown; ChoreographyMenuFragment registers itself
     * here.
     */
    private ClearAllFragmentListener clearAllFragmentListener;

    public ClearAllFragment() {
        super.setLayoutId(R.layout.fragment_clear_all);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        /* Inflate */
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnYes = (DimmableButton) view.findViewById(R.id.btn_yes);
        btnNo = (DimmableButton) view.findViewById(R.id.btn_no);

        /* SetOnClickListener */
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Removed before the callback so the listener acts with the dialog already gone.
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);
                if (clearAllFragmentListener != null) {
                    clearAllFragmentListener.confirmClearAll();
                }
                break;
            case R.id.btn_no:
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_sub_overlay);
                if (clearAllFragmentListener != null) {
                    clearAllFragmentListener.cancelClearAll();
                }
                break;
        }
    }

    public void setClearAllFragmentListener(ClearAllFragmentListener clearAllFragmentListener) {
        this.clearAllFragmentListener = clearAllFragmentListener;
    }

    /* -------------------------------- Interface -------------------------------- */

    public interface ClearAllFragmentListener {
        /**
         * Chosen by the yes button.
         */
        public void confirmClearAll();
        /**
         * Chosen by the no button; lets the opener re-enable its own controls.
         */
        public void cancelClearAll();
    }

}
