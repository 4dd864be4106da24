package RenvaNo;

// File name parts: "dir/name.ext" has base name "name" and extension "ext".
public class FileNames {
	public static String getBaseName(String path) {
		String file = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = file.lastIndexOf('.');
		return dot < 0 ? file : file.substring(0, dot);
	}

	public static String getExtension(String path) {
		String file = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = file.lastIndexOf('.');
		return dot < 0 ? "" : file.substring(dot + 1);
	}
}
