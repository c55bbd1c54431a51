/*
 * Holds the full bill for one table: totals, tax, guests, items, promotions, fees, the ids that
 * tie it to a merchant, host, table and ticket, and time values from the server. Most values only
 * pass through accessors, and toString builds one readable line for logs. Money appears in two
 * forms: strings for the main totals and floats for the fees and the amount already paid.
 */
package com.prinovia.model;

public class TableBillDetail
{
	/**
	 * table_total, subtotal, tax and totaldue are strings, so any arithmetic needs parsing first.
	 */
	private String table_total;

    /**
     * The arrays are null when not set, not empty.
     */
    private TableGuest[] allguests;

    private String currenttime;

    private String employeename;

    private String subtotal;

    private String merchantid;

    private String host_id;

    private String tableid;

    private String tax;

    private String currentdate;

    private TableItem[] items;
    
    private Promotion[] promotions;

    private String totaldue;

    private String ticketid;

    private String merchantname;
    
    /**
     * splitfee and paid_total read 0.0 when unset.
     */
    private float splitfee;
    
    private float paid_total;
    
    /**
     * A boxed Long, so an unset timestamp is null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long timestamp;

	/**
	 * These two fields are public; conveniencefee also has accessors, while
	 * isactiveMerchantItemOrder has none and defaults to false.
	 */
	public float conveniencefee;
	public boolean isactiveMerchantItemOrder;

    public Promotion[] getPromotions() {
		return promotions;
	}

	public void setPromotions(Promotion[] promotions) {
		this.promotions = promotions;
	}

	public String getTable_total ()
    {
        return table_total;
    }

    public void setTable_total (String table_total)
    {
        this.table_total = table_total;
    }

    public TableGuest[] getAllguests ()
    {
        return allguests;
    }

    public void setAllguests (TableGuest[] allguests)
    {
        this.allguests = allguests;
    }

    public String getCurrenttime ()
    {
        return currenttime;
    }

    public void setCurrenttime (String currenttime)
    {
        this.currenttime = currenttime;
    }

    public String getEmployeename ()
    {
        return employeename;
    }

    public void setEmployeename (String employeename)
    {
        this.employeename = employeename;
    }

    public String getSubtotal ()
    {
        return subtotal;
    }

    public void setSubtotal (String subtotal)
    {
        this.subtotal = subtotal;
    }

    public String getMerchantid ()
    {
        return merchantid;
    }

    public void setMerchantid (String merchantid)
    {
        this.merchantid = merchantid;
    }

    public String getHost_id ()
    {
        return host_id;
    }

    public void setHost_id (String host_id)
    {
        this.host_id = host_id;
    }

    public String getTableid ()
    {
        return tableid;
    }

    public void setTableid (String tableid)
    {
        this.tableid = tableid;
    }

    public String getTax ()
    {
        return tax;
    }

    public void setTax (String tax)
    {
        this.tax = tax;
    }

    public String getCurrentdate ()
    {
        return currentdate;
    }

    public void setCurrentdate (String currentdate)
    {
        this.currentdate = currentdate;
    }

    public TableItem[] getItems ()
    {
        return items;
    }

    public void setItems (TableItem[] items)
    {
        this.items = items;
    }

    public String getTotaldue ()
    {
        return totaldue;
    }

    public void setTotaldue (String totaldue)
    {
        this.totaldue = totaldue;
    }

    public String getTicketid ()
    {
        return ticketid;
    }

    public void setTicketid (String ticketid)
    {
        this.ticketid = ticketid;
    }

    public String getMerchantname ()
    {
        return merchantname;
    }

    public void setMerchantname (String merchantname)
    {
        this.merchantname = merchantname;
    }

    public float getSplitfee() {
		return splitfee;
	}

	public void setSplitfee(float splitfee) {
		this.splitfee = splitfee;
	}

	public float getPaid_total() {
		return paid_total;
	}

	public void setPaid_total(float paid_total) {
		this.paid_total = paid_total;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}


	public float getConveniencefee() {
		return conveniencefee;
	}

	public void setConveniencefee(float conveniencefee) {
		this.conveniencefee = conveniencefee;
	}

	/**
	 * Lists only the fields named in it: promotions, the fees, paid_total, timestamp and the flag
	 * are left out, and arrays print as type and hash rather than their contents.
	 */
	@Override
    public String toString()
    {
        return "ClassPojo [table_total = "+table_total+", allguests = "+allguests+", currenttime = "+currenttime+", employeename = "+employeename+", subtotal = "+subtotal+", merchantid = "+merchantid+", host_id = "+host_id+", tableid = "+tableid+", tax = "+tax+", currentdate = "+currentdate+", items = "+items+", totaldue = "+totaldue+", ticketid = "+ticketid+", merchantname = "+merchantname+"]";
    }
}
