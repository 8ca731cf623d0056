package com.cyletra.util;

/**
 * Search queries over the party cross-reference table. Each takes the search text as its one
 * parameter and gives the ten columns of the search table, in its order.
 */
public class MyAppConstants {

	private static final String SEARCH_SELECT = "SELECT a.x_mdm_party_id, a.x_source_organization, a.x_organization, "
			+ "a.x_srce_sys_id, a.x_srce_party_id, b.x_address_line_1, b.x_city, b.x_state, b.x_zip, "
			+ "b.x_country_iso_3char_code FROM [ArubaParty_MASTER].[dbo].[MDM_SOURCE_PARTY_XREF2] AS a "
			+ "INNER JOIN [ArubaParty_MASTER].[dbo].[POSTAL_ADDRESS] AS b ON (a.x_mdm_address_id = b.x_address_id) ";

	private static final String SEARCH_ORDER = " ORDER BY a.x_mdm_party_id, a.x_source_organization";

	public static final String SRC_PARTY_NAME_SEARCH_STR = SEARCH_SELECT
			+ "WHERE a.x_source_organization LIKE '%' + ? + '%'" + SEARCH_ORDER;

	public static final String MDM_PARTY_NAME_SEARCH_STR = SEARCH_SELECT
			+ "WHERE a.x_organization LIKE '%' + ? + '%'" + SEARCH_ORDER;

	public static final String SRC_SYSTEM_NAME_SEARCH_STR = SEARCH_SELECT
			+ "WHERE a.x_srce_sys_id LIKE '%' + ? + '%'" + SEARCH_ORDER;
}
