package com.prinovia.model;

/**
 * The joinable tables of a merchant (data of the table list reply).
 */
public class BillSplitJoinTable {

	private BillSplitJoinTableTables[] tables;

	public BillSplitJoinTableTables[] getTables() {
		return tables;
	}
}
