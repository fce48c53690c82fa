package com.gmail.heagoo.permlistutil;

import java.util.ArrayList;
import java.util.List;

/**
 * A platform permission group and the permissions of the APK in it.
 */
final class PermGroup {
	String name;
	String label;
	int priority;
	List items = new ArrayList();
}
