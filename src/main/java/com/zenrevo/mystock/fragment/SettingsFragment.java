/*
 * Builds the settings screen from R.xml.preferences and wires up three entries. Menu style and
 * update interval each open an OptionListDialog of choices, and about-us shows AboutUsFragment in
 * the MainActivity. The trading-password checkbox writes its own state to SettingsStore instead of
 * letting the framework persist it. The dialog field holds whichever option dialog was opened
 * last, so that onHiddenChanged and onDestroyView can dismiss it. onCreate needs the parent's
 * onCreate to have run first, because it uses the inherited preferenceManager and looks up
 * preferences by key after inflating them.
 */
package com.zenrevo.mystock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.preferences.PreferenceFragment;

import melbelio.ConfirmDialog;
import melbelio.OptionListDialog;
import app.date.SettingsStore;
import app.date.ThemeUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	public SettingsStore settings;
	public MainActivity mainActivity;

	/**
	 * Last option dialog opened from onPreferenceClick; it is replaced on each click and dismissed
	 * when the fragment is hidden or its view is destroyed.
	 */
	public OptionListDialog dialog;
	public ConfirmDialog pendingDialog;
	/**
	 * Assigned in onCreate; its change listener sets this checkbox by hand.
	 */
	public CheckBoxPreference tradePasswordPref;

	public DialogCallback dialogListener;

	public interface DialogCallback {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.preference_list_fragment,
				container, false);
		// mainActivity is already set here, because onCreate assigns it and runs before
		// onCreateView.
		view.setBackgroundColor(ThemeUtils.getColor2(mainActivity,
				R.color.white));
		return view;
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		// Closes an open option dialog when the fragment is hidden, so it does not stay over
		// another screen.
		if (hidden) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned; the list uses the
		// framework id android.R.id.list from the inflated layout.
		ListView listview = (ListView) getView().findViewById(
				android.R.id.list);
		listview.setDivider(null);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		settings = SettingsStore.getInstance(getActivity());

		PreferenceManager preferenceManager = this.preferenceManager;

		// The inherited manager is created by the parent's onCreate, and the reflective calls
		// below cannot work without it, so this fails early.
		if (preferenceManager == null) {
			throw new RuntimeException("This should be called after super.onCreate.");
		}

		FragmentActivity activity = getActivity();
		PreferenceScreen currentScreen = getPreferenceScreen();

		// PreferenceManager.inflateFromResource and setPreferences are hidden, so they are called by reflection
		PreferenceScreen screen;
		// inflateFromResource merges the XML into currentScreen and returns the resulting root; if
		// reflection fails, screen stays null and nothing gets attached.
		try {
			Method inflateMethod = PreferenceManager.class.getDeclaredMethod(
					"inflateFromResource", Context.class, int.class, PreferenceScreen.class);
			inflateMethod.setAccessible(true);
			screen = (PreferenceScreen) inflateMethod.invoke(preferenceManager,
					activity, R.xml.preferences, currentScreen);
		} catch (Exception e) {
			Log.w("a", "Couldn't call PreferenceManager.inflateFromResource by reflection", e);
			screen = null;
		}

		boolean result;
		// setPreferences attaches the screen and returns whether it changed anything; any failure
		// counts as false.
		try {
			Method setMethod = PreferenceManager.class.getDeclaredMethod(
					"setPreferences", PreferenceScreen.class);
			setMethod.setAccessible(true);
			result = (Boolean) setMethod.invoke(this.preferenceManager, screen);
		} catch (Exception e) {
			Log.w("a", "Couldn't call PreferenceManager.setPreferences by reflection", e);
			result = false;
		}
		// The fragment is marked ready only after the screen is attached. An update requested
		// while inflating is replayed by posting message 1, unless one is already queued, so it is
		// not delivered twice.
		if (result && screen != null) {
			preferencesReady = true;

			// if there's pending data update during the inflating period
			if (hasPendingUpdate && !updateHandler.hasMessages(1)) {
				updateHandler.obtainMessage(1).sendToTarget();
			}
		}

		// Change style
		Preference menuStyle = findPreference(getString(R.string.menu_styles));
		// The summary shows the classic label only when the stored style equals the classic option
		// value; any other stored value shows floating.
		String menuStyleStr;
		if (settings.getMenuStyle().equals(getString(R.string.classic_opt))) {
			menuStyleStr = getString(R.string.classic);
		} else {
			menuStyleStr = getString(R.string.floating);
		}
		menuStyle.setSummary(menuStyleStr);
		menuStyle.setOnPreferenceClickListener(this);

		// change skip password
		tradePasswordPref = (CheckBoxPreference) findPreference(getString(R.string.trade_password));
		tradePasswordPref.setChecked(settings.isSkipTradingPassword());

		tradePasswordPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						SharedPreferences.Editor editor;

						// Toggles from the stored flag, not from newValue. Turning skip off also
						// clears the saved password. Returning false stops the framework from
						// writing the preference itself, so only the values set here are applied.
						if (settings.isSkipTradingPassword()) {
							tradePasswordPref.setChecked(false);

							settings.setPassword("");
							editor = settings.preferences.edit().putBoolean(
									"skip_trading_pwd", false);

						} else {
							tradePasswordPref.setChecked(true);
							editor = settings.preferences.edit().putBoolean(
									"skip_trading_pwd", true);
						}
						editor.apply();
						return false;
					}

				});

		// Update interval
		Preference updateInterval = findPreference(getString(R.string.update_interval));
		// The stored interval string is shown as is.
		updateInterval.setSummary(settings.getIntervals());
		updateInterval.setOnPreferenceClickListener(this);

		// About Us
		Preference aboutUs = findPreference(getString(R.string.about_us));
		aboutUs.setOnPreferenceClickListener(this);

		mainActivity = (MainActivity) getActivity();
		// Hides the activity's refresh control while settings are shown.
		mainActivity.setRefreshVisible(false);

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {

		// Each option row is {label, empty string, flag}, with "1" on the row that matches the
		// current setting. If the stored style matches neither option value, the list is empty.
		if (preference.getKey().equals(getString(R.string.menu_styles))) {

			ArrayList<String[]> optionList = new ArrayList<String[]>();

			if (settings.getMenuStyle().equals(
					getString(R.string.classic_opt))) {
				optionList.add(new String[] { getString(R.string.classic), "",
						"1" });
				optionList.add(new String[] { getString(R.string.floating), "",
						"0" });
			} else if (settings.getMenuStyle().equals(
					getString(R.string.floating_opt))) {
				optionList.add(new String[] { getString(R.string.classic), "",
						"0" });
				optionList.add(new String[] { getString(R.string.floating), "",
						"1" });
			}

			// The style dialog is built with an extra leading 2 that the interval dialog below
			// omits.
			dialog = new OptionListDialog(2, getActivity(), optionList,
					new StyleOptionListener(this));
			dialog.title = getString(R.string.menuStyles);
			dialog.show();

		} else if (preference.getKey().equals(
				getString(R.string.update_interval))) {

			ArrayList<String[]> optionList = new ArrayList<String[]>();

			String streamingAll, streaming5Sec, streaming10Sec, streaming15Sec, streaming30Sec, streamingOff;

			// The stored interval is compared with the display labels. For example, a stored value
			// equal to seconds10 gives flags 0,0,1,0,0,0 in the row order below, and an unmatched
			// value leaves every row at "0".
			if (settings.getIntervals().equals(
					getString(R.string.streaming))) {
				streamingAll = "1";
				streaming5Sec = "0";
				streaming10Sec = "0";
				streaming15Sec = "0";
				streaming30Sec = "0";
				streamingOff = "0";
			} else if (settings.getIntervals().equals(
					getString(R.string.seconds5))) {
				streamingAll = "0";
				streaming5Sec = "1";
				streaming10Sec = "0";
				streaming15Sec = "0";
				streaming30Sec = "0";
				streamingOff = "0";
			} else if (settings.getIntervals().equals(
					getString(R.string.seconds10))) {
				streamingAll = "0";
				streaming5Sec = "0";
				streaming10Sec = "1";
				streaming15Sec = "0";
				streaming30Sec = "0";
				streamingOff =  "0";
			} else if (settings.getIntervals().equals(
					getString(R.string.seconds15))) {
				streamingAll = "0";
				streaming5Sec = "0";
				streaming10Sec = "0";
				streaming15Sec = "1";
				streaming30Sec = "0";
				streamingOff =  "0";
			} else if (settings.getIntervals().equals(
					getString(R.string.seconds30))) {
				streamingAll = "0";
				streaming5Sec = "0";
				streaming10Sec = "0";
				streaming15Sec = "0";
				streaming30Sec = "1";
				streamingOff =  "0";
			} else if (settings.getIntervals().equals(
					getString(R.string.streaming_off))){
				streamingAll = "0";
				streaming5Sec = "0";
				streaming10Sec = "0";
				streaming15Sec = "0";
				streaming30Sec = "0";
				streamingOff =  "1";
			}else {
				streamingAll = "0";
				streaming5Sec = "0";
				streaming10Sec = "0";
				streaming15Sec = "0";
				streaming30Sec = "0";
				streamingOff =  "0";
			}

			optionList.add(new String[] { getString(R.string.streaming), "",
					streamingAll });
			optionList.add(new String[] { getString(R.string.seconds5), "",
					streaming5Sec });
			optionList.add(new String[] { getString(R.string.seconds10), "",
					streaming10Sec });
			optionList.add(new String[] { getString(R.string.seconds15), "",
					streaming15Sec });
			optionList.add(new String[] { getString(R.string.seconds30), "",
					streaming30Sec });
			optionList.add(new String[] { getString(R.string.streaming_off), "",
					streamingOff });
			dialog = new OptionListDialog(getActivity(), optionList,
					new IntervalOptionListener(this));
			dialog.title = getString(R.string.updateInterval);
			dialog.show();

		} else if (preference.getKey().equals(getString(R.string.about_us))) {

			mainActivity.showFragment(new AboutUsFragment(), -1, false);
		}

		// Returns false for every key, including after a dialog is shown.
		return false;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		// Dismisses an open dialog so it does not outlive the destroyed view.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public final void onResume() {
		// The listener registration below repeats the one in onCreate.
		super.onResume();
		this.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onPause() {
		// Unregisters before super.onPause, pairing with the registration in onResume.
		this.getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * The listener is registered but reacts to no key.
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}
}
