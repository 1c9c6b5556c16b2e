/*
 * Opens the settings screen from the home menu, checks the stored value each preference shows,
 * then changes the password and checks that the running FTP server accepts the new one.
 */
package cn.talrimex.DoveTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends AppTestBase {

	@Test
	public void showsEachSettingAndChangePasswordReachesRunningServer() throws Exception {
		start();
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_setting));
		// The settings activity is built from the intent that the menu click launched.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
		String old = prefs().getString("key_passwd", "");
		EditTextPreference passwd = (EditTextPreference) settings.findPreference("key_passwd");
		assertEquals(old, passwd.getText());
		assertEquals("admin", ((EditTextPreference) settings.findPreference("key_username")).getText());
		assertEquals(String.valueOf(HomeActivity.server.getServerPort()),
				((ListPreference) settings.findPreference("key_port")).getValue());
		String[] checks = { "key_anonymous_open", "key_readonly", "key_sdcard_as_root", "key_login_vibrator" };
		boolean[] values = { true, false, false, true };
		for (int i = 0; i < checks.length; i++) {
			assertEquals(values[i], ((CheckBoxPreference) settings.findPreference(checks[i])).isChecked());
		}
		ListPreference level = (ListPreference) settings.findPreference("key_pref_passwd_level");
		assertEquals("0", level.getValue());

		// At level 3 the menu's password change yields an 8-character password, saved to prefs,
		// shown in the preference and recorded in GenPassword.
		level.setValue("3");
		assertTrue(shadowOf(settings).clickMenuItem(R.id.menu_changePassword));
		String password = prefs().getString("key_passwd", "");
		assertEquals(8, password.length());
		assertEquals(password, passwd.getText());
		assertEquals("3", GenPassword.usingPasswdLevel);
		// The new password logs in to the already running server and the old one fails, so the
		// account changed without a restart.
		ftp("admin", password).logout();
		assertFalse(client().login("admin", old));
	}
}
