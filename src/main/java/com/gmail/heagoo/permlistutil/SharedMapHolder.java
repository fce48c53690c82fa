package com.gmail.heagoo.permlistutil;

import java.util.Map;

/**
 * Hold a shared map
 */
final class SharedMapHolder {
	/**
	 * A single static map that any class in the package can reach.
	 */
	static Map cache;
}
