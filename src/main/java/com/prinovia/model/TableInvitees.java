package com.prinovia.model;

/**
 * Host and guests of a table (data of the mytables reply).
 */
public class TableInvitees
{
	private String hostname;

	private TableGuest[] guests;

	public String getHostname ()
	{
		return hostname;
	}

	public TableGuest[] getGuests ()
	{
		return guests;
	}
}
