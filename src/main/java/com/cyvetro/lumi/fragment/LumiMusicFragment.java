/*
 * Shows a one-row list of built-in music and sends each tap to another screen through
 * FragmentHelper, replacing what fills the content area. The caller sets comeFrom through
 * setParameters, and that value decides every exit. Back returns to choreography selection or the
 * main menu. Cancel returns to song picking with the same origin. Choosing the song opens either
 * the beat-naming screen or the dance-to-the-beat screen, and both get the same audio file name.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LumiMusicAdapter;

import java.util.ArrayList;
import java.util.List;

public class LumiMusicFragment extends LumiRobotBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvLumiMusic;
    private LumiMusicAdapter lumiMusicAdapter;
    private List<String> songList;
    private DimmableButton btnBack, btnCancel;


    /**
     * The layout id is handed to the base class here, before onCreateView asks it for the view.
     */
    public LumiMusicFragment() {
        super.setLayoutId(R.layout.fragment_lumi_music);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container there is nowhere to attach the view, so no view is built and no
        // fields are set.
        if (container == null) {
            return null;
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        lvLumiMusic = (ListView) view.findViewById(R.id.lv_lumi_music);

        btnBack = (DimmableButton) view.findViewById(R.id.btn_back);
        btnCancel = (DimmableButton) view.findViewById(R.id.btn_cancel);

        btnBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        lumiMusicAdapter = new LumiMusicAdapter(getActivity(), R.layout.listview_row_lumi_music);
        lvLumiMusic.setAdapter(lumiMusicAdapter);
        
        lvLumiMusic.setOnItemClickListener(this);

        songList = new ArrayList<String>();
        songList.add("Lumi Song");
        
        // setData is followed by notifyDataSetChanged so the ListView redraws its rows from the
        // new list.
        lumiMusicAdapter.setData(songList);
        lumiMusicAdapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_back:
            // Back depends on origin: CHOREOGRAPHY returns to ChoreographySelectFragment, and any
            // other value, null included, returns to MainMenuFragment.
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), (this.comeFrom == COME_FROM.CHOREOGRAPHY) ? new ChoreographySelectFragment() : new MainMenuFragment(), R.id.view_id_content, false);
            break;

        case R.id.btn_cancel:
        	// Cancel passes comeFrom on so the song picker keeps the same origin.
        	PickSongFragment pickSongFragment = new PickSongFragment();
        	pickSongFragment.setParameters(this.comeFrom);
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), pickSongFragment, R.id.view_id_content, false);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Taps past the end of the list are ignored. Which valid row was tapped does not change
    	// the result, because both branches pass the same file name and flag.
    	if (songList == null || songList.size() <= position){
    		return;
    	}
    	
        if(comeFrom == COME_FROM.CHOREOGRAPHY){
        	NameYourBeatFragment nameYourBeatFragment = new NameYourBeatFragment();
        	nameYourBeatFragment.setParameters(this.comeFrom, "autodance.mp3", true);
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), nameYourBeatFragment, R.id.view_id_content, false);
        } else {
        	LumiToTheBeatFragment lumiToTheBeatFragment = new LumiToTheBeatFragment();
        	lumiToTheBeatFragment.setParameters("autodance.mp3", true);
            FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), lumiToTheBeatFragment, R.id.view_id_content, false);
        }
    }

    /**
     * Must be called before the user can press a button or row, since comeFrom is read only at
     * click time.
     */
    public void setParameters(COME_FROM comeFrom) {
    	this.comeFrom = comeFrom;
    }
}
