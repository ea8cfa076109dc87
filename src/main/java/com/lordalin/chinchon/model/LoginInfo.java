/*
 * Mutable holder for a player's login details, filled either all at once or from defaults.
 */
package com.lordalin.chinchon.model;

import com.lordalin.chinchon.enums.Gender;

public class LoginInfo {
	public String name;
	public Gender gender;
	public String facebookId;
	public String emailId;
	
	public boolean login;
	
	public LoginInfo(String facebookId, String name, Gender gender, String emailId) {
		this.facebookId = facebookId;
		this.name = name;
		this.gender = gender;
		this.emailId = emailId;
	}
	
	/**
	 * Leaves name and emailId null, so toString then prints "Name: null".
	 */
	public LoginInfo() {
		this.facebookId = "";
		this.gender = Gender.MALE;
		this.login = false;
	}

	@Override
	public String toString() {
		return "Name: " + this.name;
	}
}
