/*
 * Lets the user pick the app language from a fixed set of buttons, one per locale, and returns to
 * settings with the back button. Each button's id is stored in a map keyed by locale.
 * updateLanguageBtn walks that map, highlights the button of the current locale, and attaches a
 * click handler that switches to that locale. changeLanguage applies and saves the new locale,
 * reloads resources, and then runs updateLanguageBtn again so the highlight and title follow the
 * change.
 */
package com.cyvetro.lumi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.lumi.R;
import com.cyvetro.lumi.utils.DimmableButton;
import com.cyvetro.lumi.utils.FragmentHelper;
import com.cyvetro.lumi.utils.LocaleLoader;
import com.cyvetro.lumi.utils.Settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LanguageFragment extends BaseViewFragment implements View.OnClickListener {

	private TextView tvTitle = null;
	private DimmableButton btnBack = null;
	private Map<LocaleLoader.Locales, Integer> languageBtnList = null;
	/**
	 * The root view is kept so that updateLanguageBtn can find the buttons again after a language
	 * change, outside onCreateView.
	 */
	private View view = null;

	public LanguageFragment() {
		super.setLayoutId(R.layout.fragment_language);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container nothing is inflated, and the view fields stay null.
		if(container == null) {
			
			return null;
		}

		view = super.onCreateView(inflater, container, savedInstanceState);
		
		tvTitle = (TextView)view.findViewById(R.id.tv_title);
		btnBack = (DimmableButton)view.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		languageSettings();

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.btn_back:
				FragmentHelper.switchFragment(this.getFragmentActivity().getSupportFragmentManager(), new SettingsFragment(), R.id.view_id_content, false);
				break;

		}
	}

	public void languageSettings() {
		// The map is rebuilt on each onCreateView; HashMap iteration order is unspecified, which
		// does not matter because each entry is handled on its own.
		languageBtnList = new HashMap<LocaleLoader.Locales, Integer>();
		languageBtnList.put(LocaleLoader.Locales.EN, R.id.btn_en);
		languageBtnList.put(LocaleLoader.Locales.FR, R.id.btn_fr);
		languageBtnList.put(LocaleLoader.Locales.ES, R.id.btn_es);
		languageBtnList.put(LocaleLoader.Locales.DE, R.id.btn_de);
		languageBtnList.put(LocaleLoader.Locales.JP, R.id.btn_ja);
		languageBtnList.put(LocaleLoader.Locales.SV, R.id.btn_sv);
		languageBtnList.put(LocaleLoader.Locales.IT, R.id.btn_it);
		languageBtnList.put(LocaleLoader.Locales.ZH, R.id.btn_zh);
		languageBtnList.put(LocaleLoader.Locales.NL, R.id.btn_nl);
		languageBtnList.put(LocaleLoader.Locales.FI, R.id.btn_fi);
		languageBtnList.put(LocaleLoader.Locales.NB, R.id.btn_nb);
		languageBtnList.put(LocaleLoader.Locales.DA, R.id.btn_da);

		updateLanguageBtn();
	}

	public void updateLanguageBtn() {
		Iterator<Map.Entry<LocaleLoader.Locales, Integer>> iter = languageBtnList.entrySet().iterator();
		while (iter.hasNext()) {
			
			Map.Entry<LocaleLoader.Locales, Integer> pair = iter.next();
			
			final LocaleLoader.Locales locale = pair.getKey();
			int btnId = pair.getValue();
			// Each mapped id must exist in the inflated layout as a DimmableButton.
			DimmableButton languageBtn = (DimmableButton) view.findViewById(btnId);
			
			// Locales are matched by their alias string, not by enum identity.
			if (LocaleLoader.getInstance().getLocale().alias.equals(locale.alias)) {
				
				languageBtn.setBackgroundColor(getResources().getColor(R.color.language_item_bg));
			} else {
				
				languageBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			
			// Listeners are replaced on every refresh; the final locale is captured so each button
			// always switches to its own entry.
			languageBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clicks already arrive on the UI thread, and runOnUiThread then runs the task
					// right away.
					BaseViewFragment.getFragmentActivity().runOnUiThread(new Runnable() {
						public void run() {
							changeLanguage(locale);
						}
					});
				}
			});
			// The title is reloaded from resources so it shows in the language that was just
			// applied.
			tvTitle.setText(getResources().getString(R.string.settinglanguage_head_lbl));
		}
	}

	public void changeLanguage(final LocaleLoader.Locales loc) {
		
		MagicTextView.clearTypefaceCache(); // Clear the typeface cache before changing language
		// setLocale comes before saving because saveLocale is given only the activity, not the
		// locale.
		LocaleLoader.getInstance().setLocale(loc);
		Settings.saveLocale(this.getFragmentActivity());
		LocaleLoader.getInstance().setup(this.getFragmentActivity().getResources(), getFragmentActivity());
		// Runs last, so the highlight moves to the new locale only after resources are set up.
		updateLanguageBtn();
	}
}
