// Stand-in for the native engine library "braza": .rxserver files (export and import of stored servers) and the
// unsaved server a connection URL describes. A .rxserver file is an XML property list of the server's settings
// without the credential keys; imported servers are stored through the list's storeSettings.
package braza;

import android.net.Uri;

import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableString;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NURL;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

final class ServerFiles {
    private ServerFiles() {}

    static final String EXTENSION = ".rxserver";

    /** The file of every stored server: its name ('/' made '_') → the bytes of the file. */
    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> files(RFBServerList list) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (NObject server : Values.list(list.allStoredServers())) {
            Map<String, Object> values = new LinkedHashMap<>((Map<String, Object>) ShadowNObject.valueOf(server));
            values.keySet().removeAll(Arrays.asList(Models.CREDENTIAL_KEYS));
            files.put(Values.jString(((RFBServerSettings) server).name()).replace('/', '_'), Plist.write(values));
        }
        return files;
    }

    /** Writes <name>.rxserver per stored server into dir (made if missing); the count written. */
    static int export(RFBServerList list, String dir) {
        new File(dir).mkdirs();
        int written = 0;
        for (Map.Entry<String, byte[]> file : files(list).entrySet()) {
            try {
                Files.write(new File(dir, file.getKey() + EXTENSION).toPath(), file.getValue());
                written++;
            } catch (IOException e) {
                // not counted
            }
        }
        return written;
    }

    /** {name without the extension → NData of the file} */
    static NDictionary exportToDict(RFBServerList list) {
        NDictionary dict = Values.dictionary();
        for (Map.Entry<String, byte[]> file : files(list).entrySet()) {
            Values.put(dict, file.getKey(), file.getValue());
        }
        return dict;
    }

    /** Stores the server of one file (replacing a stored one with its uid): 0, or -1 when it is not one. */
    @SuppressWarnings("unchecked")
    static int importServer(RFBServerList list, byte[] file) {
        Object values = file == null ? null : Plist.read(file);
        if (!(values instanceof Map)) {
            return -1;
        }
        list.storeSettings(Models.server((Map<String, Object>) values));
        return 0;
    }

    /** Imports every *.rxserver file of dir; the count imported. */
    static int importDir(RFBServerList list, String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int imported = 0;
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(EXTENSION)) {
                try {
                    if (importServer(list, Files.readAllBytes(file.toPath())) == 0) {
                        imported++;
                    }
                } catch (IOException e) {
                    // not counted
                }
            }
        }
        return imported;
    }

    /**
     * An unsaved server for scheme://host[:port][?key=value...]: rdp is RDP, vnc and remotix are VNC; the port
     * defaults to the type's; the parameters fill the settings. Null with the reason in error when there is no host.
     */
    static RFBServerSettings fromURL(NURL url, NMutableString error) {
        String text = (String) ShadowNObject.valueOf(url);
        Uri uri = Uri.parse(text);
        String host = uri.getHost();
        if (host == null || host.isEmpty()) {
            error.setString(Values.string("No server address in the URL " + text));
            return null;
        }
        String type = "rdp".equalsIgnoreCase(uri.getScheme()) ? Models.RDP : Models.VNC;
        Map<String, Object> v = new LinkedHashMap<>();
        v.put(Models.CONNECTION_TYPE, type);
        v.put(Models.NAME, host);
        v.put(Models.ADDRESS, host);
        v.put(Models.PORT, uri.getPort() > 0 ? uri.getPort() : Models.defaultPort(type));
        v.put(Models.IS_STORED, false);
        RFBServerSettings settings = Models.server(v);
        settings.fillParamsFromURLProperties(url.parameters());
        return settings;
    }
}
