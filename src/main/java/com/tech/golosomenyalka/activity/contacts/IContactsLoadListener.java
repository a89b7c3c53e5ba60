/*
 * Callback that receives the list of loaded contacts.
 */
package com.tech.golosomenyalka.activity.contacts;

import java.util.ArrayList;

public interface IContactsLoadListener {
	void contactsLoaded(ArrayList<ContactInfo> contactsInfo);
}
