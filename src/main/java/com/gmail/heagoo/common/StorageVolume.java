package com.gmail.heagoo.common;

/**
 * One mounted storage volume.
 */
public final class StorageVolume {
	public String path;
	public boolean removable;
	public boolean emulated;
}
