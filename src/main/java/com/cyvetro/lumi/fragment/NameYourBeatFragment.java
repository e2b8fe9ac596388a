/*
 * Asks the user for a name for a new choreography beat. It saves the name as a row in the app's
 * content provider, then opens the choreography editor for that beat. The song path, its origin
 * and the Lumi-music flag come from setParameters before the fragment is shown. Back returns to
 * the song picker with the same origin. Save only does something when the origin is CHOREOGRAPHY,
 * the name is not empty, and no row already has that name.
 */
package com.cyvetro.lumi.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvetro.lumi.R;
import com.cyvetro.lumi.database.LumiContentProvider;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;

public class NameYourBeatFragment extends LumiRobotBaseFragment implements View.OnClickListener
{
	private EditText edtName;
	private DimmableButton btnSave;
	private DimmableButton btnBack;
	private String musicPath;
	/**
	 * Saved as the row's type column: 0 when true, 1 when false.
	 */
	private boolean isLumiMusic;
		
	public NameYourBeatFragment()
	{
		super();
		setLayoutId(R.layout.fragment_name_your_beat);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {   
        if (container == null)
        {
            return null;
        }
        
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        
        edtName = (EditText)view.findViewById(R.id.edt_name);
        btnSave = (DimmableButton)view.findViewById(R.id.btn_save);
        btnBack = (DimmableButton)view.findViewById(R.id.btn_back);
        
        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);
                
        return view;
    }
    
	@Override
	public void onClick(View view) 
	{
		switch (view.getId())
		{
			case R.id.btn_back:
				PickSongFragment pickSongFragment = new PickSongFragment();
				pickSongFragment.setParameters(comeFrom);
	        	FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), pickSongFragment, R.id.view_id_content, false);
				break;
				
			case R.id.btn_save:
				saveBeat();
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * This must be called before Save is pressed; musicPath and isLumiMusic are written into the
	 * new row as they are.
	 */
	public void setParameters(COME_FROM _comeFrom, String path, boolean _isLumiMusic)
	{
		comeFrom = _comeFrom;
		musicPath = path;
		isLumiMusic = _isLumiMusic;
	}
	
	private void saveBeat()
	{
		// For any other origin, Save does nothing.
		if (comeFrom == COME_FROM.CHOREOGRAPHY)
		{
			String beatName = edtName.getText().toString();
			
			// An empty name, or a name that already exists, is ignored with no message, and the
			// user stays on this screen.
			if (beatName != null && beatName.length() != 0)
			{
				if (!isBeatNameExisted(getActivity(), beatName))
				{
					ContentValues newValues = new ContentValues();
					newValues.put("beatname", beatName);
					// A new beat starts with empty trick and LED staves, which the choreography
					// editor fills in later.
					newValues.put("trickstave", "");
					newValues.put("ledstave", "");
					newValues.put("path", musicPath);
					newValues.put("type", isLumiMusic ? 0 : 1);
						
					// The row is inserted before the editor opens, so the editor can load the beat
					// by its name.
					getActivity().getContentResolver().insert(LumiContentProvider.CONTENT_URI, newValues);
						
				    ChoreographyFragment choreographyFragment = new ChoreographyFragment();
				    choreographyFragment.setParameters(beatName);
				    FragmentHelper.switchFragment(getFragmentActivity().getSupportFragmentManager(), choreographyFragment, R.id.view_id_content, false);
				}
			}
		}
	}
	
	/**
	 * Runs a query on the provider for rows whose beatname equals the given name, with the name
	 * passed as a bound argument, and returns true if any row comes back. It returns false when
	 * the query gives a null cursor.
	 */
	public boolean isBeatNameExisted(Context context, String beatname)
	{
		boolean existed = false;
		
		String[] projection = { "beatname" };
	   	final Cursor cursor = context.getContentResolver().query(LumiContentProvider.CONTENT_URI, projection, "beatname=?", new String[] { beatname }, null );
	   	
	   	if (cursor != null)
	   	{
	   		cursor.moveToFirst();

	   		if (cursor.getCount() > 0)
	   		{
	   			existed = true;
	   		}
	   		else
	   		{
	   			existed = false;
	   		}

	   		cursor.close();
	   	}
	   	
	   	return existed;
	}
}
