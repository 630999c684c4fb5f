/*
 * Callback interface with one method that receives a phone number string.
 */
package com.melnodex.ui.cailing;

public interface PhoneInputListener
{
	public void onPhoneInput(String phoneNumber);
}
