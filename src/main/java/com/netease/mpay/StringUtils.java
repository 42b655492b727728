/*
 * String helpers for account names, phone numbers and e-mail addresses; each method dereferences
 * its argument, so null input throws NullPointerException.
 */
package com.netease.mpay;

public class StringUtils {
	/**
	 * 将字符串按accountName的fillin mode截取
	 * @param accountName
	 * @param mode
	 */
	public static String truncateByMode(String accountName, int mode) {
		String truncated = "";
		// Mode 1 keeps the text before "@", and input without "@" makes substring throw; modes 2
		// and 3 keep at most 8 characters, so "abcdefghij" gives "abcdefgh"; any other mode
		// returns an empty string.
		if(mode==1){
			int index = accountName.indexOf("@");
			truncated = accountName.substring(0, index);
		}else if(mode==2 || mode==3){
			int len = accountName.length();
			if(len>8) {
				truncated = accountName.substring(0, 8);
			}else {
				truncated = accountName;
			}
		}
		
		return truncated;
	}

	public static boolean isValidPhone(String phoneNum) {
		// Accepts exactly 11 digits starting with 1.
		return phoneNum.matches("^1[0-9]{10}$");
	}

	public static boolean isValidEmail(String email) {
		return email.matches("^([-a-zA-Z0-9_.%+]+@([-A-Za-z0-9]+\\.)+[A-Za-z]{2,4})$");
	}

}
