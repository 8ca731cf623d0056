/*
 * Checks the connection's look-ups, what they return once the connection has failed, and the rule
 * that each update row commits or rolls back on its own.
 */
package com.cyletra.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyletra.util.MyAppConstants;

import java.util.Arrays;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules that Update rests on, against the SQL Server stand-in in stubs/.
 */
class MsSqlConnectionTest {

	private MsSqlConnection conn;

	@BeforeEach
	void connect() throws Exception {
		// Connects with the same login details that X-Ref-db.properties holds, straight to the
		// ArubaParty_MASTER database.
		conn = new MsSqlConnection("localhost", "xref", "xref-standin", "ArubaParty_MASTER", "X-Ref");
	}

	@Test
	void lookUpsAndTheirFailures() {
		assertEquals(1001, conn.checkIfExist("Acme Corporation"));
		assertEquals(0, conn.checkIfExist("No Such Party"));
		// Once the connection is closed, each method takes its failure path: a negative id, a null
		// sequence id and a null search result.
		conn.close();
		assertTrue(conn.checkIfExist("Acme Corporation") < 0);
		assertNull(conn.getNextSequenceId());
		assertNull(conn.searchDatabase(MyAppConstants.SRC_PARTY_NAME_SEARCH_STR, "acme"));
	}

	@Test
	void failedRowIsRolledBackAndNextRowRuns() {
		StringBuffer logs = new StringBuffer();
		JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		String insert = "INSERT INTO [Supplier_MASTER].[dbo].[PARTY_ALIAS] (x_party_alias_name, x_party_stnd_name)"
				+ " values ('%s', 'Rollback Check')";
		// The first row inserts one row and then fails on a missing table, so its insert must be
		// undone. The second row is separate and must still commit.
		conn.updateDatabaseUsingProcedure(Arrays.asList(
				new String[] { String.format(insert, "Rolled Back Row"), "UPDATE [mdmdev].[dbo].[NO_SUCH_TABLE] SET x = 1" },
				new String[] { String.format(insert, "Committed Row") }), progressBar, logs);

		// With two rows, the bar ends at 2 * 100 / 2 = 100 even though one row failed.
		assertEquals(100, progressBar.getValue());
		assertTrue(logs.toString().contains("Error: "), logs.toString());
		assertTrue(logs.toString().contains("Rolled back."), logs.toString());
		// "[[Committed Row]]" means exactly one matching row with one column, so the rolled-back
		// insert left nothing behind.
		assertEquals("[[Committed Row]]", conn.searchDatabase("SELECT x_party_alias_name FROM"
				+ " [Supplier_MASTER].[dbo].[PARTY_ALIAS] WHERE x_party_stnd_name = ?", "Rollback Check").toString());
	}
}
