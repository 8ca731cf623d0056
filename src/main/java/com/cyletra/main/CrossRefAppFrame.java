/*
 * Runs a three-screen Swing tool that edits the cross-reference between source parties and MDM
 * parties in SQL Server. The login screen takes server, user, password and database name and opens
 * an MsSqlConnection. The search screen fills the shared table from a search on one of three name
 * fields. The update screen shows only the selected rows for editing and turns each row into a
 * batch of INSERT/UPDATE text sent through the connection. The one table, scroll pane and buttons
 * are moved between panels that are rebuilt on each screen change, and the log buffer filled by an
 * update is shown in a separate summary window.
 */
package com.cyletra.main;

import com.cyletra.sql.MsSqlConnection;
import com.cyletra.util.ArubaAppUtils;
import com.cyletra.util.GBHelper;
import com.cyletra.util.Gap;
import com.cyletra.util.MyAppConstants;
import com.cyletra.util.MyTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * One frame whose content pane is cleared and refilled for each screen; every button and the
 * Select All box report back to this object.
 */
public class CrossRefAppFrame extends JFrame implements ActionListener, ItemListener {

	private JEditorPane dbUpdateSummary;

	/**
	 * Null until a Connect succeeds; search, update and close all call it, and they are reachable
	 * only from screens shown after a successful connect.
	 */
	private MsSqlConnection msSqlConn;
	/**
	 * butClose belongs to the summary window, butCloseApp to the main frame; both are added to
	 * rebuilt panels without being recreated.
	 */
	private JButton butConnect, butSearch, butNext, butUpdate, butRefineSearch, butBack, butShowUpdateSummary, butClose,
			butCloseApp;

	/**
	 * Free text for the search; it is passed unchanged as the search value.
	 */
	private JTextField searchString;
	private ButtonGroup groupConnect, groupSearch;

	/**
	 * Dev and Prod form a group, but only the three search choices are placed on a panel by the
	 * code here.
	 */
	private JRadioButton radioButDev, radioButProd, radioButSrcParty, radioButMdmParty, radioButSrcSystem;

	private JProgressBar progressBar;
	private JTable table;
	/**
	 * The ten headers fix the column indexes the update statements read: 0 MDM Party ID, 1 Source
	 * Party Name, 2 MDM Party Name, 3 Source System Name, 4 Source System ID and 9 MDM Country.
	 */
	private Vector<String> columnNames;
	private JScrollPane scrollPane, scrollPane1;
	private JCheckBox selectAllButton;
	/**
	 * Rows from the latest search that found data; Back rebuilds the search table from it, so it
	 * keeps that result while the update window is open.
	 */
	private Vector<Vector<String>> searchResults;
	private JFrame updateSummaryFrame;
	/**
	 * Column 2 values of the rows taken into the update window, in selection order, recorded
	 * before any edit.
	 */
	private List<String> oldMdmParties;
	/**
	 * New buffer for each confirmed update, handed to the connection during the update and shown
	 * by the summary window.
	 */
	private StringBuffer updateLogs;
	/**
	 * True from construction until the main Close button is pressed; isAppRunning reports it.
	 */
	private boolean appRunning;

	/**
	 * Login fields; they are read only when Connect is pressed.
	 */
	private JTextField tsqlServer, tsqlServerUsr, tsqlServerPass, tsqlDbName;
	private JLabel sqlServer, sqlServerUsr, sqlServerPass, sqlDbName;

	/**
	 * Builds every component once and shows the login panel; later screens reuse these same
	 * objects.
	 */
	public CrossRefAppFrame() {

		setAppRunning(true);

		
		// Declaring Variables

		tsqlServer = new JTextField(25);
		tsqlServerUsr = new JTextField(25);
		// Declared as JTextField but created as a JPasswordField, so the typed text is masked
		// while getText still returns it.
		tsqlServerPass = new JPasswordField(25);
		tsqlDbName = new JTextField(25);

		sqlServer = new JLabel("Server Name");
		sqlServerUsr = new JLabel("Username");
		sqlServerPass = new JLabel("Password");
		sqlDbName = new JLabel("Database Name");

		butConnect = new JButton("Connect");
		butConnect.addActionListener(this);

		dbUpdateSummary = new JEditorPane();
		dbUpdateSummary.setEditable(false);

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		progressBar.setStringPainted(true);

		// Toggling this box selects or clears every table row through itemStateChanged.
		selectAllButton = new JCheckBox("Select All");
		selectAllButton.addItemListener(this);
		columnNames = new Vector<>();
		columnNames.addElement("MDM Party ID");
		columnNames.addElement("Source Party Name");
		columnNames.addElement("MDM Party Name");
		columnNames.addElement("Source System Name");
		columnNames.addElement("Source System ID");
		columnNames.addElement("MDM Address 1");
		columnNames.addElement("MDM City");
		columnNames.addElement("MDM State");
		columnNames.addElement("MDM Zip");
		columnNames.addElement("MDM Country");
		// The first model holds 50 blank rows under the headers, so the table has a fixed look
		// before any search.
		DefaultTableModel model = new DefaultTableModel(columnNames, 50);
		table = new JTable(model);
		table.getTableHeader().setFont(new Font("Arial", Font.BOLD, 15));
		scrollPane = new JScrollPane(table);

		// Its action listener is added further down, after the other buttons are set up.
		butSearch = new JButton("Search");

		butNext = new JButton("Open Update Window");
		butNext.setEnabled(true);
		butNext.addActionListener(this);

		
		butCloseApp = new JButton("Close");
		butCloseApp.addActionListener(this);
		
		butShowUpdateSummary = new JButton("Update Summary");
		butShowUpdateSummary.setEnabled(true);
		butShowUpdateSummary.addActionListener(this);

		butClose = new JButton("Close");
		butClose.setEnabled(true);
		butClose.addActionListener(this);

		butBack = new JButton("Back");
		butBack.setEnabled(true);
		butBack.addActionListener(this);

		butRefineSearch = new JButton("Refine Search");
		butRefineSearch.setEnabled(true);
		butRefineSearch.addActionListener(this);

		butUpdate = new JButton("Update");
		butUpdate.setEnabled(true);
		butUpdate.addActionListener(this);

		searchString = new JTextField(29);

		radioButDev = new JRadioButton("Dev");
		radioButDev.setActionCommand("Dev");
		radioButDev.setSelected(true);

		radioButProd = new JRadioButton("Prod");
		radioButProd.setActionCommand("Prod");

		// These action commands are the exact strings actionPerformed compares to pick a query; if
		// one is changed without the other, no branch matches and searchResults keeps its earlier
		// value.
		radioButSrcParty = new JRadioButton("Source Party Name");
		radioButSrcParty.setActionCommand("Source Party Name");

		radioButMdmParty = new JRadioButton("MDM Party Name");
		radioButMdmParty.setActionCommand("MDM Party Name");

		radioButSrcSystem = new JRadioButton("Source System Name");
		radioButSrcSystem.setActionCommand("Source System Name");

		// add action listener to objects
		butSearch.addActionListener(this);

		// checbox and radiobuttons
		radioButSrcParty.setSelected(true);

		groupConnect = new ButtonGroup();
		groupConnect.add(radioButDev);
		groupConnect.add(radioButProd);

		// A ButtonGroup lets only one search field be selected at a time.
		groupSearch = new ButtonGroup();
		groupSearch.add(radioButSrcParty);
		groupSearch.add(radioButMdmParty);
		groupSearch.add(radioButSrcSystem);

		scrollPane1 = new JScrollPane(dbUpdateSummary);

		// Initiating the GUI
		// Setting frame tittle
		setDefaultLookAndFeelDecorated(true);
		setTitle("X-Ref Updator");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//Generating Intial Panel
		ArubaAppUtils.setCredentialsFromFile("X-Ref-db.properties", tsqlServer, tsqlServerUsr, tsqlServerPass, tsqlDbName);
		// The properties file pre-fills the four login fields before the login panel with Connect
		// and Close is built and added.
		add(ArubaAppUtils.generatePanel(tsqlServer, tsqlServerUsr, tsqlServerPass, tsqlDbName, sqlServer, sqlServerUsr, sqlServerPass, sqlDbName, butConnect, butCloseApp));
		pack();
		setResizable(false);
		setLocationRelativeTo(null);
		// Replaces the EXIT_ON_CLOSE set above, so the window's own close button does nothing and
		// the frame is left through the Close button.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		setVisible(true);
	}

	/*
	 * ************************************************************************
	 * Method for generating main interact panel *
	 * ************************************************************************
	 */
	@SuppressWarnings("deprecation")
	private Component generateSearchPanel(JRadioButton radioButSrcParty, JRadioButton radioButMdmParty,
			JRadioButton radioButSrcSystem, JButton butSearch, JTextField searchString, JCheckBox selectAllButton,
			JScrollPane scrollPane, JButton butNext, JButton butCloseApp) {

		// Builds the search screen: radio buttons and search box on top, the shared table in the
		// middle, Close and Open Update Window at the bottom.
		JPanel mainPanel = new JPanel(new BorderLayout());
		// Unchecking the box here fires a DESELECTED event if it was checked, which clears any row
		// selection left from before.
		selectAllButton.setSelected(false);
		JPanel selectAllChkPanel = new JPanel(new BorderLayout());
		selectAllChkPanel.add(selectAllButton, BorderLayout.EAST);
		JPanel tablePanel = new JPanel(new BorderLayout());
		TitledBorder border1 = BorderFactory
				.createTitledBorder("Found following records matching the specified criteria");
		border1.setTitleJustification(TitledBorder.CENTER);
		border1.setTitlePosition(TitledBorder.DEFAULT_POSITION);
		tablePanel.setBorder(border1);
		scrollPane.setSize(1000, 400);
		tablePanel.add(selectAllChkPanel, BorderLayout.NORTH);
		// The same scrollPane instance is placed in each screen's panel; Swing removes a component
		// from its old parent when it is added to a new one.
		tablePanel.add(scrollPane, BorderLayout.CENTER);

		// Adding radio buttons
		JPanel searchSubPanel1 = new JPanel();
		searchSubPanel1.add(radioButSrcParty);
		searchSubPanel1.add(radioButSrcSystem);
		searchSubPanel1.add(radioButMdmParty);

		JPanel searchSubPanel = new JPanel();
		searchSubPanel.add(searchString);
		searchSubPanel.add(butSearch);

		// The radio-button row and the text-plus-Search row are placed with a GBHelper, the second
		// through nextRow.
		JPanel searchPanel = new JPanel(new GridBagLayout());
		GBHelper gbHelper = new GBHelper();
		searchPanel.add(searchSubPanel1, gbHelper);
		searchPanel.add(searchSubPanel, gbHelper.nextRow());

		JPanel buttonPanel = new JPanel(new FlowLayout());

		buttonPanel.add(butCloseApp);
		buttonPanel.add(butNext);
		mainPanel.add(searchPanel, BorderLayout.NORTH);
		mainPanel.add(tablePanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * Mirrors the Select All box onto the table: checked selects every row of the current model,
	 * unchecked clears the selection.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {

		if (e.getStateChange() == ItemEvent.SELECTED) {
			table.selectAll();
		} else if (e.getStateChange() == ItemEvent.DESELECTED) {
			table.clearSelection();
		}

	}

	/**
	 * Dispatches on the event source; each button has its own branch, and a source that matches
	 * none is ignored.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void actionPerformed(ActionEvent e) {

		// Search: runs the query chosen by the selected radio button and shows the rows, or resets
		// to a blank table.
		if (e.getSource() == butSearch) {

			// Check if search string is valid
			String searchStr = searchString.getText();
			// Only a fully empty string is refused; a string of spaces is sent as a search.
			if (searchStr.equals("")) {
				JOptionPane.showMessageDialog(new JFrame(), "Please specify searchString", "Error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				// Get details button selection and call appropriate search method

				String searchSelection = groupSearch.getSelection().getActionCommand();
				// Each branch passes a different query constant with the same search text.
				if (searchSelection.equals("Source Party Name")) {
					searchResults = msSqlConn.searchDatabase(MyAppConstants.SRC_PARTY_NAME_SEARCH_STR, searchStr);
				} else if (searchSelection.equals("MDM Party Name")) {
					searchResults = msSqlConn.searchDatabase(MyAppConstants.MDM_PARTY_NAME_SEARCH_STR, searchStr);
				} else if (searchSelection.equals("Source System Name")) {
					searchResults = msSqlConn.searchDatabase(MyAppConstants.SRC_SYSTEM_NAME_SEARCH_STR, searchStr);
				}

				// A null or empty result puts back a fresh 50-blank-row model, so the previous
				// results leave the table before the message appears.
				if (searchResults == null || searchResults.size() == 0) {
					DefaultTableModel model = new DefaultTableModel(columnNames, 50);
					table.setModel(model);
					table.getTableHeader().setFont(new Font("Arial", Font.BOLD, 15));
					JOptionPane.showMessageDialog(new JFrame(), "No Data Found", "Error", JOptionPane.ERROR_MESSAGE);
				} else {
					table.getTableHeader().setFont(new Font("Arial", Font.BOLD, 15));
					// Found rows are shown through MyTableModel with its flag false; the header
					// font is reset because the model is replaced.
					table.setModel(new MyTableModel(searchResults, columnNames, false));
				}
			}

		} else if (e.getSource() == butNext) {
			// Open Update Window needs at least one selected row; with none it only shows an
			// error.
			if (table.getSelectedRowCount() == 0) {
				JOptionPane.showMessageDialog(new JFrame(), "Please select records to update.", "Error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				// A new list for each entry into the update window, so it holds only the rows
				// chosen this time.
				oldMdmParties = new ArrayList<>();
				// Selected indexes are read before the model is replaced, since setting a new
				// model drops the selection.
				int selectedRows[] = table.getSelectedRows();
				Vector<Vector<String>> rowData = new Vector<>();

				for (int i = 0; i < selectedRows.length; i++) {
					rowData.addElement(getRowAt(selectedRows[i], oldMdmParties));
				}
				// The table now holds only the copied rows, through MyTableModel with its flag
				// true instead of the false used for search results.
				table.setModel(new MyTableModel(rowData, columnNames, true));
				table.getTableHeader().setFont(new Font("Arial", Font.BOLD, 15));

				setVisible(false);
				// The frame is hidden, emptied and refilled with the update panel, then shown
				// again after revalidate and repaint.
				getContentPane().removeAll();
				add(generateUpdatePanel(scrollPane, butUpdate, progressBar, butBack, butShowUpdateSummary, butCloseApp));
				revalidate();
				repaint();
				setLocationRelativeTo(null);
				setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				setVisible(true);
			}
		} else if (e.getSource() == butUpdate) {

			// Commits a cell that is still being edited, so getValueAt below sees the typed value
			// and not the old one.
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}

			// The selection is cleared; every row of the model is processed whatever was selected.
			table.clearSelection();

			// With zero rows nothing is asked and nothing is sent.
			int rows = table.getModel().getRowCount();
			if (rows > 0) {

				// Only YES proceeds; NO, CANCEL and closing the dialog all leave update false.
				int choice = JOptionPane.showConfirmDialog(new JFrame(), "Are you sure you want to update database?",
						"Update Database", JOptionPane.YES_NO_OPTION);
				boolean update = false;

				switch (choice) {
				case JOptionPane.YES_OPTION:
					update = true;
					break;
				case JOptionPane.NO_OPTION:
					break;
				case JOptionPane.CANCEL_OPTION:
					break;
				case JOptionPane.CLOSED_OPTION:
					break;
				}

				if (update) {
					// The log buffer is replaced only after a confirmed update, so the summary
					// shows the latest run.
					updateLogs = new StringBuffer();
					// Each element is the statement array for one row, in table order.
					List<String[]> updatestoDb = new ArrayList<>();
					// Names given a new party id earlier in this run, whose inserts are not sent yet.
					Map<String, Integer> newPartyIds = new HashMap<>();
					// Example: two rows both renamed to a name not yet in the database. Row 0 gets
					// 0 from checkIfExist and a new id, say 1001, stored in newPartyIds; row 1
					// finds 1001 in the map and builds the five-statement set with 1001.
					for (int i = 0; i < rows; i++) {

					
						// Looks up the edited MDM Party Name (column 2). A result of 0 means no
						// such party yet, so a new id is drawn and six statements are built. A
						// positive result reuses that id in five statements. Any negative result
						// builds nothing for this row, and the row is skipped without a message.
						// A name that an earlier row of this run gave a new id reuses that id.
						Integer newPartyId = newPartyIds.get(table.getValueAt(i, 2));
						int id = newPartyId != null ? newPartyId : msSqlConn.checkIfExist((String) table.getValueAt(i, 2));
			
						StringBuffer sBuf = new StringBuffer();
						String updates[] = null;
					
						// Zero means no party by that name: a new id is drawn and the party is
						// inserted before the cross-reference rows are pointed at it.
						if(id == 0 ) {
							
							// A null sequence id skips the row without a message, like a negative
							// lookup result.
							String sequenceId = msSqlConn.getNextSequenceId();
							
							if(sequenceId !=null)
							{
								// Integer.valueOf throws NumberFormatException if the sequence id
								// is not a decimal integer; the same string is put into the SQL
								// text as it is.
								newPartyIds.put((String) table.getValueAt(i, 2), Integer.valueOf(sequenceId));
								
								// Create update statement one at a time
								
								updates = new String[6];
								
								// statement 1: Party_Alias from Supplier_Master
								sBuf.append("INSERT INTO [Supplier_MASTER].[dbo].[PARTY_ALIAS] ");
								// Inserts the alias pair source name to MDM name into the supplier
								// master alias table.
								sBuf.append("(x_party_alias_name , x_party_stnd_name)");
								sBuf.append(" values ('");
								// Every cell value goes through escapeSql before it is placed
								// between single quotes.
								sBuf.append(escapeSql(table.getValueAt(i, 1)));//Source Name
								sBuf.append("', '");
								sBuf.append(escapeSql(table.getValueAt(i, 2))); //MDM Party Name
								sBuf.append("')");
													
								// Statement order in the array is the order handed to the
								// connection.
								updates[0] = sBuf.toString();
								System.out.println(sBuf);
								
								// Statement 2: Party into ArubaParty_MASTER
								sBuf = new StringBuffer("INSERT INTO [ArubaParty_MASTER].[dbo].[PARTY] ");
								// Inserts the new party under the drawn id; the id is appended
								// without quotes as a number.
								sBuf.append("(x_party_id , x_party_name, x_last_updated_date, x_last_created_date, x_status, x_talend_timestamp, x_talend_task_id)");
								sBuf.append("values ( ");
								sBuf.append(sequenceId + ", '" );
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								// Both date columns are set from the server clock, formatted by
								// SQL Server FORMAT as text.
								sBuf.append("', FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
								sBuf.append(" FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
								sBuf.append("'1', '1234', null");
								sBuf.append(" ) ");
								
								updates[1] = sBuf.toString();
								System.out.println(sBuf);
								
								
								// Statement 3: StagePartyMDMAudit2OrgUpdateDC
								sBuf = new StringBuffer("INSERT INTO [mdmdev].[dbo].[StagePartyMDMAudit2OrgUpdateDC] ");
								// Audit staging insert: new id and name, status '1', with source
								// name, MDM name and source system name from columns 1, 2 and 3.
								sBuf.append("(PARTY_ID , PARTY_NAME, LAST_UPDATED_DATE, LAST_CREATED_DATE, STATUS, SoldToName, Organization, SourceSys)");
								sBuf.append("values ( ");
								sBuf.append(sequenceId + ", '" );
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("', FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
								sBuf.append(" FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
								sBuf.append("'1', '");
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("','");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("','");
								sBuf.append(escapeSql(table.getValueAt(i, 3)));
								sBuf.append("' ) ");
								// Third statement, the staging audit insert.
								updates[2] = sBuf.toString();
								System.out.println(sBuf);
								
								// Statement 4 : Part alias from Arubaparty_master
								sBuf = new StringBuffer("INSERT INTO [ArubaParty_MASTER].[dbo].[PARTY_ALIAS]");
								// Alias insert into the party master; x_sr_num takes the same new
								// id as the party.
								sBuf.append("(x_sr_num , x_party_alias_name, x_party_stnd_name, x_last_updated_date, x_last_created_date, x_status, x_talend_timestamp, x_talend_task_id)");
								sBuf.append("values ( ");
								sBuf.append(sequenceId + ", '" );
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("','");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("', FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
								sBuf.append(" FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
								sBuf.append("'1', '1234', null");
								sBuf.append(" ) ");
								
								updates[3] = sBuf.toString();
								System.out.println(sBuf);
								
								
								// Statement 5: Update x ref mdm source table from ArubaParty_master
								sBuf = new StringBuffer("UPDATE [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] ");
								// Repoints matching cross-reference rows to the new id and name;
								// the join to POSTAL_ADDRESS limits the match to rows whose
								// address country equals column 9.
								sBuf.append("SET x_organization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("', x_last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), x_mdm_party_id = ");
								sBuf.append(sequenceId);
								sBuf.append(" FROM ([ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS a ");
								sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ");
								sBuf.append("ON (a.x_mdm_address_id = b.x_address_id)) ");
								// Rows are found by the old MDM party id in column 0, as it was
								// loaded and before it is replaced, together with columns 1, 3 and
								// 4.
								sBuf.append("WHERE x_mdm_party_id = '");
								sBuf.append(escapeSql(table.getValueAt(i, 0)));
								sBuf.append("' AND x_source_organization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("' AND x_srce_sys_id = '");
								sBuf.append(escapeSql(table.getValueAt(i, 3)));
								sBuf.append("' AND x_srce_party_id = '");
								sBuf.append(escapeSql(table.getValueAt(i, 4)));
								sBuf.append("' AND b.x_country_iso_3char_code = '");
								sBuf.append(escapeSql(table.getValueAt(i, 9)));
								sBuf.append("'");
								
								
								// Fifth statement, the cross-reference update.
								updates[4] = sBuf.toString();
								System.out.println(sBuf);
								
								
								// Statement 6: Update x ref mdm source table from mdmdev
								sBuf = new StringBuffer("UPDATE [mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC] ");
								// Same repointing in the mdmdev staging cross-reference table,
								// matched on OrgID, PushID, src, source organization and the
								// column 9 country.
								sBuf.append("SET o_organization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("', OrgID = ");
								sBuf.append(sequenceId);
								sBuf.append(", last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss') ");
								sBuf.append("FROM ([mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC] AS a ");
								sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ");
								sBuf.append("ON (a.AddressID = b.x_address_id)) ");
								sBuf.append("where OrgID = '");
								sBuf.append(escapeSql(table.getValueAt(i, 0)));
								sBuf.append("' AND PushID = '");
								sBuf.append(escapeSql(table.getValueAt(i, 4)));
								sBuf.append("' AND src = '");
								sBuf.append(escapeSql(table.getValueAt(i, 3)));
								sBuf.append("' AND o_srcorganization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("' AND b.x_country_iso_3char_code = '");
								sBuf.append(escapeSql(table.getValueAt(i, 9)));
								sBuf.append("'");
										
								updates[5] = sBuf.toString();
								System.out.println(sBuf);
								// The array is added only in this branch, after all six entries
								// are set.
								updatestoDb.add(updates);
							}
						}else if (id > 0) {
								// Create UPdate statement one at time
							
															
								//Update statement 1 : update xref table from arubaParty_master
								updates = new String[5];
								// A positive id is an existing party: no inserts, five updates
								// point the row's records at that id and name.
								sBuf.append("UPDATE [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] ");
								sBuf.append("SET x_organization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("', x_last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), x_mdm_party_id = ");
								// The existing id is appended unquoted, as a number.
								sBuf.append(id);
								sBuf.append(" FROM ([ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS a ");
								sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ");
								sBuf.append("ON (a.x_mdm_address_id = b.x_address_id)) ");
								sBuf.append("WHERE x_mdm_party_id = '");
								sBuf.append(escapeSql(table.getValueAt(i, 0)));
								sBuf.append("' AND x_source_organization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("' AND x_srce_sys_id = '");
								sBuf.append(escapeSql(table.getValueAt(i, 3)));
								sBuf.append("' AND x_srce_party_id = '");
								sBuf.append(escapeSql(table.getValueAt(i, 4)));
								sBuf.append("' AND b.x_country_iso_3char_code = '");
								sBuf.append(escapeSql(table.getValueAt(i, 9)));
								sBuf.append("'");																
								updates[0] = sBuf.toString();
								
								// Renames the standard name on party master alias rows whose alias
								// equals the source name and whose cross-reference row now carries
								// this id.
								sBuf = new StringBuffer("UPDATE [ArubaParty_MASTER].[dbo].[PARTY_ALIAS] SET x_party_stnd_name = '");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("', x_last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss') ");
								sBuf.append("FROM ([ArubaParty_MASTER].[dbo].[PARTY_ALIAS] AS a ");
								sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS b ");
								// The join runs after statement 1 in the same batch, so it relies
								// on the cross-reference row already holding the new id when it is
								// executed.
								sBuf.append("ON (a.x_party_alias_name = b.x_source_organization)) ");
								sBuf.append("WHERE b.x_mdm_party_id = ");
								sBuf.append(id);
								sBuf.append(" AND a.x_party_alias_name = '");
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("'");
							
																
								updates[1] = sBuf.toString();
								
														
								// Staging audit update, matched on the old party id, sold-to name
								// and source system; no address join here.
								sBuf = new StringBuffer("UPDATE [mdmdev].[dbo].[StagePartyMDMAudit2OrgUpdateDC] ");
								sBuf.append("SET party_name = '");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("', party_id = ");
								sBuf.append(id);
								sBuf.append(", last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
								sBuf.append("Organization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								// PARTY_ID is compared with the quoted old id from column 0.
								sBuf.append("' WHERE PARTY_ID = '");
								sBuf.append(escapeSql(table.getValueAt(i, 0)));
								sBuf.append("' AND SoldToName = '");
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("' AND SourceSys = '");
								sBuf.append(escapeSql(table.getValueAt(i, 3)));
								sBuf.append("'");
								
																																																					
								updates[2] = sBuf.toString();
								
								// Staging cross-reference update, built the same way as statement
								// 6 of the new-party case but with the existing id.
								sBuf = new StringBuffer("UPDATE [mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC] ");
								sBuf.append("SET o_organization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("', OrgID = ");
								sBuf.append(id);
								sBuf.append(", last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss') ");
								sBuf.append("FROM ([mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC] AS a ");
								sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ");
								sBuf.append("ON (a.AddressID = b.x_address_id)) ");
								sBuf.append("where OrgID = '");
								sBuf.append(escapeSql(table.getValueAt(i, 0)));
								sBuf.append("' AND PushID = '");
								sBuf.append(escapeSql(table.getValueAt(i, 4)));
								sBuf.append("' AND src = '");
								sBuf.append(escapeSql(table.getValueAt(i, 3)));
								sBuf.append("' AND o_srcorganization = '");
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("' AND b.x_country_iso_3char_code = '");
								sBuf.append(escapeSql(table.getValueAt(i, 9)));
								sBuf.append("'");
																																																					
								updates[3] = sBuf.toString();
								
								
								// Same rename as the second update, applied to the supplier master
								// alias table.
								sBuf = new StringBuffer("UPDATE [Supplier_MASTER].[dbo].[PARTY_ALIAS] ");
								sBuf.append("SET x_party_stnd_name = '");
								sBuf.append(escapeSql(table.getValueAt(i, 2)));
								sBuf.append("' FROM ([Supplier_MASTER].[dbo].[PARTY_ALIAS] AS a ");
								sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS b ");
								sBuf.append("ON (a.x_party_alias_name = b.x_source_organization)) ");
								sBuf.append("WHERE b.x_mdm_party_id = ");
								sBuf.append(id);
								sBuf.append(" AND a.x_party_alias_name = '");
								sBuf.append(escapeSql(table.getValueAt(i, 1)));
								sBuf.append("'");
																																																					
								updates[4] = sBuf.toString();
														
								// One five-element array per row that matched an existing party.
								updatestoDb.add(updates);
							
						}
					}
					
					// Statements go to the connection only when at least one row produced them;
					// the summary button is enabled only in that case.
					if (updatestoDb != null && updatestoDb.size() > 0) {
						System.out.println("IM HERE IN UPDATE");
						// The connection receives the whole batch with the progress bar and the
						// log buffer.
						msSqlConn.updateDatabaseUsingProcedure(updatestoDb, progressBar, updateLogs);
						butShowUpdateSummary.setEnabled(true);
					}

					// The info dialog appears after any confirmed update, even when every row was
					// skipped and nothing was sent.
					JOptionPane.showMessageDialog(new JFrame(),
							"Updates complete. Please see update logs for details", "Info",
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} else if (e.getSource() == butBack) {

			// Back: returns to the search screen showing the last search results rather than the
			// edited rows.
			setVisible(false);
			// remove previous instance of panel
			getContentPane().removeAll();
			// The bar is zeroed so the next update starts from an empty bar.
			progressBar.setValue(0);
			// A new model built from searchResults; edits made in the update window are not
			// carried back.
			table.setModel(new MyTableModel(searchResults, columnNames, false));
			table.getTableHeader().setFont(new Font("Arial", Font.BOLD, 15));
			// The fixed 1080 by 700 size matches the size set after Connect.
			setSize(1080, 700);
			setResizable(false);
			setLocationRelativeTo(null);
			// The search panel is rebuilt, which also unchecks Select All.
			add(generateSearchPanel(radioButSrcParty, radioButMdmParty, radioButSrcSystem, butSearch, searchString,
					selectAllButton, scrollPane, butNext, butCloseApp));
			revalidate();
			repaint();
			setLocationRelativeTo(null);
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			setVisible(true);

		} else if (e.getSource() == butClose) {
			// Hides the summary window and empties its content; the next Update Summary click
			// builds a new frame anyway.
			updateSummaryFrame.setVisible(false);
			updateSummaryFrame.getContentPane().removeAll();
		} else if (e.getSource() == butShowUpdateSummary) {
			System.out.println("IM here");
			// Each click disposes of the earlier summary frame, whose Close button the new one
			// takes, and builds a new one.
			if (updateSummaryFrame != null) {
				updateSummaryFrame.dispose();
			}
			updateSummaryFrame = new JFrame("Update Summary");
			// Overridden below by DO_NOTHING_ON_CLOSE, so this window too is closed only by its
			// Close button.
			updateSummaryFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			JTextArea updateLogsArea = new JTextArea();
			// The text is copied at click time; a later update will not appear until the button is
			// pressed again.
			updateLogsArea.append(updateLogs.toString());
			updateLogsArea.setEditable(false);
			// scrollPane1 is replaced by a new pane around the log text each time.
			scrollPane1 = new JScrollPane(updateLogsArea);
			updateSummaryFrame.add(generateUpdateSummaryPanel(scrollPane1, butClose));
			updateSummaryFrame.setSize(1080, 700);
			updateSummaryFrame.setResizable(false);
			updateSummaryFrame.setLocationRelativeTo(null);
			updateSummaryFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			updateSummaryFrame.setVisible(true);
		}else if(e.getSource()==butCloseApp){
			// Close: hides and empties the frame, clears the running flag and closes the
			// connection when one exists; the frame is not disposed.
			setVisible(false);
		    getContentPane().removeAll();
		    // isAppRunning returns false from here on.
		    setAppRunning(false);
	     	if(msSqlConn!=null)
		    {
				msSqlConn.close();
			}
			
		}else if (e.getSource() == butConnect) {

			// All four values are read as typed; each must be non-empty.
			String serverName = tsqlServer.getText();
			String userName = tsqlServerUsr.getText();
			// getText on a JPasswordField is deprecated, which the annotation on this method
			// suppresses.
			String password = tsqlServerPass.getText();
			String dbName = tsqlDbName.getText();

			if (serverName.length() == 0 || userName.length() == 0 || password.length() == 0 || dbName.length() == 0) {
				JOptionPane.showMessageDialog(new JFrame(), "All parameters are mandatory.", "Error",
						JOptionPane.ERROR_MESSAGE);
			} else {

				try {
					// The connect call takes the four values plus the "X-Ref" label; any exception
					// it throws skips the screen switch below.
					msSqlConn = ArubaAppUtils.connectToSqlAndOpenApp(serverName, userName, password, dbName, "X-Ref");
					// Reached only after a connection is returned; the login panel is replaced by
					// the search panel.
					setVisible(false);
					getContentPane().removeAll();
					add(generateSearchPanel(radioButSrcParty, radioButMdmParty, radioButSrcSystem, butSearch,
							searchString, selectAllButton, scrollPane, butNext, butCloseApp));
					setSize(1080, 700);
					setLocationRelativeTo(null);
					repaint();
					setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
					setVisible(true);
					
				} catch (Exception e1) {
					// On failure the login panel stays, so the user can correct the fields and
					// press Connect again.
					JOptionPane.showMessageDialog(new JFrame(),	"Upable to open database connect due to ." + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

		}
	}

	/**
	 * Copies one row of the current model, by index, into a new Vector; Open Update Window calls
	 * it once for each selected row.
	 */
	public Vector<String> getRowAt(int row, List<String> oldMdmParties) {

		Vector<String> rowData = new Vector<>();

		// Copies every column of columnNames and casts each cell to String. A cell of
		// any other type throws ClassCastException. Column 2 is also recorded in oldMdmParties as
		// it was before any edit in the update window.
		for (int i = 0; i < columnNames.size(); i++) {
			rowData.addElement((String) table.getValueAt(row, i));
			if (i == 2) {
				oldMdmParties.add((String) table.getValueAt(row, i));
			}
		}
		return rowData;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: O'Hara becomes
	 * O''Hara. A null cell becomes the four letters null through String.valueOf.
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/*
	 * ****************************************************************************
	 * ************************************ Method for generating update interact
	 * panel * ****************************************************************************
	 * ************************************
	 */
	private JPanel generateUpdatePanel(JScrollPane scrollPane, JButton butUpdate, JProgressBar progressBar,
			JButton butBack, JButton butShowUpdateSummary, JButton butCloseApp) {

		// Disabled each time this panel is built and re-enabled only after a batch is sent, so
		// updateLogs has been set before the summary reads it.
		butShowUpdateSummary.setEnabled(false);
		JPanel ProgressBarPanel = new JPanel(new BorderLayout());
		TitledBorder border = BorderFactory.createTitledBorder("Update Progress");
		border.setTitleJustification(TitledBorder.CENTER);
		border.setTitlePosition(TitledBorder.DEFAULT_POSITION);
		ProgressBarPanel.setBorder(border);
		ProgressBarPanel.add(progressBar, BorderLayout.CENTER);

		// A 1 by 1 GridLayout lets the table fill the whole centre.
		JPanel tablePanel = new JPanel(new GridLayout(1, 1));
		TitledBorder border1 = BorderFactory.createTitledBorder("Please update table below as required");
		border1.setTitleJustification(TitledBorder.CENTER);
		border1.setTitlePosition(TitledBorder.DEFAULT_POSITION);
		ProgressBarPanel.setBorder(border);
		tablePanel.setBorder(border1);
		scrollPane.setSize(1000, 400);
		tablePanel.add(scrollPane);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GBHelper gbHelper = new GBHelper();

		// Buttons run left to right: Close, Back, gap, Update, gap, Update Summary, each through a
		// later GBHelper column.
		buttonPanel.add(butCloseApp, gbHelper);
		buttonPanel.add(butBack, gbHelper.nextCol());
		buttonPanel.add(new Gap(20), gbHelper.nextCol());
		buttonPanel.add(butUpdate, gbHelper.nextCol());
		buttonPanel.add(new Gap(20), gbHelper.nextCol());
		buttonPanel.add(butShowUpdateSummary, gbHelper.nextCol());

		JPanel mainPanel = new JPanel(new BorderLayout());
		// A 20 pixel empty margin around the whole screen.
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		mainPanel.add(ProgressBarPanel, BorderLayout.NORTH);
		mainPanel.add(tablePanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		return mainPanel;
	}

	/*
	 * **************************************************************************** **
	 * Method for generating update summary panel *
	 * ****************************************************************************
	 * *******************************
	 */
	private JPanel generateUpdateSummaryPanel(JScrollPane scrollPane, JButton butClose) {

		// Builds the summary content: the given scroll pane of log text in the centre and the
		// shared Close button below it.
		JPanel tablePanel = new JPanel(new GridLayout(1, 1));
		TitledBorder border1 = BorderFactory.createTitledBorder("Update Summary as follows");
		border1.setTitleJustification(TitledBorder.CENTER);
		border1.setTitlePosition(TitledBorder.DEFAULT_POSITION);
		tablePanel.setBorder(border1);
		scrollPane.setSize(1000, 400);
		tablePanel.add(scrollPane);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GBHelper gbHelper = new GBHelper();
		// butClose is the same button in every summary frame built; only the newest frame holds
		// it.
		buttonPanel.add(butClose, gbHelper);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		mainPanel.add(tablePanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		return mainPanel;
	}
	/**
	 * Returns the flag set true by the constructor and false by the main Close button.
	 */
	public boolean isAppRunning() {
		return appRunning;
	}

	/**
	 * Public, so other code can also change the flag the main Close button clears.
	 */
	public void setAppRunning(boolean appRunning) {
		this.appRunning = appRunning;
	}
}
