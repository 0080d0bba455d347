/*
 * Holds the sites table's name, column names, the projection order used to read rows, and the SQL
 * that creates the table.
 */
package com.renvotra.gold.Databases;

public class SitesTable
{
	public static final String TABLE_NAME = "sites";
	
	public static final String COLUMN_ID = "_id";
	
	public static final String COLUMN_SITE_LABEL = "site_label";
	
	public static final String COLUMN_SITE_USER_ID = "site_user_id";
	
	public static final String COLUMN_SITE_SERVER_PASSWORD = "site_server_password";
	
	public static final String COLUMN_SITE_PMH_DATA = "site_pmh_data";
	
	public static final String COLUMN_STATIC_IP = "static_ip";
	
	public static final String COLUMN_USER_NAME = "user_name";
	
	public static final String COLUMN_PUSH_ENABLED = "push_enabled";
	
	public static final String COLUMN_SITE_CAMERAS_LIST = "site_cameras_list";
	
	public static final String COLUMN_SITE_EMAIL_ADDRESS = "site_email_address"; 
	
	public static final String COLUMN_SITE_SAVED_PGMS = "site_pgm_saved";


	public static final String COLUMN_SITE_PUSHES_COUNTER = "site_push_counter";
	
	public static final String COLUMN_PANEL_VERSION = "site_panel_version"; 

	public static final String COLUMN_USER_CODE = "user_code"; 

	public static final String COLUMN_PANEL_SERIAL = "site_panel_serial";

	public static final String COLUMN_MODULES_IN_UPGRADE_SERIALS = "site_modules_in_upgrade_serial";

	public static final String COLUMN_INSTALLER_EMAIL = "site_installer_email";
	public static final String COLUMN_SITE_INDEX = "site_index";


	/**
	 * The position of each name is the index SitesRepository reads: _id is 0, site_user_id 2,
	 * site_push_counter 11, site_modules_in_upgrade_serial 14, site_index 17. It lists the columns
	 * in the same order as CREATE_TABLE.
	 */
	public static final String[] AllColumns =
			{
					COLUMN_ID, COLUMN_SITE_LABEL, COLUMN_SITE_USER_ID,
					COLUMN_SITE_SERVER_PASSWORD, COLUMN_SITE_PMH_DATA,
					COLUMN_STATIC_IP, COLUMN_USER_NAME, COLUMN_PUSH_ENABLED,COLUMN_SITE_CAMERAS_LIST, 
					COLUMN_SITE_EMAIL_ADDRESS, COLUMN_SITE_SAVED_PGMS, COLUMN_SITE_PUSHES_COUNTER, 
					COLUMN_PANEL_VERSION,COLUMN_PANEL_SERIAL, COLUMN_MODULES_IN_UPGRADE_SERIALS ,COLUMN_USER_CODE, COLUMN_INSTALLER_EMAIL, COLUMN_SITE_INDEX
			};

	/**
	 * "if not exists" makes running it again a no-op. All text columns are NOT NULL, which is why
	 * the repository stores empty strings, while the three integer columns default to 0 when left
	 * out.
	 */
	public static final String CREATE_TABLE = "create table if not exists " + TABLE_NAME +
			 "(" + COLUMN_ID + " integer primary key autoincrement, " 
			 	+ COLUMN_SITE_LABEL + " text not null, " 
			 	+ COLUMN_SITE_USER_ID + " text not null, "
				+ COLUMN_SITE_SERVER_PASSWORD + " text not null, " 
				+ COLUMN_SITE_PMH_DATA + " text not null, " 
				+ COLUMN_STATIC_IP + " text not null, " 
				+ COLUMN_USER_NAME + " text not null, " 
				+ COLUMN_PUSH_ENABLED + " INTEGER DEFAULT 0, "
				+ COLUMN_SITE_CAMERAS_LIST + " text not null, "
				+ COLUMN_SITE_EMAIL_ADDRESS + " text not null, " 
				+ COLUMN_SITE_SAVED_PGMS + " text not null, " 
				+ COLUMN_SITE_PUSHES_COUNTER + " INTEGER DEFAULT 0, "
				+ COLUMN_PANEL_VERSION + " text not null, " 
				+ COLUMN_PANEL_SERIAL +" text not null, " 
				+ COLUMN_MODULES_IN_UPGRADE_SERIALS +" text not null, " 
				+ COLUMN_USER_CODE +" text not null," 
				+ COLUMN_INSTALLER_EMAIL +" text not null, "
				+ COLUMN_SITE_INDEX + " INTEGER DEFAULT 0 " +")";
}
