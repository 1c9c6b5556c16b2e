/*
 * Checks that newPassword, given a level as a string, returns a password of that level's length
 * and characters. It draws 50 samples for each level 0 to 3 and expects an empty string for an
 * unknown level.
 */
package cn.talrimex.DoveTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GenPasswordTest {

	@Test
	public void eachLevelGivesItsLengthAndCharacters() {
		String[] patterns = { "[a-z]{2}", "[a-zA-Z]{5}", "[a-zA-Z0-9]{8}",
				"[a-zA-Z0-9~!@#$%^&*()_=+\\\\/]{8}" };
		for (int level = 0; level < patterns.length; level++) {
			for (int i = 0; i < 50; i++) {
				String password = GenPassword.newPassword(String.valueOf(level));
				assertTrue(password, password.matches(patterns[level]));
			}
		}
		assertEquals("", GenPassword.newPassword("9"));
	}
}
