/*
 * Holds one guest of a table item: id, display name, image URL and a paid flag, each set and read
 * through a plain accessor pair.
 */
package com.prinovia.model;

public class TableGuest
{
	private String guest_id;

	private String guest_name;

	private String guest_imageurl;
	
	private boolean ispaid;

	public String getGuest_id ()
	{
		return guest_id;
	}

	public void setGuest_id (String guest_id)
	{
		this.guest_id = guest_id;
	}

	public String getGuest_name ()
	{
		return guest_name;
	}

	public void setGuest_name (String guest_name)
	{
		this.guest_name = guest_name;
	}

	public String getGuest_imageurl ()
	{
		return guest_imageurl;
	}

	public void setGuest_imageurl (String guest_imageurl)
	{
		this.guest_imageurl = guest_imageurl;
	}
	
	public boolean getIspaid ()
	{
		return ispaid;
	}

	public void setIspaid (boolean ispaid)
	{
		this.ispaid = ispaid;
	}
	
	/**
	 * The text covers id, name and image URL only; the paid flag is left out, and the text begins
	 * with a fixed label rather than the class name.
	 */
	@Override
	public String toString()
	{
		return "ClassPojo [guest_id = "+guest_id+", guest_name = "+guest_name+", guest_imageurl = "+guest_imageurl+"]";
	}
}
