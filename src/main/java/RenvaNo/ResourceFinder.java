package RenvaNo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

// Scripts shipped as classpath resources in one folder (a directory or a jar): their names and text.
public class ResourceFinder {
    private final String folder;

    public ResourceFinder(String folder) {
        this.folder = StringUtils.trimChars(folder, "/");
    }

    // the text of the resource (name case-insensitive), or null when there is none; an error then if required
    public String getResource(String name, boolean required) throws ServiceException {
        try {
            for (String n : getResourceNames()) {
                if (!n.equalsIgnoreCase(name))
                    continue;
                try (InputStream in = ResourceFinder.class.getClassLoader().getResourceAsStream(folder + "/" + n)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new ServiceException("resource", "Cannot read the resource " + name + ": " + e.getMessage(), e);
        }
        if (required)
            throw new ServiceException("resource", "The resource " + name + " does not exist.");
        return null;
    }

    public String[] getResourceNames() throws IOException {
        List<String> names = new ArrayList<String>();
        URL url = ResourceFinder.class.getClassLoader().getResource(folder);
        if (url == null)
            return new String[0];
        if (url.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                    String entry = en.nextElement().getName();
                    if (entry.startsWith(folder + "/") && entry.length() > folder.length() + 1 && entry.indexOf('/', folder.length() + 1) < 0)
                        names.add(entry.substring(folder.length() + 1));
                }
            }
        } else {
            try {
                for (File f : new File(url.toURI()).listFiles())
                    if (f.isFile())
                        names.add(f.getName());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
