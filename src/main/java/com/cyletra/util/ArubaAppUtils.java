package com.cyletra.util;

import com.cyletra.sql.MsSqlConnection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Login helpers: credentials from a properties file, the login panel and the connection.
 */
public class ArubaAppUtils {

	/**
	 * Puts the server, user, password and database values of the properties file in the working
	 * folder into their fields. A missing file or key leaves the field as it is.
	 */
	public static void setCredentialsFromFile(String fileName, JTextField tsqlServer, JTextField tsqlServerUsr,
			JTextField tsqlServerPass, JTextField tsqlDbName) {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(fileName)) {
			props.load(in);
		} catch (IOException e) {
			System.out.println("Unable to read " + fileName + ": " + e.getMessage());
			return;
		}
		setField(tsqlServer, props.getProperty("server"));
		setField(tsqlServerUsr, props.getProperty("user"));
		setField(tsqlServerPass, props.getProperty("password"));
		setField(tsqlDbName, props.getProperty("database"));
	}

	private static void setField(JTextField field, String value) {
		if (value != null) {
			field.setText(value);
		}
	}

	/*
	 * ************************************************************************
	 * Method for generating login panel *
	 * ************************************************************************
	 */
	public static JPanel generatePanel(JTextField tsqlServer, JTextField tsqlServerUsr, JTextField tsqlServerPass,
			JTextField tsqlDbName, JLabel sqlServer, JLabel sqlServerUsr, JLabel sqlServerPass, JLabel sqlDbName,
			JButton butConnect, JButton butCloseApp) {

		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GBHelper gbHelper = new GBHelper();
		gbHelper.anchor = GridBagConstraints.WEST;
		gbHelper.insets = new Insets(5, 5, 5, 5);
		fieldPanel.add(sqlServer, gbHelper);
		fieldPanel.add(tsqlServer, gbHelper.nextCol());
		fieldPanel.add(sqlServerUsr, gbHelper.nextRow());
		fieldPanel.add(tsqlServerUsr, gbHelper.nextCol());
		fieldPanel.add(sqlServerPass, gbHelper.nextRow());
		fieldPanel.add(tsqlServerPass, gbHelper.nextCol());
		fieldPanel.add(sqlDbName, gbHelper.nextRow());
		fieldPanel.add(tsqlDbName, gbHelper.nextCol());

		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(butConnect);
		buttonPanel.add(butCloseApp);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		mainPanel.add(fieldPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * Opens the connection that the application works through. It throws what the connection
	 * throws.
	 */
	public static MsSqlConnection connectToSqlAndOpenApp(String server, String user, String password, String database,
			String appName) throws SQLException {
		return new MsSqlConnection(server, user, password, database, appName);
	}
}
