/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.valreren.app.oauth;

public abstract class OAuthBase {
}
