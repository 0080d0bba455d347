/*
 * Builds an empty, serializable configuration record for a panel. Each array is sized from the
 * matching count on the IPanel passed in and filled with entries built from empty strings, so no
 * slot is null after construction.
 */
package com.renvotra.gold;

import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Serials.Config_Module;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.Serials.Config_User;

import java.io.Serializable;

//config panel
public class PNConfig implements Serializable
{
	/**
	 * Holds the panel serial number given to the constructor.
	 */
	String filename;
	public Config_Module[] modules;
	Config_Zone[] zones;
	public Config_User[] users;
	Config_Area[] areas;
	public Config_PGM[] pgms;
	/**
	 * Always exactly two entries, whatever the panel reports. They differ from pgms entries only
	 * in the last constructor argument.
	 */
	public Config_PGM[] pgmsFromIpModule;
	Config_Door[] doors;
	public PNConfig(IPanel panel, String panelSerialNumber) 
	{
		filename = panelSerialNumber;
		
/////////// areas///////////////////////////////////////////		
		areas = new Config_Area[panel.areaCount()];
		for (int i = 0; i < panel.areaCount(); i++) 
		{
			areas[i] = new Config_Area("");
		}
		
/////////// zones ///////////////////////////////////////////
		zones = new Config_Zone[panel.zoneCount()];
		for (int i = 0; i < panel.zoneCount(); i++) 
		{
			zones[i] = new Config_Zone("");
		}
		
/////////// pgms ///////////////////////////////////////
		pgms = new Config_PGM[panel.pgmCount()];
		for (int i = 0; i < panel.pgmCount(); i++) 
		{
			pgms[i] = new Config_PGM("",i,true,false);
		}
/////////// pgms IP transmitter///////////////////////////////////////
		pgmsFromIpModule = new Config_PGM[2];
		for (int i = 0; i < 2; i++) 
		{
			pgmsFromIpModule[i] = new Config_PGM("", i, true, true);
		}
		
		/////////// Modules ///////////////////////////////////////
		modules = new Config_Module[panel.moduleCount()];
		for (int i = 0; i < panel.moduleCount(); i++) 
		{
			modules[i] = new Config_Module("");
		}
		/////////// Users ///////////////////////////////////////
		users = new Config_User[Math.max(0, panel.usersCount())];
		for (int i = 0; i < panel.usersCount(); i++) 
		{
			users[i] = new Config_User("",i);
		}
		/////////// Doors ///////////////////////////////////////
		doors= new Config_Door[panel.doorCount()];
		for (int i = 0; i < panel.doorCount(); i++) 
		{
			doors[i] = new Config_Door("",i);
		}

	}

}
