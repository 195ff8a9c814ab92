/*
 * Declares an empty class with no fields or methods.
 */
package com.brarelix.refguide4eo;

public class SoftKeyboardHandledLinearLayout {

}
