/*
 * Reads /proc/mounts line by line and turns each mount point under /storage/ or /mnt/media_rw/
 * into a StorageVolume. The emulated flag comes from the path and the removable flag from the
 * device name. A read failure is printed and returns whatever was collected so far, possibly an
 * empty list.
 */
package com.gmail.heagoo.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage volumes that the system's mount table shows under /storage and
 * /mnt/media_rw.
 */
public final class StorageVolumes {

	public static List<StorageVolume> listVolumes() {
		List<StorageVolume> volumes = new ArrayList<StorageVolume>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// device mount-point type options ...
					String[] fields = line.split(" ");
					// Lines with fewer than three fields are skipped, so malformed lines never
					// reach the index reads below.
					if (fields.length < 3 || !(fields[1].startsWith("/storage/")
							|| fields[1].startsWith("/mnt/media_rw/"))) {
						continue;
					}
					StorageVolume volume = new StorageVolume();
					volume.path = fields[1];
					// For example, /storage/emulated/0 and /storage/self count as emulated.
					volume.emulated = fields[1].contains("/emulated") || fields[1].endsWith("/self");
					// Only devices whose names start with /dev/block/vold are marked removable.
					volume.removable = fields[0].startsWith("/dev/block/vold");
					volumes.add(volume);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return volumes;
	}
}
