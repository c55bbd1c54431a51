/*
 * Describes one item on a table's order as mutable data: text fields such as name, comment, host
 * and price level, nested arrays of guests, discounts and modifiers, and a float paid amount.
 * Accessors store and return the very array references they are given, so a change made through a
 * returned array shows up in this item; nothing is copied, checked or computed.
 */
package com.prinovia.model;

public class TableItem {

	
	
		private String item_comment;

		private TableGuest[] guests;

		private String item_sent;

		private String itemid;

		private String host_name;

		private String price_level;

		private String host_id;

		/**
		 * Kept as a string, like quantity and split_amount, so a value such as "4.50" must be
		 * parsed by the caller before any arithmetic; it is null until set.
		 */
		private String price;

		private String itemname;

		private TableItemDiscount[] discounts;

		private String quantity;

		private String split_amount;

		private TableItemModifier[] modifiers;
		
		/**
		 * Read and written through getPaid_amout and setPaid_amout, whose names differ from this
		 * field's name; it is the only numeric field and reads 0 until set.
		 */
		private float paid_amount;

		public String getItem_comment ()
		{
			return item_comment;
		}

		public void setItem_comment (String item_comment)
		{
			this.item_comment = item_comment;
		}

		public TableGuest[] getGuests ()
		{
			return guests;
		}

		public void setGuests (TableGuest[] guests)
		{
			this.guests = guests;
		}

		public String getItem_sent ()
		{
			return item_sent;
		}

		public void setItem_sent (String item_sent)
		{
			this.item_sent = item_sent;
		}

		public String getItemid ()
		{
			return itemid;
		}

		public void setItemid (String itemid)
		{
			this.itemid = itemid;
		}

		public String getHost_name ()
		{
			return host_name;
		}

		public void setHost_name (String host_name)
		{
			this.host_name = host_name;
		}

		public String getPrice_level ()
		{
			return price_level;
		}

		public void setPrice_level (String price_level)
		{
			this.price_level = price_level;
		}

		public String getHost_id ()
		{
			return host_id;
		}

		public void setHost_id (String host_id)
		{
			this.host_id = host_id;
		}

		public String getPrice ()
		{
			return price;
		}

		public void setPrice (String price)
		{
			this.price = price;
		}

		public String getItemname ()
		{
			return itemname;
		}

		public void setItemname (String itemname)
		{
			this.itemname = itemname;
		}

		public TableItemDiscount[] getDiscounts ()
		{
			return discounts;
		}

		public void setDiscounts (TableItemDiscount[] discounts)
		{
			this.discounts = discounts;
		}

		public String getQuantity ()
		{
			return quantity;
		}

		public void setQuantity (String quantity)
		{
			this.quantity = quantity;
		}

		public String getSplit_amount ()
		{
			return split_amount;
		}

		public void setSplit_amount (String split_amount)
		{
			this.split_amount = split_amount;
		}

		public TableItemModifier[] getModifiers ()
		{
			return modifiers;
		}

		public void setModifiers (TableItemModifier[] modifiers)
		{
			this.modifiers = modifiers;
		}
		
		public float getPaid_amout ()
		{
			return paid_amount;
		}

		public void setPaid_amout (float paid_amout)
		{
			this.paid_amount = paid_amout;
		}


		/**
		 * String concatenation prints each array's type and hash code, not its elements, so
		 * guests, discounts and modifiers are not readable here; paid_amount is not included at
		 * all.
		 */
		@Override
		public String toString()
		{
			return "ClassPojo [item_comment = "+item_comment+", guests = "+guests+", item_sent = "+item_sent+", itemid = "+itemid+", host_name = "+host_name+", price_level = "+price_level+", host_id = "+host_id+", price = "+price+", itemname = "+itemname+", discounts = "+discounts+", quantity = "+quantity+", split_amount = "+split_amount+", modifiers = "+modifiers+"]";
		}
}
