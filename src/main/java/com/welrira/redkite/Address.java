/*
 * Immutable value holding one address, read through its getters; AddressDetails.getAddress gives
 * null for each empty part.
 */
package com.welrira.redkite;

/**
 * An address as held in tblAddress: three lines, town, county, postcode and country.
 */
public class Address
	{
	private String line1;
	private String line2;
	private String line3;
	private String town;
	private String county;
	private String postcode;
	private String country;

	/**
	 * Package-private, so addresses are only made inside this package; nothing is checked or
	 * trimmed here.
	 */
	Address(String line1, String line2, String line3, String town, String county, String postcode, String country)
		{
		this.line1 = line1;
		this.line2 = line2;
		this.line3 = line3;
		this.town = town;
		this.county = county;
		this.postcode = postcode;
		this.country = country;
		}

	public String getLine1()
		{
		return line1;
		}

	public String getLine2()
		{
		return line2;
		}

	public String getLine3()
		{
		return line3;
		}

	public String getTown()
		{
		return town;
		}

	public String getCounty()
		{
		return county;
		}

	public String getPostcode()
		{
		return postcode;
		}

	public String getCountry()
		{
		return country;
		}
	}
