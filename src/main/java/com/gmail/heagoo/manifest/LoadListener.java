package com.gmail.heagoo.manifest;

/**
 * Names a resource id for the decoded text.
 */
public interface LoadListener {
	String toResourceString(int id);
}
