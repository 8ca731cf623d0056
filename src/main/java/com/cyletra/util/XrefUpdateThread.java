/*
 * Walks every row of a Swing table on a background thread and looks up whether the standard name
 * in column 2 already exists. For each row it builds a batch of SQL statements: either a new party
 * under a freshly generated sequence id, or updates that repoint existing cross-reference and
 * alias rows to the id returned by the lookup. Each row's batch goes to the connection in one
 * call, and a shared log buffer collects messages. Progress is set after each row; at the end a
 * dialog appears and the summary button is enabled.
 */
package com.cyletra.util;

import com.cyletra.sql.MsSqlConnection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingWorker;

/**
 * Returns an Integer and declares String as its interim type, but publish is never called here, so
 * progress is reported only through setProgress.
 */
public class XrefUpdateThread extends SwingWorker<Integer, String> {

	/**
	 * Source of the rows; columns 0, 1, 2, 3, 4 and 9 are read as strings for each row.
	 */
	JTable table;
	MsSqlConnection msSqlConn;
	/**
	 * Log buffer that both this worker and the connection calls append to; StringBuffer appends
	 * are synchronized.
	 */
	StringBuffer updateLogs;
	JProgressBar progressBar;
	/**
	 * Last percentage passed to setProgress, 0 to 100, readable through getCompletedCount while
	 * the worker runs.
	 */
	int completedCount;
	/**
	 * Enabled only after every row is processed and the completion dialog is closed.
	 */
	JButton butShowUpdateSummary;
	
	/**
	 * @return the completedCount
	 */
	public int getCompletedCount() {
		return completedCount;
	}

	/**
	 * Only stores references; nothing is read from the table or database until execute runs
	 * doInBackground on a worker thread.
	 */
	public XrefUpdateThread(JTable table, MsSqlConnection msSqlConn,
			StringBuffer updateLogs, JProgressBar progressBar, JButton butShowUpdateSummary){
		this.table = table;
		this.msSqlConn = msSqlConn;
		this.updateLogs = updateLogs;
		this.progressBar = progressBar;
		this.butShowUpdateSummary = butShowUpdateSummary;
	}
	
	/**
	 * Always returns 1 when it finishes; exceptions from checkIfExist or the update call are not
	 * caught here and end the method early.
	 */
	@Override
	protected Integer doInBackground() throws Exception {
		// The row count comes from the model, but cells are read through table.getValueAt with
		// view indexes; these match only while the table is not sorted or filtered.
		int rows = this.table.getModel().getRowCount();
		List<String> updatestoDb;
		StringBuffer sBuf;
		String sequenceId;
		int[] res;
		// Five steps per row; with the 500 multiplier below, the percentage works out to
		// (i+1)*100/rows.
		int totalSize = rows*5;
		//Traverse the whole table, checking for each row whether the standard name (column 2) already exists.
		for(int i=0; i<rows; i++){
			// A new list for each row, so statements never carry over from a previous row.
			updatestoDb = new ArrayList<String>();
			// The branches below treat res[0] as a match count and res[1] as the matching party
			// id. A null result skips all database work for the row but still advances progress.
			res = this.msSqlConn.checkIfExist(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)), updateLogs);
			if(res!=null){
				sBuf = new StringBuffer();
				// Zero matches: create a new party.
				if(res[0]==0){
					//Entry doesnt exist						
					//Generate the next Sequence ID
					sequenceId = null;
					try{
						// The new id becomes the party id, the audit party id, the alias serial
						// number and the new x_mdm_party_id in both cross-reference updates, so
						// all six statements must share it.
						sequenceId = this.msSqlConn.getNextSequenceId();
					}catch(Exception e){
						updateLogs.append("Unabe to update database since generating next sequence number failed due to \r\n");
						updateLogs.append(e.getMessage().replace(". ", "\r\n"));
						// continue also skips the progress update for this row; the bar catches up
						// at the next processed row.
						continue;
					}
					// A null id builds nothing, so the list stays empty and no call is made below.
					if(sequenceId!=null){
						//Need to insert the new record		
						//Entries to be added in following order
						//1. Step- PARTY_ALIAS
						sBuf.append("INSERT INTO [Supplier_MASTER].[dbo].[PARTY_ALIAS] ");
						sBuf.append("(x_party_alias_name , x_party_stnd_name)");
						sBuf.append(" values ('");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
						sBuf.append("', '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
						sBuf.append("')");
						updatestoDb.add(sBuf.toString());
						// Each statement is also echoed to standard output.
						System.out.println(sBuf.toString());
						//2. Step- PARTY
						sBuf = new StringBuffer("INSERT INTO [ArubaParty_MASTER].[dbo].[PARTY] ");
						sBuf.append("(x_party_id , x_party_name, x_last_updated_date, x_last_created_date, x_status, x_talend_timestamp, x_talend_task_id)");
						sBuf.append("values ( ");
						// sequenceId is appended without quotes, so it must be a numeric literal.
						sBuf.append(sequenceId+", '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
						sBuf.append("', FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
						sBuf.append(" FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
						// Status '1' and task id '1234' are fixed literals, and the last column is
						// left null.
						sBuf.append("'1', '1234', null");
						sBuf.append(" ) ");
						updatestoDb.add(sBuf.toString());
						System.out.println(sBuf.toString());
						//3. Step- PartyMDMAudit2
						sBuf = new StringBuffer("INSERT INTO [mdmdev].[dbo].[StagePartyMDMAudit2OrgUpdateDC] ");
						sBuf.append("(PARTY_ID , PARTY_NAME, LAST_UPDATED_DATE, LAST_CREATED_DATE, STATUS, SoldToName, Organization, SourceSys)");
						sBuf.append("values ( ");
						sBuf.append(sequenceId+", '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
						sBuf.append("', FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
						sBuf.append(" FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
						sBuf.append("'1', '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
						sBuf.append("','");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
						sBuf.append("','");
						// Column 3 is stored as SourceSys here and matched as the source system id
						// in the updates below.
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 3)));
						sBuf.append("' ) ");
						updatestoDb.add(sBuf.toString());
						System.out.println(sBuf.toString());
						//4. Step- PARTY_ALIAS in ArubaParty_MASTER
						sBuf = new StringBuffer("INSERT INTO [ArubaParty_MASTER].[dbo].[PARTY_ALIAS]");
						sBuf.append("(x_sr_num , x_party_alias_name, x_party_stnd_name, x_last_updated_date, x_last_created_date, x_status, x_talend_timestamp, x_talend_task_id)");
						sBuf.append("values ( ");
						sBuf.append(sequenceId+", '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
						sBuf.append("','");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
						sBuf.append("', FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
						sBuf.append(" FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), ");
						sBuf.append("'1', '1234', null");
						sBuf.append(" ) ");
						updatestoDb.add(sBuf.toString());
						System.out.println(sBuf.toString());
						
						// Repoints cross-reference rows from the old party id in column 0 to the
						// new id. The rows are narrowed by source organization, source system,
						// source party id (column 4) and, through the join to the address table,
						// the country code in column 9.
						sBuf = new StringBuffer("UPDATE [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] ");
						sBuf.append("SET x_organization = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
						sBuf.append("', x_last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), x_mdm_party_id = ");
						sBuf.append(sequenceId);
						sBuf.append(" FROM ([ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS a ");
						sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ");
						sBuf.append("ON (a.x_mdm_address_id = b.x_address_id)) ");
						// The old id from column 0 is quoted here, while the new id in the SET
						// clause is not.
						sBuf.append("WHERE x_mdm_party_id = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 0)));
						sBuf.append("' AND x_source_organization = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
						sBuf.append("' AND x_srce_sys_id = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 3)));
						sBuf.append("' AND x_srce_party_id = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 4)));
						sBuf.append("' AND b.x_country_iso_3char_code = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 9)));
						sBuf.append("'");
						updatestoDb.add(sBuf.toString());
						System.out.println(sBuf.toString());
						
						// Same retargeting for the staging audit table, where OrgID is both the
						// value set and the value matched on.
						sBuf = new StringBuffer("UPDATE [mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC] ");
						sBuf.append("SET o_organization = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
						sBuf.append("', OrgID = ");
						sBuf.append(sequenceId);
						sBuf.append(", last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss') ");
						sBuf.append("FROM ([mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC] AS a ");
						sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ");
						sBuf.append("ON (a.AddressID = b.x_address_id)) ");
						sBuf.append("where OrgID = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 0)));
						sBuf.append("' AND PushID = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 4)));
						sBuf.append("' AND src = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 3)));
						sBuf.append("' AND o_srcorganization = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
						sBuf.append("' AND b.x_country_iso_3char_code = '");
						sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 9)));
						sBuf.append("'");
						updatestoDb.add(sBuf.toString());
						System.out.println(sBuf.toString());
					}
				}else if(res[0]>0){
					//Entry exists.
					updatestoDb = new ArrayList<String>();
					
					// sBuf is still the empty buffer created above, so this statement starts from
					// scratch.
					sBuf.append("UPDATE [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] ");
					sBuf.append("SET x_organization = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
					sBuf.append("', x_last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss'), x_mdm_party_id = ");
					sBuf.append(res[1]);
					sBuf.append(" FROM ([ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS a ");
					sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ");
					sBuf.append("ON (a.x_mdm_address_id = b.x_address_id)) ");
					sBuf.append("WHERE x_mdm_party_id = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 0)));
					sBuf.append("' AND x_source_organization = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
					sBuf.append("' AND x_srce_sys_id = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 3)));
					sBuf.append("' AND x_srce_party_id = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 4)));
					sBuf.append("' AND b.x_country_iso_3char_code = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 9)));
					sBuf.append("'");
					updatestoDb.add(sBuf.toString());
					System.out.println(sBuf.toString());
					
					// Renames the standard name on aliases joined to cross-reference rows holding
					// res[1]. This must run after the first update, which is what gives those rows
					// that id.
					sBuf = new StringBuffer("UPDATE [ArubaParty_MASTER].[dbo].[PARTY_ALIAS] SET x_party_stnd_name = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
					sBuf.append("', x_last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss') ");
					sBuf.append("FROM ([ArubaParty_MASTER].[dbo].[PARTY_ALIAS] AS a ");
					sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS b ");
					sBuf.append("ON (a.x_party_alias_name = b.x_source_organization)) ");
					sBuf.append("WHERE b.x_mdm_party_id = ");
					sBuf.append(res[1]);
					sBuf.append(" AND a.x_party_alias_name = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
					sBuf.append("'");
					updatestoDb.add(sBuf.toString());
					System.out.println(sBuf.toString());
					
					sBuf = new StringBuffer("UPDATE [mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC] ");
					sBuf.append("SET o_organization = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
					sBuf.append("', OrgID = ");
					sBuf.append(res[1]);
					sBuf.append(", last_updated_date = FORMAT (current_timestamp, 'yyyy-MM-dd HH:mm:ss') ");
					sBuf.append("FROM ([mdmdev].[dbo].[StageXrefPartyMDMAudit2XrefOrgUpdateDC] AS a ");
					sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ");
					sBuf.append("ON (a.AddressID = b.x_address_id)) ");
					sBuf.append("where OrgID = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 0)));
					sBuf.append("' AND PushID = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 4)));
					sBuf.append("' AND src = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 3)));
					sBuf.append("' AND o_srcorganization = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
					sBuf.append("' AND b.x_country_iso_3char_code = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 9)));
					sBuf.append("'");
					updatestoDb.add(sBuf.toString());
					System.out.println(sBuf.toString());
					
					// Same alias rename in the supplier alias table, this time without setting a
					// timestamp.
					sBuf = new StringBuffer("UPDATE [Supplier_MASTER].[dbo].[PARTY_ALIAS] ");
					sBuf.append("SET x_party_stnd_name = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 2)));
					sBuf.append("' FROM ([Supplier_MASTER].[dbo].[PARTY_ALIAS] AS a ");
					sBuf.append("INNER JOIN [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS b ");
					sBuf.append("ON (a.x_party_alias_name = b.x_source_organization)) ");
					sBuf.append("WHERE b.x_mdm_party_id = ");
					sBuf.append(res[1]);
					sBuf.append(" AND a.x_party_alias_name = '");
					sBuf.append(ArubaAppUtils.escapeCharactersInString((String) this.table.getValueAt(i, 1)));
					sBuf.append("'");
					updatestoDb.add(sBuf.toString());
					System.out.println(sBuf.toString());
				}
				// The list is never null here; the size check avoids a call when no statement was
				// built.
				if(updatestoDb!=null && updatestoDb.size()>0){
					// All of the row's statements go in one call; how they are executed is up to
					// the connection.
					this.msSqlConn.updateDatabaseUsingProcedureNew(updatestoDb, this.updateLogs);
				}	
			}
			// With 4 rows, totalSize is 20: after the first row (1*500)/20 = 25, and after the
			// last (4*500)/20 = 100. Integer division truncates, so 3 rows give 33, 66, 100.
			completedCount = ((i+1)*500)/totalSize;
			 // Caps the value at 100, the largest value setProgress accepts.
			 if(completedCount > 100){
	        		completedCount = 100;
	        }
			setProgress(completedCount);
		}
		// Reports 100 even when the table is empty and the loop never runs.
		setProgress(100);
		// The dialog is modal and blocks this worker thread until it is closed, so the button is
		// enabled and the result returned only afterward.
		JOptionPane.showMessageDialog(new JFrame(), "Updates complete. Please see update logs for details",
                "Info", JOptionPane.INFORMATION_MESSAGE);
		this.butShowUpdateSummary.setEnabled(true);
		// The per-row outcomes are only in the log; the return value does not reflect them.
		return 1;
	}	
}
