package RenvaNo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;

// File moves and keyed-table helpers.
class FileUtils {
	// true when source now lives at target
	public static boolean moveFile(File source, File target) {
		try {
			Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	public static void put(Hashtable table, Object key, Object value) {
		table.put(key, value);
	}

	public static Object get(Hashtable table, Object key) {
		return table.get(key);
	}

	public static void putValue(Hashtable table, Object key, Object value) {
		put(table, key, value);
	}

	public static Object getValue(Hashtable table, Object key) {
		return get(table, key);
	}
}
