/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.valreren.app.activity.otherservices;

public abstract class OtherServiceBase {
}
