package com.cyletra.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.swing.JProgressBar;

/**
 * Connection to the SQL Server that holds the party databases.
 */
public class MsSqlConnection {

	private static final String PARTY_ID_QUERY = "SELECT x_party_id FROM [ArubaParty_MASTER].[dbo].[PARTY] WHERE x_party_name = ?";
	private static final String NEXT_PARTY_ID_QUERY = "SELECT NEXT VALUE FOR [ArubaParty_MASTER].[dbo].[PARTY_ID_SEQ]";

	private Connection conn;

	public MsSqlConnection(String server, String user, String password, String database, String appName)
			throws SQLException {
		conn = DriverManager.getConnection(
				"jdbc:sqlserver://" + server + ";databaseName=" + database + ";applicationName=" + appName, user,
				password);
	}

	/**
	 * Runs a search query with the search text as its parameter. Returns the rows as strings, or
	 * null when the query fails.
	 */
	public Vector<Vector<String>> searchDatabase(String query, String searchText) {
		try (PreparedStatement stmt = conn.prepareStatement(query)) {
			stmt.setString(1, searchText);
			try (ResultSet rs = stmt.executeQuery()) {
				Vector<Vector<String>> rows = new Vector<>();
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector<String> row = new Vector<>();
					for (int i = 1; i <= columns; i++) {
						row.addElement(rs.getString(i));
					}
					rows.addElement(row);
				}
				return rows;
			}
		} catch (SQLException e) {
			System.out.println("Search failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the id of the party with that name, 0 when there is none, or -1 when the look-up
	 * fails.
	 */
	public int checkIfExist(String mdmPartyName) {
		try (PreparedStatement stmt = conn.prepareStatement(PARTY_ID_QUERY)) {
			stmt.setString(1, mdmPartyName);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			System.out.println("Party look-up failed: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * Returns the next party id, or null when none can be had.
	 */
	public String getNextSequenceId() {
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(NEXT_PARTY_ID_QUERY)) {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			System.out.println("Next party id failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Runs each row's statements in order in a transaction of its own: commits the row, or rolls it
	 * back on its first failure and goes on with the next row. Every statement and its outcome go
	 * to updateLogs, and the progress bar follows the rows done.
	 */
	public void updateDatabaseUsingProcedure(List<String[]> updates, JProgressBar progressBar,
			StringBuffer updateLogs) {
		int done = 0;
		progressBar.setValue(0);
		for (String[] statements : updates) {
			try {
				conn.setAutoCommit(false);
				try (Statement stmt = conn.createStatement()) {
					for (String sql : statements) {
						updateLogs.append(sql + "\n");
						updateLogs.append("Rows changed: " + stmt.executeUpdate(sql) + "\n");
					}
				}
				conn.commit();
				updateLogs.append("Committed.\n\n");
			} catch (SQLException e) {
				updateLogs.append("Error: " + e.getMessage() + "\n");
				try {
					conn.rollback();
					updateLogs.append("Rolled back.\n\n");
				} catch (SQLException e1) {
					updateLogs.append("Rollback failed: " + e1.getMessage() + "\n\n");
				}
			}
			done++;
			progressBar.setValue(done * 100 / updates.size());
		}
		try {
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			System.out.println("Unable to restore auto-commit: " + e.getMessage());
		}
	}

	public void close() {
		try {
			conn.close();
		} catch (SQLException e) {
			System.out.println("Unable to close connection: " + e.getMessage());
		}
	}
}
