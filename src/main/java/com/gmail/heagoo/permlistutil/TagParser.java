/*
 * Holds one line of tag text, strips repeated leading prefixes while counting the nesting depth,
 * and extracts the tag name on demand, caching it after the first lookup.
 */
package com.gmail.heagoo.permlistutil;

final class TagParser {

	String text;
	
	int kind; 
	
	// Nest in different levels
	int prefixCount;
	
	// Open tag index
	int openIndex=-1;
	
	// Closed tag index
	int closeIndex=-1;
	
	boolean selfClosing = false;
	
	boolean hasTag = false; 
	
	private String cachedName;
	
	public TagParser(int kind, String text, String prefix) {
		this.kind = kind;
		this.text = text;
		// Each leading copy of prefix is removed and counted, so "\t\t<item" with prefix "\t"
		// leaves "<item" and prefixCount 2.
		while (this.text.startsWith(prefix)) {
			++ this.prefixCount;
			this.text = this.text.substring(prefix.length());
		}
		openIndex = closeIndex = -1;
	};
	
	public final String getTagName() {
		if (cachedName != null) {
			return cachedName;
		}
		
		String str = text;
		
		int start = -1;
		if (kind == openIndex) {
			start = str.indexOf("<");
			if (start != -1) {
				start += 1;
			}
		} else {
			start = str.indexOf("</");
			if (start != -1) {
				start += 2;
			}
		}
		// Without a marker, the name is read from offset 1, skipping a single leading character.
		if (start == -1) {
			start = 1;
		}
		
		// The first space ends the name; only when there is none does it look for a tag closer.
		int end = str.indexOf(" ");
		if (end == -1) {
			if (openIndex == closeIndex) {
				end = str.indexOf("/>");
			} else {
				end = str.indexOf(">");
			}
		}
		String res = null;
		if (end == -1) {
			res = str.substring(start);
		} else {
			res = str.substring(start, end);
		}
		res = res.trim();
		cachedName = res;
		return res;
	}
}
