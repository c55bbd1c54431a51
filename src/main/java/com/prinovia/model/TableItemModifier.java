package com.prinovia.model;

/**
 * One modifier of a bill item, e.g. "extra shot".
 */
public class TableItemModifier
{
	private String modifier_name;

	private float price_per_unit;

	private int quantity;

	public String getModifier_name ()
	{
		return modifier_name;
	}

	public float getPrice_per_unit ()
	{
		return price_per_unit;
	}

	public int getQuantity ()
	{
		return quantity;
	}
}
