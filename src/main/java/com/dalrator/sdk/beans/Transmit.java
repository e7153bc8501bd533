/*
 * Serializable wrapper that carries a single JSON string in a public field.
 */
package com.dalrator.sdk.beans;

import java.io.Serializable;

public class Transmit implements Serializable {

	public String jsonString;

}
