/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalrator.sdk.juhe;

public class Juhe {

}
