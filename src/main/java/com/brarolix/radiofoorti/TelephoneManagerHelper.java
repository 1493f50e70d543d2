/*
 * Declares a public class that has no fields or methods.
 */
package com.brarolix.radiofoorti;

public class TelephoneManagerHelper {
}
