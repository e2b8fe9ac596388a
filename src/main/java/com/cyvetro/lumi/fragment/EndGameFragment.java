/*
 * Shows the end-of-game result: the hit count, either as a new high score that is saved to
 * Settings, or with one of two randomly picked end messages and the combo label. setParameters
 * must supply the score before the view is created, because showScore runs in onCreateView. The
 * three buttons are enabled 2000 ms later through a Handler post, and each removes the overlay
 * before replaying through the listener, opening the song picker or returning to the main menu.
 * While resumed, StrengthEvent posts recolor the pod indicator.
 */
package com.cyvetro.lumi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.Settings;
import com.cyvetro.lumi.utils.SignalStrengthView;
import com.cyvetro.lumi.utils.StrengthEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EndGameFragment extends LumiRobotBaseFragment implements View.OnClickListener {

    private TextView tvScoreTitle;
    private TextView tvScoreCombo;
    private TextView tvScore;
    private DimmableButton btnReplay;
    private DimmableButton btnOtherSong;
    private DimmableButton btnBack;
    private SignalStrengthView imgPod;

    /**
     * Hit count shown as the score; also stored as the highest score when isNewHighScore is true.
     */
    private int hitNumber;
    private boolean isNewHighScore;

    /**
     * Handler() binds to the creating thread's Looper, so the delayed Runnable runs on that same
     * thread.
     */
    private Handler handler;

    private EndGameFragmentListener endGameFragmentListener;

    public EndGameFragment(){
        super.setLayoutId(R.layout.fragment_end_game);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        /* Inflate */
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Must exist before enableButtons posts to it at the end of onCreateView.
        handler = new Handler();

        tvScoreTitle = (TextView) view.findViewById(R.id.tv_score_title);
        tvScoreCombo = (TextView) view.findViewById(R.id.tv_score_combo);
        tvScore = (TextView) view.findViewById(R.id.tv_score);
        btnReplay = (DimmableButton) view.findViewById(R.id.btn_replay);
        btnOtherSong = (DimmableButton) view.findViewById((R.id.btn_other_song));
        btnBack = (DimmableButton) view.findViewById(R.id.btn_back);
        imgPod = (SignalStrengthView) view.findViewById(R.id.img_pod);

        /* SetOnClickListener */
        btnReplay.setOnClickListener(this);
        btnOtherSong.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        showScore();
        enableButtons();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters on each pause to balance the register in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
                break;
            case R.id.btn_replay:
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);

                // Without a listener, replay only removes the overlay.
                if (endGameFragmentListener != null) {
                    endGameFragmentListener.replay();
                }

                break;
            case R.id.btn_other_song:
                FragmentHelper.removeFragment(getFragmentActivity().getSupportFragmentManager(), R.id.view_id_overlay);

                PickSongFragment pickSongFragment = new PickSongFragment();
                // Marks the song picker as opened from the LUMI_TO_THE_BEAT flow rather than from
                // choreography.
                pickSongFragment.setParameters(COME_FROM.LUMI_TO_THE_BEAT);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), pickSongFragment, R.id.view_id_content, false);
                break;
        }
    }

    public void setParameters(int hitNumber, boolean isNewHighScore) {
        this.hitNumber = hitNumber;
        this.isNewHighScore = isNewHighScore;
    }

    private void showScore() {
        if (isNewHighScore) {
            // Stores the score without comparing it to the saved value; the caller decides through
            // isNewHighScore.
            Settings.setInteger(getActivity(), Settings.SETTINGS_HIGHEST_SCORE, hitNumber);

            tvScoreTitle.setText("New Highscore!!");

            tvScore.setText(String.format("%d", hitNumber));

            // GONE removes the combo label from layout so it takes no space.
            tvScoreCombo.setVisibility(View.GONE);
        }
        else {
            String gameEndMessage = null;
            // Math.random() is in [0, 1), so messageIndex is 0 or 1; for example 0.73 * 2 = 1.46
            // truncates to 1 and picks the second message.
            int messageIndex = (int) (Math.random() * 2);
            switch (messageIndex) {
                case 0:
                    gameEndMessage = getResources().getString(R.string.lumitothebeat_gameend1_lbl);
                    break;
                case 1:
                    gameEndMessage = getResources().getString(R.string.lumitothebeat_gameend2_lbl);
                    break;
                default:
                    gameEndMessage = getResources().getString(R.string.lumitothebeat_gameend3_lbl);
            }
            tvScoreTitle.setText(gameEndMessage);

            tvScore.setText(String.format("%d", hitNumber));

            // Set explicitly because this branch shows the combo label.
            tvScoreCombo.setVisibility(View.VISIBLE);
        }
    }

    private void enableButtons() {
        // Runs after 2000 ms; until then the buttons keep whatever enabled state the layout gives
        // them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnReplay.setEnabled(true);
                btnOtherSong.setEnabled(true);
                btnBack.setEnabled(true);
            }
        }, 2000);
    }

    @Subscribe
    public void onEvent(StrengthEvent event){
        // Handled as in the choreography menu: only type 0 updates the pod color.
        switch (event.getEventType()) {
            case 0:
                if (imgPod != null) {
                    imgPod.setSignalStrength(Color.argb(event.getAlpha(), event.getRed(), event.getGreen(), event.getBlue()));
                }
                break;
        }
    }

    public void setEndGameFragmentListener(EndGameFragmentListener endGameFragmentListener) {
        this.endGameFragmentListener = endGameFragmentListener;
    }

    public interface EndGameFragmentListener {
        /**
         * Called after the replay button has removed the overlay.
         */
        public void replay();
    }

}
