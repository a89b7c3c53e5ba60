/*
 * Callback telling a listener which contact the user picked.
 */
package com.tech.golosomenyalka.activity.contacts;

public interface IContactFragmentListener {
	void contactSelected(ContactInfo contactInfo);
}
