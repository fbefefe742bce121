/*
 * Declares a preferences class that has no fields or methods.
 */
package com.belnezo.spoz.preferences;

public class LoginPreferences {

}
