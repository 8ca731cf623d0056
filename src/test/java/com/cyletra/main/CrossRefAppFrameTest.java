/*
 * Drives the real frame through a test database reached by X-Ref-db.properties, the way a user
 * would: it clicks buttons, types into fields and answers option dialogs, then checks what shows
 * and what the database holds. Each test builds a fresh frame on the event thread and closes every
 * window afterwards, so no test sees another test's dialogs. The click, answer and onEdt helpers
 * let the test thread wait for the event thread, and find and all locate components by type in the
 * order they are nested.
 */
package com.cyletra.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.h2.util.DateTimeUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the real frame as a user does, against the SQL Server stand-in in stubs/.
 */
class CrossRefAppFrameTest {

	private CrossRefAppFrame frame;

	/**
	 * invokeAndWait makes sure the frame is built and shown before the test body runs.
	 */
	@BeforeEach
	void openFrame() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame = new CrossRefAppFrame());
	}

	@AfterEach
	void disposeWindows() throws Exception {
		// Disposing every window also closes leftover dialogs and the Update Summary frame, so the
		// next test's answer and Frame.getFrames see only their own windows.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		// Setting the default back to null restores the system time zone that
		// updateRenamesToExistingAndNewParties replaced, and resetCalendar makes H2 drop the zone
		// it had cached.
		TimeZone.setDefault(null);
		DateTimeUtils.resetCalendar();
	}

	@Test
	void startFillsLoginFieldsFromPropertiesFile() throws Exception {
		Properties props = loginProperties();
		// The fields come back depth-first in the order generatePanel added them, so index 0 to 3
		// are server, user, password and database.
		List<JTextField> fields = all(frame.getContentPane(), JTextField.class);
		assertEquals("X-Ref Updator", frame.getTitle());
		assertTrue(frame.isShowing());
		assertEquals(props.getProperty("server"), fields.get(0).getText());
		assertEquals(props.getProperty("user"), fields.get(1).getText());
		assertEquals(props.getProperty("password"), fields.get(2).getText());
		assertEquals(props.getProperty("database"), fields.get(3).getText());
	}

	@Test
	void connectChecksFieldsAndLogin() throws Exception {
		List<JTextField> fields = all(frame.getContentPane(), JTextField.class);
		String password = fields.get(2).getText(), database = fields.get(3).getText();
		onEdt(() -> fields.get(3).setText(""));
		click("Connect");
		assertEquals("All parameters are mandatory.", answer("OK"));

		onEdt(() -> {
			fields.get(2).setText("wrong");
			fields.get(3).setText(database);
		});
		click("Connect");
		assertTrue(answer("OK").startsWith("Upable to open database connect due to ."));
		assertTrue(button("Connect").isShowing());

		onEdt(() -> fields.get(2).setText(password));
		click("Connect");
		assertTrue(button("Search").isShowing());
	}

	@Test
	void searchFindsRowsOfEachKind() throws Exception {
		click("Connect");
		// Each entry is the search kind, the search text, the table column that must contain that
		// text, and the expected row count. For example, "acme" searched as Source Party Name must
		// give 3 rows, each with "acme" in column 1, x_source_organization.
		Object[][] searches = { { "Source Party Name", "acme", 1, 3 }, { "MDM Party Name", "Acme Corp", 2, 3 },
				{ "Source System Name", "SFDC", 3, 2 } };
		for (Object[] search : searches) {
			search((String) search[0], (String) search[1]);
			JTable table = table();
			assertEquals(search[3], table.getRowCount());
			for (int row = 0; row < table.getRowCount(); row++) {
				String cell = (String) table.getValueAt(row, (Integer) search[2]);
				// The check ignores case because the LIKE search matched "acme" against names such
				// as "Acme".
				assertTrue(cell.toLowerCase().contains(((String) search[1]).toLowerCase()), cell);
			}
		}

		search("Source Party Name", "");
		assertEquals("Please specify searchString", answer("OK"));
		search("Source Party Name", "no such party");
		assertEquals("No Data Found", answer("OK"));
		// With no match, the test expects a table of 50 blank rows, whose first cell is null,
		// rather than an empty table.
		assertEquals(50, table().getRowCount());
		assertNull(table().getValueAt(0, 0));
	}

	@Test
	void selectAllSelectsEveryRowAndUncheckingClears() throws Exception {
		click("Connect");
		search("Source Party Name", "acme");
		// The select-all box is the first check box in the content pane, and each doClick toggles
		// it.
		JCheckBox selectAll = find(frame.getContentPane(), JCheckBox.class, box -> true);
		onEdt(selectAll::doClick);
		assertEquals(3, table().getSelectedRowCount());
		onEdt(selectAll::doClick);
		assertEquals(0, table().getSelectedRowCount());
	}

	@Test
	void openUpdateWindowCopiesSelectedRows() throws Exception {
		click("Connect");
		click("Open Update Window");
		assertEquals("Please select records to update.", answer("OK"));

		search("Source Party Name", "acme");
		JTable table = table();
		Object first = table.getValueAt(0, 1), third = table.getValueAt(2, 1);
		onEdt(() -> {
			// Selecting rows 0 and 2 but not row 1 checks that only the selected rows are copied,
			// in their table order.
			table.setRowSelectionInterval(0, 0);
			table.addRowSelectionInterval(2, 2);
		});
		click("Open Update Window");
		assertTrue(button("Update").isShowing());
		assertEquals(2, table.getRowCount());
		assertEquals(first, table.getValueAt(0, 1));
		assertEquals(third, table.getValueAt(1, 1));
		assertTrue(table.isCellEditable(0, 2));
	}

	@Test
	void updateRenamesToExistingAndNewParties() throws Exception {
		// an evening hour in the stand-in's sessions, where a 12-hour clock shows
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((30 - LocalTime.now(ZoneOffset.UTC).getHour()) % 24 - 12)));
		// H2 caches the default time zone, so it must be reset for the new zone to reach the
		// database's sessions.
		DateTimeUtils.resetCalendar();
		click("Connect");
		search("MDM Party Name", "Initech");
		JTable table = table();
		onEdt(() -> table.selectAll());
		click("Open Update Window");
		onEdt(() -> {
			// Row 0 is renamed to an existing party, so its id must become that party's id. Row 1
			// gets a new name with an apostrophe, which must survive quoting in the generated SQL.
			table.setValueAt("Globex Inc", 0, 2);
			// left open, as a user leaves a cell before clicking Update
			table.editCellAt(1, 2);
			((JTextField) table.getEditorComponent()).setText("O'Brien Holdings");
		});

		click("Update");
		assertEquals("Are you sure you want to update database?", answer("No"));
		// Answering No must leave the database alone, so Initech still has its old id 1003.
		assertEquals("1003", value("SELECT x_mdm_party_id FROM [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2]"
				+ " WHERE x_source_organization = ?", "Initech"));

		click("Update");
		answer("Yes");
		assertEquals("Updates complete. Please see update logs for details", answer("OK"));
		assertEquals(100, find(frame.getContentPane(), JProgressBar.class, bar -> true).getValue());

		String xref = "SELECT CONCAT(x_mdm_party_id, ' ', x_organization) FROM [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2]"
				+ " WHERE x_source_organization = ?";
		// CONCAT puts id and name in one string, so a single query checks both columns.
		assertEquals("1002 Globex Inc", value(xref, "Initech"));
		assertEquals("Globex Inc", value("SELECT x_party_stnd_name FROM [ArubaParty_MASTER].[dbo].[PARTY_ALIAS]"
				+ " WHERE x_party_alias_name = ?", "Initech"));
		assertEquals("Globex Inc", value("SELECT x_party_stnd_name FROM [Supplier_MASTER].[dbo].[PARTY_ALIAS]"
				+ " WHERE x_party_alias_name = ?", "Initech"));
		assertEquals("1002 Globex Inc", value("SELECT CONCAT(party_id, ' ', Organization) FROM"
				+ " [mdmdev].[dbo].[StagePartyMDMAudit2OrgUpdateDC] WHERE SoldToName = ?", "Initech"));
		String stageXref = "SELECT CONCAT(OrgID, ' ', o_organization) FROM [mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC]"
				+ " WHERE o_srcorganization = ?";
		assertEquals("1002 Globex Inc", value(stageXref, "Initech"));

		String newId = value("SELECT x_party_id FROM [ArubaParty_MASTER].[dbo].[PARTY] WHERE x_party_name = ?",
				"O'Brien Holdings");
		// A new name must get a fresh id from the sequence, not keep the row's old one.
		assertNotEquals("1003", newId);
		assertEquals(newId + " O'Brien Holdings", value(xref, "O'Brien Trading"));
		assertEquals(newId + " O'Brien Holdings", value(stageXref, "O'Brien Trading"));
		assertEquals(newId, value("SELECT x_sr_num FROM [ArubaParty_MASTER].[dbo].[PARTY_ALIAS]"
				+ " WHERE x_party_stnd_name = ?", "O'Brien Holdings"));
		assertEquals("O'Brien Trading", value("SELECT x_party_alias_name FROM [Supplier_MASTER].[dbo].[PARTY_ALIAS]"
				+ " WHERE x_party_stnd_name = ?", "O'Brien Holdings"));
		assertEquals("O'Brien Trading", value("SELECT SoldToName FROM [mdmdev].[dbo].[StagePartyMDMAudit2OrgUpdateDC]"
				+ " WHERE PARTY_ID = ?", newId));

		// two rows given the same new name make one party, dated now
		click("Back");
		search("Source Party Name", "Globex");
		onEdt(() -> table.selectAll());
		click("Open Update Window");
		onEdt(() -> {
			table.setValueAt("Umbrella Group", 0, 2);
			table.setValueAt("Umbrella Group", 1, 2);
		});
		click("Update");
		answer("Yes");
		answer("OK");
		// Only PARTY rows created within the last five minutes are counted, so older rows with the
		// same name cannot make the count pass.
		assertEquals("1", value("SELECT COUNT(*) FROM [ArubaParty_MASTER].[dbo].[PARTY] WHERE x_party_name = ?"
				+ " AND x_last_created_date > DATEADD(MINUTE, -5, LOCALTIMESTAMP)", "Umbrella Group"));
		// Both renamed rows must point at the same party id.
		assertEquals(value(xref, "Globex"), value(xref, "Globex Europe"));
	}

	@Test
	void updateSummaryShowsLastUpdateAndCloses() throws Exception {
		click("Connect");
		search("Source Party Name", "Acme UK");
		onEdt(() -> table().selectAll());
		click("Open Update Window");
		click("Update");
		answer("Yes");
		answer("OK");
		click("Update Summary");

		Frame summary = null;
		// The summary window is a Frame, not a JDialog, so it is found by its title among the
		// showing frames.
		for (Frame shown : Frame.getFrames()) {
			if (shown.isShowing() && shown.getTitle().equals("Update Summary")) {
				summary = shown;
			}
		}
		String logs = find(summary, JTextArea.class, area -> true).getText();
		assertTrue(logs.startsWith("UPDATE [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2]"), logs);
		// Splitting on the phrase gives one more piece than there are occurrences: "a X b X c"
		// splits into 3 pieces for 2 matches. The trailing "Committed." text keeps the last piece
		// from being dropped.
		assertEquals(5, logs.split("Rows changed: 1").length - 1, logs);
		assertTrue(logs.contains("Committed."), logs);
		JButton close = find(summary, JButton.class, b -> b.getText().equals("Close"));
		onEdt(close::doClick);
		assertFalse(summary.isShowing());
	}

	@Test
	void backShowsLastSearchAgain() throws Exception {
		click("Connect");
		search("Source Party Name", "acme");
		JTable table = table();
		Object second = table.getValueAt(1, 1);
		onEdt(() -> table.setRowSelectionInterval(1, 1));
		click("Open Update Window");
		assertEquals(1, table.getRowCount());
		click("Back");
		assertTrue(button("Search").isShowing());
		// Back must bring back all 3 rows of the last search, and in read-only form.
		assertEquals(3, table.getRowCount());
		assertEquals(second, table.getValueAt(1, 1));
		assertFalse(table.isCellEditable(0, 2));
	}

	@Test
	void closeHidesFrameAndEndsApp() throws Exception {
		click("Connect");
		click("Close");
		assertFalse(frame.isShowing());
		// isAppRunning turning false is what CrossRefApp.main polls for before it calls
		// System.exit.
		assertFalse(frame.isAppRunning());
	}

	private static Properties loginProperties() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream("X-Ref-db.properties")) {
			props.load(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return props;
	}

	/** First column of the first row of a query run on the stand-in, as a string. */
	private static String value(String sql, String param) throws Exception {
		Properties props = loginProperties();
		try (Connection conn = DriverManager.getConnection("jdbc:sqlserver://localhost;databaseName="
				+ props.getProperty("database"), props.getProperty("user"), props.getProperty("password"));
				PreparedStatement stmt = conn.prepareStatement(sql)) {
			stmt.setString(1, param);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private void search(String kind, String text) throws Exception {
		onEdt(() -> {
			// This relies on the search box being the first JTextField in the content pane once
			// the login panel is gone.
			find(frame.getContentPane(), JRadioButton.class, radio -> radio.getText().equals(kind)).setSelected(true);
			find(frame.getContentPane(), JTextField.class, field -> true).setText(text);
		});
		click("Search");
	}

	private JTable table() {
		return find(frame.getContentPane(), JTable.class, table -> true);
	}

	private JButton button(String text) {
		return find(frame.getContentPane(), JButton.class, b -> b.getText().equals(text));
	}

	/** Clicks a button of the frame; returns once the click is handled or has opened a dialog. */
	private void click(String text) throws Exception {
		AbstractButton button = button(text);
		// invokeLater is used because a click that opens a modal dialog stays inside doClick until
		// the dialog closes, and invokeAndWait would then hang the test. The empty onEdt call
		// returns once the click has run or the dialog's event loop has taken over.
		SwingUtilities.invokeLater(button::doClick);
		onEdt(() -> {
		});
	}

	/** Waits for the dialog that shows, presses its button and returns the dialog's message. */
	private String answer(String buttonText) throws Exception {
		// Polls up to 100 times at 50 ms, so a dialog has about 5 seconds to appear.
		for (int tries = 0; tries < 100; tries++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane pane = find((JDialog) window, JOptionPane.class, p -> true);
					JButton button = find(pane, JButton.class, b -> b.getText().equals(buttonText));
					SwingUtilities.invokeLater(button::doClick);
					onEdt(() -> {
					});
					// String.valueOf turns a message that is not a String into text, and turns
					// null into "null".
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog showed");
	}

	private static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Returns the first match in depth-first order, and fails the test when nothing matches.
	 */
	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		for (T found : all(root, type)) {
			if (match.test(found)) {
				return found;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " found");
	}

	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			// A Swing component that matches is also a Container, so it is both added and searched
			// for nested matches.
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}
}
