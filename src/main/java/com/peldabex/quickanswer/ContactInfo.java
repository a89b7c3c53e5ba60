/*
 * Plain holder of one contact: id, phone, name and photo bitmap. The id is a boxed Long, so it can
 * be null.
 */
package com.peldabex.quickanswer;

import android.graphics.Bitmap;

public class ContactInfo {
	private Long id;
	private String phone;
	private String name;
	private Bitmap photo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
}
