package com.gmail.heagoo.permlistutil;

/**
 * One uses-permission element: its name, what the platform says of it, and its byte range.
 */
final class PermItem {
	String name;
	String label;
	String description;
	int sectionStart;
	int sectionEnd;

	PermItem(String name, int sectionStart, int sectionEnd) {
		this.name = name;
		this.sectionStart = sectionStart;
		this.sectionEnd = sectionEnd;
	}
}
