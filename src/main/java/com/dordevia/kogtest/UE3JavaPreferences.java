package com.dordevia.kogtest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Settings screen for the performance level and resolution scale. The resolution option is shown
 * only at performance level 2 or above, and the values are saved and sent to native code when
 * leaving with the back button.
 */
public class UE3JavaPreferences extends PreferenceActivity
{
	private ListPreference performancePreference;
	private ListPreference resolutionPreference;
	private PreferenceScreen preferenceScreen;
	private SharedPreferences Preferences;
	//True while the resolution option is shown on the preference screen
	private boolean bIsResolutionSelectable; 
	
	//Performance value before the change, restored if the warning dialog is cancelled
	private String oldPerformanceValue ; 
	
	/**
	 * The change listener accepts the new value as soon as it is picked, so Cancel or dismissal
	 * has to write back the value recorded before the warning dialog opened.
	 */
	public void onDialogNegativeClick()
	{
		//Keep the value to what it was before
		performancePreference.setValue(oldPerformanceValue);
	}
	
	
	/**
	 * Hides the resolution option below level 2 and shows it again at 2 or above. The flag makes
	 * each branch run only when visibility actually changes, so the option is never added or
	 * removed twice.
	 */
	public void UpdateResolutionOptions (int CurrentPerformanceValue)
	{
		if (bIsResolutionSelectable == true && CurrentPerformanceValue < 2)
		{
			// Reset before hiding so a hidden option still saves a scale of 1.0.
			resolutionPreference.setValue("1.0");
			preferenceScreen.removePreference(resolutionPreference);
			bIsResolutionSelectable = false;
		}
		//add it back
		else if(bIsResolutionSelectable ==false && CurrentPerformanceValue >= 2)
		{
			preferenceScreen.addPreference(resolutionPreference);
			bIsResolutionSelectable = true;
		}
	}

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		setContentView(R.layout.preferencelayout);
		
		//Use the resource strings so the keys stay in sync with the preference xml
		performancePreference = (ListPreference) findPreference(getString(R.string.PerformancePref_Key));
		resolutionPreference = (ListPreference) findPreference(getString(R.string.ResolutionPref_Key));
		preferenceScreen = (PreferenceScreen)findPreference("screen_key");
		
		//If the max performance level is 3 then use the entries that include level 3
		if(UE3JavaApp.MaxPerformanceLevel == 3)
		{
			// Entries and entry values are replaced together so their indexes keep matching.
			performancePreference.setEntries(R.array.performance_entries_3);
			performancePreference.setEntryValues(R.array.performance_values_3);
		}
		
		// This is a separate store from the one the preference xml writes to; its values are
		// copied into the list preferences by ReinitializeMenuSettingsValues.
		Preferences = this.getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		//Reinitialize the settings from the store
		ReinitializeMenuSettingsValues();
		// Captured for the anonymous listeners below, where "this" refers to the listener itself.
		final UE3JavaPreferences preferences = this;
		//Handle when the performance value is changed so we can remove or add the resolution option
		performancePreference.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() 
				{
					// Both values are parsed as integers, so every performance entry value must be
					// an integer string.
					@Override
					public boolean onPreferenceChange(Preference preference,
									final Object newValue) 
					{
							//final value  is what we are changing to
							final int newValueAsInt= Integer.parseInt(newValue.toString());
							
							//current value that we can ask for
							final int oldValueAsInt = Integer.parseInt(performancePreference.getValue());
							//If we are increasing in value let the user know by creating the popup dialog
							if(newValueAsInt > oldValueAsInt)
							{
									
									//keep this value as a string
									oldPerformanceValue = performancePreference.getValue(); 
									
									 // The new value is already accepted when this dialog opens.
									 // Ok only updates the resolution option; Cancel rolls the
									 // value back.
									 new AlertDialog.Builder(preferences)
										.setMessage("Increasing quality setting may impact application performance.")
										.setTitle("WARNING").setPositiveButton("Ok", new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int id)
													{
														//As we are increasing the performance level then change the options
														preferences.UpdateResolutionOptions(newValueAsInt);
													}
												})
										.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
										{
							                   public void onClick(DialogInterface dialog, int id)
							                   {
							                       preferences.onDialogNegativeClick();
							                   }
										}).setOnCancelListener(new DialogInterface.OnCancelListener() 
										{
											// Back button or a touch outside the dialog is treated
											// the same as Cancel.
											public void onCancel(DialogInterface dialog) 
											{
												preferences.onDialogNegativeClick();
											}
										}).show();
							}
							else
							{
									//This option is decreasing quality options so let it through at any time
									preferences.UpdateResolutionOptions(newValueAsInt);
							}
				          
				          // returns true to confirm a state change.
				          return true;
					}
				});
		
	}
	
	/**
	 * The OS back button 
	 * 
	 * 
	 */
	@Override
	public void onBackPressed()
	{
		// Saving happens only here, so leaving the screen any other way skips both the save and
		// the native update.
		SharedPreferences.Editor editor = Preferences.edit();
		int TempPerformanceValue = Integer.parseInt(performancePreference.getValue());
		// Needs a float string; the hidden option always holds "1.0".
		float TempResScaleValue = Float.parseFloat(resolutionPreference.getValue());
		
		editor.putInt("cur_performance", TempPerformanceValue);
		editor.putFloat("cur_resolution_scale", TempResScaleValue);
		// commit writes synchronously, so the values are stored before native code is told.
		editor.commit();
		
		//Finally push these changes directly into the native code.
		UE3JavaApp.NativeCallback_UpdatePerformanceSettings(TempPerformanceValue, TempResScaleValue);
		super.onBackPressed();
	}
	
	
	/***
	 *  Loads the saved values into the menu so the options shown match what is stored.
	 */
	private void ReinitializeMenuSettingsValues()
	{
		//Sync the saved values to the submenu list
		int CurrentPerformanceValue = Preferences.getInt("cur_performance", 0);
		// Defaults are level 0 and scale 1, so on first launch the resolution option starts
		// hidden.
		float CurrentResScaleValue = Preferences.getFloat("cur_resolution_scale", 1);
		
		performancePreference.setValue(Integer.toString(CurrentPerformanceValue));
		// Float.toString(1f) gives "1.0", the same string used when the option is reset.
		resolutionPreference.setValue(Float.toString(CurrentResScaleValue));
		
		//If the performance level is low then the resolution option is reset and hidden.
		if(CurrentPerformanceValue < 2)
		{
			resolutionPreference.setValue("1.0");
			preferenceScreen.removePreference(resolutionPreference);
			bIsResolutionSelectable = false;
		}
		else
		{
			bIsResolutionSelectable = true;
		}
	}

}
