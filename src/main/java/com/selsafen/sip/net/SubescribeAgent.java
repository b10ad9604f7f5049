/*
 * Declares an empty class with no fields or methods.
 */
package com.selsafen.sip.net;

public class SubescribeAgent {
}
