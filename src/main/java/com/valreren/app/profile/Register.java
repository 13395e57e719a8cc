/*
 * Holds the values of a profile or registration form as plain fields with getters and setters. It
 * can start empty or be prefilled from an Attendee. The password pair and the photo are never
 * taken from the Attendee, so they are only set through their setters.
 */
package com.valreren.app.profile;

import com.valreren.app.model.Attendee;

import java.io.File;

public class Register {

	String name;
	String title;
	String company;
	String telephone;
	String email;
	/**
	 * Both password entries are stored separately, and nothing in this class compares them; any
	 * match check has to happen wherever getPassword and getRepeatPassword are read.
	 */
	String password;
	String repeatPassword;
	String bio;
	String web;
	String socialNetFacebook;
	String socialNetLinkedin;
	String socialNetInstagram;
	String socialNetTwitter;
	String socialNetOther;
	String socialNetYoutube;
	/**
	 * The photo is kept as a File reference only; neither constructor sets it.
	 */
	File photo;
	
	/**
	 * Copies the Attendee's profile fields into the form, so attendee must not be null or the
	 * first read throws a NullPointerException. Fields that Attendee does not supply (password,
	 * repeatPassword, photo) stay null.
	 */
	public Register(Attendee attendee) {
		this.email = attendee.email;
		this.name = attendee.name;
		this.title = attendee.title;
		this.bio = attendee.bio;
		this.telephone = attendee.telephone;
		// The Attendee's url becomes the form's web field; the names differ, but the value is the
		// same.
		this.web = attendee.url;
		this.company = attendee.company;
		this.socialNetTwitter = attendee.getSocialNetTwitter();
		// The Attendee getter is spelled getSocialNetLInkedin, unlike this class's
		// getSocialNetLinkedin.
		this.socialNetLinkedin = attendee.getSocialNetLInkedin();
		this.socialNetFacebook = attendee.getSocialNetFacebook();
		this.socialNetInstagram = attendee.getSocialNetInstagram();
		this.socialNetYoutube = attendee.getSocialNetYoutube();
		this.socialNetOther = attendee.getSocialNetOther();
	}
	
	/**
	 * Leaves every field null, for a form that is filled only through the setters.
	 */
	public Register() {
		
	}
	
	public String getBio() {
		return this.bio;
	}
	
	public String getCompany() {
		return this.company;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public File getPhoto() {
		return this.photo;
	}
	
	public String getRepeatPassword() {
		return this.repeatPassword;
	}
	
	public String getSocialNetFacebook() {
		return this.socialNetFacebook;
	}
	
	public String getSocialNetInstagram() {
		return this.socialNetInstagram;
	}

	public String getSocialNetLinkedin() {
		return this.socialNetLinkedin;
	}

	public String getSocialNetOther() {
		return this.socialNetOther;
	}

	public String getSocialNetTwitter() {
		return this.socialNetTwitter;
	}

	public String getSocialNetYoutube() {
		return this.socialNetYoutube;
	}
	public String getTelephone() {
		return this.telephone;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getWeb() {
		return this.web;
	}
	
	public void setBio(String bio) {
		this.bio = bio;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPhoto(File photo) {
		this.photo = photo;
	}
	
	public void setRepeatPassword(String repeatPassword) {
		this.repeatPassword = repeatPassword;
	}
	
	public void setSocialNetFacebook(String socialNetFacebook) {
		this.socialNetFacebook = socialNetFacebook;
	}
	
	public void setSocialNetInstagram(String socialNetInstagram) {
		this.socialNetInstagram = socialNetInstagram;
	}
	
	public void setSocialNetLinkedin(String socialNetLinkedin) {
		this.socialNetLinkedin = socialNetLinkedin;
	}
	
	public void setSocialNetOther(String socialNetOther) {
		this.socialNetOther = socialNetOther;
	}
	
	public void setSocialNetTwitter(String socialNetTwitter) {
		this.socialNetTwitter = socialNetTwitter;
	}
	
	public void setSocialNetYoutube(String socialNetYoutube) {
		this.socialNetYoutube = socialNetYoutube;
	}
	
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setWeb(String web) {
		this.web = web;
	}

}
