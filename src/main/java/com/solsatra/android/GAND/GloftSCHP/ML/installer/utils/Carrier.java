/*
 * Plain holder for a carrier record: a name and an item list that callers can replace, plus an
 * active flag, code and count that keep their initial false, empty and zero values here.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import java.util.ArrayList;

public class Carrier
{
	private String name = null;
	private ArrayList items = new ArrayList();
	private boolean active = false;
	private String code = "";
	private int count = 0;

	public ArrayList getItems()
	{
		return items;
	}

	public void setItems(ArrayList items)
	{
		this.items = items;
	}

	public boolean isActive()
	{
		return active;
	}


	public String getCode()
	{
		return code;
	}

	public int getCount()
	{
		return count;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
