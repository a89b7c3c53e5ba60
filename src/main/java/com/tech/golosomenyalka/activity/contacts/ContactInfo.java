/*
 * Plain holder for one contact phone entry, with helpers giving a lower-cased name for matching
 * and a digits-only number.
 */
package com.tech.golosomenyalka.activity.contacts;

/**
 * One phone row of a contact.
 */
public class ContactInfo {
	/**
	 * Boxed, so an id that was never set stays null.
	 */
	private Long id;
	private String name;
	private String phone;
	private String type;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLowerCaseName() {
		// Throws NullPointerException when the name was never set, and follows the default
		// locale's case rules.
		return name.toLowerCase();
	}

	/**
	 * The number with every non-digit dropped: "+7 (912) 345-67-89" gives "79123456789".
	 */
	public String getClearPhone() {
		return phone.replaceAll("[^\\d]", "");
	}
}
