/*
 * Holds five string identifiers and a payment mode for one record. Each value can be reached
 * either as a public field or through a matching getter and setter, and both paths read or write
 * that same field.
 */
package com.prinovia.classes;

public class JoinedTable {
    /**
     * Fields stay null until they are set, and nothing here checks or converts the values.
     */
    public String tableid ;
    public String ticketid ;
    public String hostid ;
    public String creditinformationid ;
    public String paymentmode ;


    public String getTableid ()
    {
        return tableid;
    }

    public void setTableid (String tableid)
    {
        this.tableid = tableid;
    }

    public String getTicketid ()
    {
        return ticketid;
    }

    public void setTicketid (String ticketid)
    {
        this.ticketid = ticketid;
    }

    public String getHostid ()
    {
        return hostid;
    }

    public void setHostid (String hostid)
    {
        this.hostid = hostid;
    }

    public String getCreditinformationid ()
    {
        return creditinformationid;
    }

    public void setCreditinformationid (String creditinformationid)
    {
        this.creditinformationid = creditinformationid;
    }

    public String getPaymentmode ()
    {
        return paymentmode;
    }

    public void setPaymentmode (String paymentmode)
    {
        this.paymentmode = paymentmode;
    }

}
