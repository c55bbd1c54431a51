/*
 * Carries one table event as plain mutable data: an alert text, seven string ids (customer, guest,
 * host, merchant, resource, table, ticket), an int type and a long timestamp, each read and
 * replaced through its own getter and setter with no checks or conversion.
 */
package com.prinovia.model;

public class TableEvent {
		
		private String alert;
		private String customerid;
		private String guestid;
		private String hostid;
		private String merchantid;
		private String resourceid;
		private String tableid;
		private String ticketid;
		/**
		 * No type values are defined here; until setType is called it reads 0, as the timestamp
		 * does, and every string field reads null.
		 */
		private int  type;
		private long timestamp;
		
		public String getAlert() {
			return alert;
		}
		public void setAlert(String alert) {
			this.alert = alert;
		}
		public String getCustomerid() {
			return customerid;
		}
		public void setCustomerid(String customerid) {
			this.customerid = customerid;
		}
		public String getGuestid() {
			return guestid;
		}
		public void setGuestid(String guestid) {
			this.guestid = guestid;
		}
		public String getHostid() {
			return hostid;
		}
		public void setHostid(String hostid) {
			this.hostid = hostid;
		}
		public String getMerchantid() {
			return merchantid;
		}
		public void setMerchantid(String merchantid) {
			this.merchantid = merchantid;
		}
		public String getResourceid() {
			return resourceid;
		}
		public void setResourceid(String resourceid) {
			this.resourceid = resourceid;
		}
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
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		/**
		 * The class fixes no unit or epoch for this value.
		 */
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

	}
