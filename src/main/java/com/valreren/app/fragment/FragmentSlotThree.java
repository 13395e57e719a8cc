/*
 * Declares an empty abstract class that has no members and cannot be instantiated.
 */
package com.valreren.app.fragment;

public abstract class FragmentSlotThree {

}
