/*
 * Shows the choreography menu: five buttons that open a clear-all confirmation or a tutorial in
 * the sub-overlay container, switch the content area to the choreography list or the main menu, or
 * close the menu, plus a pod indicator recolored from StrengthEvent posts. While a sub-overlay is
 * open the buttons are disabled, and the child ends that state by calling back exitTutorial,
 * cancelClearAll or confirmClearAll. Each leaving action clears the view_id_overlay container
 * first; close and a confirmed clear-all then tell the optional ChoreographyMenuFragmentListener.
 * EventBus registration spans onResume to onPause, so colors arrive only while the fragment is
 * resumed.
 */
package com.cyvetro.lumi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.SignalStrengthView;
import com.cyvetro.lumi.utils.StrengthEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

// The fragment for choreography menu
public class ChoreographyMenuFragment extends LumiRobotBaseFragment implements View.OnClickListener, TutorialFragment.TutorialFragmentListener, ClearAllFragment.ClearAllFragmentListener {

    /* Declare */
    private DimmableButton btnClear;
    private DimmableButton btnTutorial;
    private DimmableButton btnChangeProject;
    private DimmableButton btnMenu;
    private DimmableButton btnClose;

    private SignalStrengthView imgPod;

    /**
     * Optional callback; every call site checks it for null, so without one, close and a confirmed
     * clear-all only remove the overlay.
     */
    private ChoreographyMenuFragmentListener choreographyMenuFragmentListener;

    public ChoreographyMenuFragment() {
        super.setLayoutId(R.layout.fragment_choreography_menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built and the button fields stay unset.
        if (container == null) {
            return null;
        }

        /* Inflate */
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnClear = (DimmableButton) view.findViewById(R.id.btn_clear);
        btnTutorial = (DimmableButton) view.findViewById(R.id.btn_tutorial);
        btnChangeProject = (DimmableButton) view.findViewById(R.id.btn_change_project);
        btnMenu = (DimmableButton) view.findViewById(R.id.btn_menu);
        btnClose = (DimmableButton) view.findViewById(R.id.btn_close);

        imgPod = (SignalStrengthView) view.findViewById(R.id.img_pod);

        /* SetOnClickListener */
        btnClear.setOnClickListener(this);
        btnTutorial.setOnClickListener(this);
        btnChangeProject.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume so each resume and pause subscribes and unsubscribes
        // once; greenrobot EventBus rejects registering a subscriber that is already registered.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // Disables all five buttons so no second sub-overlay can be opened; cancelClearAll
                // re-enables them, while confirmClearAll clears the overlay instead.
                setViewTouchable(false);
                ClearAllFragment clearAllFragment = new ClearAllFragment();
                // This fragment receives confirmClearAll or cancelClearAll from the dialog.
                clearAllFragment.setClearAllFragmentListener(this);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), clearAllFragment, R.id.view_id_sub_overlay, false);
                break;
            case R.id.btn_tutorial:
                showTutorial(TutorialFragment.TUTORIAL_MODE.CHOREOGRAPHY);
                break;
            case R.id.btn_change_project:
                // The overlay container is cleared before the content area is replaced, so nothing
                // stays on top of the choreography list.
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new ChoreographySelectFragment(), R.id.view_id_content, false);
                break;
            case R.id.btn_menu:
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
                break;
            case R.id.btn_close:
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                // The overlay is removed even when no listener is set.
                if (choreographyMenuFragmentListener != null) {
                    choreographyMenuFragmentListener.exitChoreographyMenu();
                }
                break;
        }
    }

    private void showTutorial(TutorialFragment.TUTORIAL_MODE tutorialMode) {
        // The buttons stay disabled until the tutorial calls exitTutorial.
        setViewTouchable(false);

        TutorialFragment tutorialFragment = new TutorialFragment();
        // CHOREOGRAPHY_MENU as the origin distinguishes this tutorial from the one
        // ChoreographySelectFragment shows, which passes CHOREOGRAPHY and uses view_id_overlay
        // rather than the sub-overlay.
        tutorialFragment.setParameters(TutorialFragment.SHOW_FROM.CHOREOGRAPHY_MENU, tutorialMode);
        tutorialFragment.setTutorialFragmentListener(this);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), tutorialFragment, R.id.view_id_sub_overlay, false);
    }

    /**
     * Toggles all five buttons together; called with false when a sub-overlay opens and with true
     * from exitTutorial and cancelClearAll.
     */
    public void setViewTouchable(boolean isTouchable) {
        btnClear.setEnabled(isTouchable);
        btnTutorial.setEnabled(isTouchable);
        btnChangeProject.setEnabled(isTouchable);
        btnMenu.setEnabled(isTouchable);
        btnClose.setEnabled(isTouchable);
    }

    @Override
    public void exitTutorial() {
        setViewTouchable(true);
    }

    @Override
    public void confirmClearAll() {
        // The buttons are not re-enabled here; the overlay container is cleared and the listener
        // does the actual clearing.
        FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);

        if (choreographyMenuFragmentListener != null) {
            choreographyMenuFragmentListener.clearAll();
        }
    }

    @Override
    public void cancelClearAll() {
        setViewTouchable(true);
    }

    @Subscribe
    public void onEvent(StrengthEvent event){
        // Only event type 0 carries a color; other types are ignored.
        switch (event.getEventType()) {
            case 0:
                if (imgPod != null) {
                    // Color.argb packs four 0 to 255 channels into one int, e.g. alpha 255, red 0,
                    // green 255, blue 0 gives 0xFF00FF00; imgPod is null until onCreateView has
                    // found it.
                    imgPod.setSignalStrength(Color.argb(event.getAlpha(), event.getRed(), event.getGreen(), event.getBlue()));
                }
                break;
        }
    }

    public void setChoreographyMenuFragmentListener(ChoreographyMenuFragmentListener choreographyMenuFragmentListener) {
        this.choreographyMenuFragmentListener = choreographyMenuFragmentListener;
    }

    /* -------------------------------- Interface -------------------------------- */

    public interface ChoreographyMenuFragmentListener {
        /**
         * Called after the close button has removed the overlay.
         */
        public void exitChoreographyMenu();
        /**
         * Called after the user confirms in ClearAllFragment and the overlay has been removed.
         */
        public void clearAll();
    }

}
