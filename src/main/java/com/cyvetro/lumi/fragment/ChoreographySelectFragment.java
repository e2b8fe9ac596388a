/*
 * Lists saved choreographies by name from LumiContentProvider and opens the tapped one in
 * ChoreographyFragment, or goes back to the main menu or on to PickSongFragment to start a new
 * one. A CursorLoader with id 0 queries _id and beatname; the adapter starts without a cursor and
 * receives one through onLoadFinished. When setParameters(true) ran before the view was created,
 * the choreography tutorial opens in the overlay container and the back and add buttons stay
 * disabled until exitTutorial.
 */
package com.cyvetro.lumi.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.database.LumiContentProvider;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

// The fragment for choreography select page
public class ChoreographySelectFragment extends LumiRobotBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TutorialFragment.TutorialFragmentListener, LoaderManager.LoaderCallbacks<Cursor> {

    /* Declare */
    private ListView lvChoreography;

    private DimmableButton btnBack;
    private DimmableButton btnAdd;

    /**
     * Read only in onCreateView, so setParameters must run before the fragment's view is created.
     */
    private boolean isFromMainMenu = false;

    private SimpleCursorAdapter simpleCursorAdapter;

    public ChoreographySelectFragment() {
        super.setLayoutId(R.layout.fragment_choreography_select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        /* Inflate */
        View view = super.onCreateView(inflater, container, savedInstanceState);
        lvChoreography = (ListView) view.findViewById(R.id.lv_choreography);
        btnBack = (DimmableButton) view.findViewById(R.id.btn_back);
        btnAdd = (DimmableButton) view.findViewById(R.id.btn_add);


        /* SetOnClickListener */
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);


        if (isFromMainMenu) {
            showTutorial(TutorialFragment.TUTORIAL_MODE.CHOREOGRAPHY);
        }

        fillData();


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
                break;
            case R.id.btn_add:
                PickSongFragment pickSongFragment = new PickSongFragment();
                // Tells PickSongFragment it was opened from the choreography flow.
                pickSongFragment.setParameters(COME_FROM.CHOREOGRAPHY);
                FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), pickSongFragment, R.id.view_id_content, false);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the adapter's cursor positioned at the tapped row, so beatname is read
        // from that row; the column exists because the loader's projection includes it.
        Cursor cursor = (Cursor) simpleCursorAdapter.getItem(position);
        String beatname = cursor.getString(cursor.getColumnIndex("beatname"));

        ChoreographyFragment choreographyFragment = new ChoreographyFragment();
        // The beat name is the only value handed to the editor to identify the choreography.
        choreographyFragment.setParameters(beatname);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), choreographyFragment, R.id.view_id_content, false);
    }


    public void setParameters(boolean isFromMainMenu) {
        this.isFromMainMenu = isFromMainMenu;
    }

    private void fillData() {
        String[] from = new String[]{"beatname"};
        int[] to = new int[]{R.id.tv_song_name};

        // Loader id 0 with this fragment as callbacks; onCreateLoader builds the query and results
        // arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        // Built with a null cursor, so the list is empty until the loader delivers; beatname maps
        // to tv_song_name in each listview_row_lumi_music row.
        simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_row_lumi_music, null, from, to);

        lvChoreography.setAdapter(simpleCursorAdapter);
        lvChoreography.setOnItemClickListener(this);
    }

    private void showTutorial(TutorialFragment.TUTORIAL_MODE tutorialMode) {
        setViewTouchable(false);

        TutorialFragment tutorialFragment = new TutorialFragment();
        tutorialFragment.setParameters(TutorialFragment.SHOW_FROM.CHOREOGRAPHY, tutorialMode);
        tutorialFragment.setTutorialFragmentListener(this);
        FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), tutorialFragment, R.id.view_id_overlay, false);
    }

    /**
     * Only the back and add buttons are toggled; list rows stay clickable either way.
     */
    public void setViewTouchable(boolean isTouchable) {
        btnBack.setEnabled(isTouchable);
        btnAdd.setEnabled(isTouchable);
    }

    @Override
    public void exitTutorial() {
        setViewTouchable(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id is included because CursorAdapter needs a column named _id; null selection and sort
        // order load every row in the provider's order.
        String[] projection = {"_id", "beatname"};
        return new CursorLoader(getActivity(), LumiContentProvider.CONTENT_URI, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor, which remains owned by the loader.
        simpleCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor, leaving the list
        // empty.
        simpleCursorAdapter.swapCursor(null);
    }

}
