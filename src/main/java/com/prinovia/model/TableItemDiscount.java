package com.prinovia.model;

/**
 * One discount applied to a bill item.
 */
public class TableItemDiscount
{
	private String discount_name;

	private float discount_value;

	public String getDiscount_name ()
	{
		return discount_name;
	}

	public float getDiscount_value ()
	{
		return discount_value;
	}
}
