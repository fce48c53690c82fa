/*
 * A yes-or-no test applied to a TagParser.
 */
package com.gmail.heagoo.permlistutil;

interface EntryMatcher {
	boolean matches(TagParser tagParser);
}
