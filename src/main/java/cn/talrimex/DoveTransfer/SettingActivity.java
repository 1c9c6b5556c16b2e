/*
 * Preference screen loaded from the preferences XML, with a change listener on the password-level
 * list and the user-name field. It also has an options-menu item that regenerates the server
 * user's password. The new password uses the level currently selected in the list and is applied
 * to HomeActivity.server.usr. It is then written to the "key_passwd" preference and mirrored into
 * that preference's edit field.
 */
package cn.talrimex.DoveTransfer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mobclick.android.MobclickAgent;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Password levels as strings "0" to "3", the same type that ListPreference.getValue() returns.
	 */
	public final static String LEVEL_EASE_USE = "0";

	public final static String LEVEL_WEAK = "1";

	public final static String LEVEL_MIDDLE = "2";

	public final static String LEVEL_STRONG = "3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		ListPreference prefPasswdLevel = (ListPreference) findPreference("key_pref_passwd_level");

		prefPasswdLevel.setOnPreferenceChangeListener(this);

		EditTextPreference prefUserName = (EditTextPreference) findPreference("key_username");
		
		prefUserName.setOnPreferenceChangeListener(this);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Returning true accepts every new value, so both listened preferences are saved as
		// entered.
		return true;
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_setting, menu);
		
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			//服务器用户存在时生成新的随机密码
			case R.id.menu_changePassword:{
				// With no server user, the item does nothing but still counts as handled.
				if (HomeActivity.server.usr != null) {
					//获取当前密码强底:
			        ListPreference prefPasswdLevel = (ListPreference) findPreference("key_pref_passwd_level");
			        String passwdLevel = prefPasswdLevel.getValue();
					String passwd = GenPassword.newPassword(passwdLevel);					
					// Stores the level in a static field of GenPassword, visible to any code that
					// reads it.
					GenPassword.usingPasswdLevel = passwdLevel;
					HomeActivity.server.usr.setPassword(passwd);
			        SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(this);								
					// commit writes synchronously, so the stored password is saved before the
					// screen's field is updated below.
					settings.edit().putString("key_passwd", passwd).commit();
					EditTextPreference prefPasswd = (EditTextPreference) findPreference("key_passwd");
					// The field may be absent from the loaded hierarchy, hence the null check;
					// setText also persists the value.
					if (prefPasswd != null) {
						prefPasswd.setText(passwd);
					}
					MobclickAgent.onEvent(this, "change_passwd");///换密码
					
				}
				ret = true;
				break;
			}			
		}
		// Items other than the change-password one return false without calling super.
		return ret;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
