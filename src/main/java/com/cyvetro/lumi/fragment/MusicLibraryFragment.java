/*
 * Lists the audio files on external storage and lets the user pick one. A CursorLoader reads the
 * device media store, and each finished cursor is swapped into the list adapter. When a row is
 * tapped, its file path is tested with ExternalMusicPlayer.getDuration. A file that fails shows a
 * toast and goes back to the main menu. A file that passes opens the naming screen if comeFrom is
 * CHOREOGRAPHY, and the beat game otherwise. Cancel goes back to the song picker with the same
 * comeFrom.
 */
package com.cyvetro.lumi.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.ExternalMusicPlayer;
import com.cyvetro.lumi.utils.FragmentHelper;

public class MusicLibraryFragment extends LumiRobotBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>
{
	private ListView lvPlaylist;
	private MagicTextView btnCancel;
	/**
	 * The adapter is created with no cursor; onLoadFinished and onLoaderReset replace its cursor
	 * as the loader changes state.
	 */
	private SimpleCursorAdapter simpleCursorAdapter;
	
	public MusicLibraryFragment()
	{
		super();
		setLayoutId(R.layout.fragment_music_library);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {   
        if (container == null)
        {
            return null;
        }
        
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        
        lvPlaylist = (ListView)view.findViewById(R.id.lv_playlist);
        btnCancel = (MagicTextView)view.findViewById(R.id.btn_cancel);
        
        btnCancel.setOnClickListener(this);
                
        // This has to run after lvPlaylist is looked up, because it attaches the adapter and the
        // click listener to it.
        fillData();
        
        return view;
    }
    
	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
			// The song picker gets the same origin back, so it keeps routing toward choreography
			// or the beat game.
			case R.id.btn_cancel:
	        	PickSongFragment pickSongFragment = new PickSongFragment();
	        	pickSongFragment.setParameters(comeFrom);
	        	FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), pickSongFragment, R.id.view_id_content, false);
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{		
		String filePath = null;

		// The adapter item is the cursor moved to the tapped row, so the DATA column read next
		// gives that row's file path.
		Cursor cursor = (Cursor)simpleCursorAdapter.getItem(position); 
		filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
	
		try
		{
			// The duration is never used. The call only acts as a check: any exception it throws
			// sends the user back to the main menu and leaves this method.
			ExternalMusicPlayer.getInstance().getDuration(filePath);
		}
		catch (Exception e)
		{
			Toast.makeText(getActivity(), "Invalid music file", Toast.LENGTH_SHORT).show();
			
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), new MainMenuFragment(), R.id.view_id_content, false);
			return;
		}  
		
		// Only CHOREOGRAPHY goes to naming. Any other origin, including null, starts the beat game
		// with the chosen path. Both calls pass false.
		if (comeFrom == COME_FROM.CHOREOGRAPHY)
		{
			NameYourBeatFragment nameYourBeatFragment = new NameYourBeatFragment();
			nameYourBeatFragment.setParameters(comeFrom, filePath, false);
			FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), nameYourBeatFragment, R.id.view_id_content, false);
		}
		else
		{
        	LumiToTheBeatFragment lumiToTheBeatFragment = new LumiToTheBeatFragment();
        	lumiToTheBeatFragment.setParameters(filePath, false);
        	FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), lumiToTheBeatFragment, R.id.view_id_content, false);
		}
	}

	public void setParameters(COME_FROM _comeFrom)
	{
		comeFrom = _comeFrom;
	}
	
	private void fillData()
	{
		// Fields from the database (projection)
		// Must include the _id column for the adapter to work
		String[] from = new String[] { MediaStore.Audio.Media.TITLE };
		// Fields on the UI to which we map
		int[] to = new int[] { R.id.tv_song_name };

		// The single loader uses id 0, with no arguments, and reports to this fragment;
		// onCreateLoader builds the query for it.
		getLoaderManager().initLoader(0, null, this);

		// TITLE from each row is shown in tv_song_name of each list row.
		simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_row_playlist, null, from, to);
		lvPlaylist.setAdapter(simpleCursorAdapter);
		lvPlaylist.setOnItemClickListener(this);
	}

	// creates a new loader after the initLoader () call
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		String[] projection = { 
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA,
		};
				
		// There is no selection and no sort order, so every audio row in the provider is listed in
		// the provider's default order.
		return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// The old cursor is handed back rather than closed here; the loader owns the cursors it
		// delivers.
		simpleCursorAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// data is not available anymore, delete reference
		simpleCursorAdapter.swapCursor(null);
	}
}
