/*
 * Holds one joinable table from the table-list response: the table, ticket and host ids plus the
 * customer name shown on its row, read by JoinTable and passed on to the card dialog.
 */
package com.prinovia.model;

public class BillSplitJoinTableTables {
	
	private String tableid;
	private String ticketid;
	private String customername;
	private String host_id;
	
	public String getTableid() {
		return tableid;
	}
	public void setTableid(String tableid) {
		this.tableid = tableid;
	}
	public String getTicketid() {
		return ticketid;
	}
	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	/**
	 * host_id has no setter, so it is filled by Gson's field mapping, which writes fields
	 * directly.
	 */
	public String getHost_id() {
		return host_id;
	}

}
