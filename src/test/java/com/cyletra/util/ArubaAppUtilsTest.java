/*
 * Checks that a properties file that cannot be read leaves the login fields as the user typed
 * them.
 */
package com.cyletra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ArubaAppUtilsTest {

	@Test
	void missingFileLeavesFieldsAsTheyAre() {
		JTextField server = new JTextField("typed server");
		JTextField user = new JTextField("typed user");
		ArubaAppUtils.setCredentialsFromFile("no-such-file.properties", server, user, new JTextField(),
				new JTextField());
		assertEquals("typed server", server.getText());
		assertEquals("typed user", user.getText());
	}
}
