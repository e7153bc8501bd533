package com.dalrator.sdk.tools.ayshare.interfaces;

/**
 * Listener a screen hands to a DalratorShare (setAfterShareInterface) to hear about a finished
 * share. No share item calls back on it yet, so it declares no methods.
 */
public interface AfterShareInterface {
}
