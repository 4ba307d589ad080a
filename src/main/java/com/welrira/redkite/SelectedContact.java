/*
 * Carries the three keys and the three text values of one chosen contact. The constructor sets
 * every field once, and no method changes them afterwards, so an instance can be passed between
 * screens and read through its getters.
 */
package com.welrira.redkite;

/**
 * A contact picked by the selection of a list screen (customers, orders, vehicles) for an email,
 * a letter or an address label: its keys, its name block, its address and its email address.
 */
class SelectedContact
	{
	private long orderID;
	private long customerID;
	private long contactID;
	private String contactName;
	private String contactAddress;
	private String contactEmailAddress;

	/**
	 * The arguments are stored as given, and null text is kept as null.
	 */
	SelectedContact(long orderID, long customerID, long contactID, String contactName, String contactAddress, String contactEmailAddress)
		{
		this.orderID = orderID;
		this.customerID = customerID;
		this.contactID = contactID;
		this.contactName = contactName;
		this.contactAddress = contactAddress;
		this.contactEmailAddress = contactEmailAddress;
		}

	public long getOrderID()
		{
		return orderID;
		}

	public long getCustomerID()
		{
		return customerID;
		}

	public long getContactID()
		{
		return contactID;
		}

	public String getContactName()
		{
		return contactName;
		}

	public String getContactAddress()
		{
		return contactAddress;
		}

	public String getContactEmailAddress()
		{
		return contactEmailAddress;
		}
	}
