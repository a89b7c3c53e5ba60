/*
 * Callback that receives the whole typed number after each change, not single keys.
 */
package com.tech.golosomenyalka.activity.keyboard;

public interface IKeyboardFragmentListener {
	void phoneChanged(String phone);
}
