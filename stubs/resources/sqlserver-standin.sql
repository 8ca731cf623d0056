-- STAND-IN for Microsoft SQL Server: the databases, tables and sample rows that
-- stubs/java/sqlserverstandin/SqlServerStandInDriver.java puts in its in-memory H2 database.
-- Each SQL Server database is an H2 schema; only the columns the program uses are here.
CREATE SCHEMA ArubaParty_MASTER;
CREATE SCHEMA Supplier_MASTER;
CREATE SCHEMA mdmdev;

CREATE SEQUENCE ArubaParty_MASTER.PARTY_ID_SEQ START WITH 2001;

CREATE TABLE ArubaParty_MASTER.POSTAL_ADDRESS (x_address_id INT PRIMARY KEY, x_address_line_1 VARCHAR(200),
	x_city VARCHAR(100), x_state VARCHAR(50), x_zip VARCHAR(20), x_country_iso_3char_code VARCHAR(3));
CREATE TABLE ArubaParty_MASTER.PARTY (x_party_id INT PRIMARY KEY, x_party_name VARCHAR(200),
	x_last_updated_date DATETIME, x_last_created_date DATETIME, x_status VARCHAR(10),
	x_talend_timestamp VARCHAR(50), x_talend_task_id VARCHAR(50));
CREATE TABLE ArubaParty_MASTER.MDM_SOURCE_PARTY_XREF2 (x_mdm_party_id INT, x_source_organization VARCHAR(200),
	x_organization VARCHAR(200), x_srce_sys_id VARCHAR(50), x_srce_party_id VARCHAR(50), x_mdm_address_id INT,
	x_last_updated_date DATETIME);
CREATE TABLE ArubaParty_MASTER.PARTY_ALIAS (x_sr_num INT, x_party_alias_name VARCHAR(200),
	x_party_stnd_name VARCHAR(200), x_last_updated_date DATETIME, x_last_created_date DATETIME,
	x_status VARCHAR(10), x_talend_timestamp VARCHAR(50), x_talend_task_id VARCHAR(50));
CREATE TABLE Supplier_MASTER.PARTY_ALIAS (x_party_alias_name VARCHAR(200), x_party_stnd_name VARCHAR(200));
CREATE TABLE mdmdev.StagePartyMDMAudit2OrgUpdateDC (PARTY_ID INT, PARTY_NAME VARCHAR(200),
	LAST_UPDATED_DATE DATETIME, LAST_CREATED_DATE DATETIME, STATUS VARCHAR(10), SoldToName VARCHAR(200),
	Organization VARCHAR(200), SourceSys VARCHAR(50));
CREATE TABLE mdmdev.StageXrefPartyMDMAudit2XrefOrgUpdateDC (OrgID INT, o_organization VARCHAR(200),
	o_srcorganization VARCHAR(200), src VARCHAR(50), PushID VARCHAR(50), AddressID INT, last_updated_date DATETIME);

INSERT INTO ArubaParty_MASTER.POSTAL_ADDRESS VALUES
	(1, '1 Main St', 'Springfield', 'IL', '62701', 'USA'),
	(2, '10 High St', 'London', 'LND', 'EC1A 1BB', 'GBR'),
	(3, '500 Market St', 'San Francisco', 'CA', '94105', 'USA'),
	(4, '22 Queen St', 'Manchester', 'MAN', 'M1 1AA', 'GBR'),
	(5, '8 Lake Rd', 'Austin', 'TX', '73301', 'USA');

INSERT INTO ArubaParty_MASTER.PARTY VALUES
	(1001, 'Acme Corporation', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '1', '1234', NULL),
	(1002, 'Globex Inc', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '1', '1234', NULL),
	(1003, 'Initech LLC', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '1', '1234', NULL);

INSERT INTO ArubaParty_MASTER.MDM_SOURCE_PARTY_XREF2 VALUES
	(1001, 'ACME Corp', 'Acme Corporation', 'SAP', 'SAP-1001', 1, CURRENT_TIMESTAMP),
	(1001, 'Acme UK Ltd', 'Acme Corporation', 'SFDC', 'SF-2001', 2, CURRENT_TIMESTAMP),
	(1001, 'Acme Inc', 'Acme Corporation', 'ORACLE', 'ORA-3001', 1, CURRENT_TIMESTAMP),
	(1002, 'Globex', 'Globex Inc', 'SAP', 'SAP-1002', 3, CURRENT_TIMESTAMP),
	(1002, 'Globex Europe', 'Globex Inc', 'SFDC', 'SF-2002', 4, CURRENT_TIMESTAMP),
	(1003, 'Initech', 'Initech LLC', 'SAP', 'SAP-1003', 5, CURRENT_TIMESTAMP),
	(1003, 'O''Brien Trading', 'Initech LLC', 'ORACLE', 'ORA-3003', 4, CURRENT_TIMESTAMP);

INSERT INTO ArubaParty_MASTER.PARTY_ALIAS
	SELECT ROW_NUMBER() OVER (ORDER BY x_srce_party_id), x_source_organization, x_organization,
		CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '1', '1234', NULL FROM ArubaParty_MASTER.MDM_SOURCE_PARTY_XREF2;
INSERT INTO Supplier_MASTER.PARTY_ALIAS
	SELECT x_source_organization, x_organization FROM ArubaParty_MASTER.MDM_SOURCE_PARTY_XREF2;
INSERT INTO mdmdev.StagePartyMDMAudit2OrgUpdateDC
	SELECT x_mdm_party_id, x_organization, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '1', x_source_organization,
		x_organization, x_srce_sys_id FROM ArubaParty_MASTER.MDM_SOURCE_PARTY_XREF2;
INSERT INTO mdmdev.StageXrefPartyMDMAudit2XrefOrgUpdateDC
	SELECT x_mdm_party_id, x_organization, x_source_organization, x_srce_sys_id, x_srce_party_id, x_mdm_address_id,
		CURRENT_TIMESTAMP FROM ArubaParty_MASTER.MDM_SOURCE_PARTY_XREF2;
