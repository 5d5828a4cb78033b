// Stand-in for the native engine library "braza": RFBServerList, the server list. Categories (one of them
// the main one) with their stored servers, the nearby scanners, the cloud scanner, search and sort,
// connection history and thumbnails. Categories and servers persist in <serversStoragePath>/serverlist,
// thumbnails in <thumbnailPath>/thumbnails; nearby scanners and the Bonjour cache go back to Java through
// saveNearbyScannersCB and saveBonjourHostsCB, and come back as constructor arguments.
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableString;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.NFoundation.NURL;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerInet;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@Implements(RFBServerList.class)
public class ShadowRFBServerList extends ShadowNObject {
    /** The list the sign-in service reports to: the one made last. */
    static ShadowRFBServerList current;

    /** The callbacks MainActivity registers; cleanCallbacks drops them. */
    private static final List<String> UI_CALLBACKS = Arrays.asList("didStartScanningCB", "didStopScanningCB",
            "didAddScannerCB", "didRemoveScannerCB", "didUpdateScannerCB", "didUpdateStoredScannerListCB");

    private String file;
    private File thumbnails;
    private final List<RXNetScannerStored> categories = new ArrayList<>();
    private String mainCategory;
    private final List<RFBServerSettings> servers = new ArrayList<>();
    private final List<RXNetScanner> nearby = new ArrayList<>();
    RXNetScannerInet inet;
    private final List<String> history = new ArrayList<>();
    private NDictionary bonjour;
    private String search = "";
    private int sortMode;
    private boolean sortDescending;
    private boolean running;
    /** True while the nearby scanners made by default have not been handed to Java to save. */
    private boolean nearbyUnsaved;
    private final Map<String, Callback> callbacks = new HashMap<>();

    static ShadowRFBServerList of(RFBServerList list) {
        return (ShadowRFBServerList) shadow(list);
    }

    @Implementation
    protected void ctor0(NString serversStoragePath, NArray nearbyScanners, NDictionary bonjourCache, NString thumbnailPath,
                         NString sshIDsPath, NString configBaseDirectory, NArray recent, NString bundleBuild,
                         NString connectedBuild, NString remoteServersChecksum) {
        current = this;
        file = Values.jString(serversStoragePath) + "/serverlist";
        thumbnails = new File(Values.jString(thumbnailPath), "thumbnails");
        load();
        if (categories.isEmpty()) {
            RXNetScannerStored main = (RXNetScannerStored) RXNetScanner.scannerWithType(Values.string(RXNetScanner.kNetScannerTypeStored), (RFBServerList) real);
            ShadowRXNetScanner.of(main).values().put(RXNetScanner.kNetScannerStoredCategoryName, "Main");
            categories.add(main);
            mainCategory = ShadowRXNetScanner.of(main).uid();
            save();
        }
        Object[] saved = (Object[]) Values.toJava(nearbyScanners);
        if (saved == null) {
            nearby.add(RXNetScanner.scannerWithType(Values.string(ShadowRXNetScanner.BONJOUR), (RFBServerList) real));
            nearby.add(RXNetScanner.scannerWithType(Values.string(ShadowRXNetScanner.LOCAL), (RFBServerList) real));
            nearbyUnsaved = true;
        } else {
            for (Object properties : saved) {
                nearby.add(ShadowRXNetScanner.create(RXNetScanner.class, properties(properties), this));
            }
        }
        Map<String, Object> cloud = new LinkedHashMap<>();
        cloud.put(ShadowRXNetScanner.UID, "cloud");
        cloud.put(RXNetScanner.kNetScannerType, RXNetScanner.kNetScannerTypeInet);
        inet = ShadowRXNetScanner.create(RXNetScannerInet.class, cloud, this);
        bonjour = bonjourCache != null ? bonjourCache : Values.dictionary();
        Object[] uids = (Object[]) Values.toJava(recent);
        for (Object uid : uids == null ? new Object[0] : uids) {
            if (stored((String) uid) != null && !history.contains(uid)) {
                history.add((String) uid);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> properties(Object map) {
        return new LinkedHashMap<>((Map<String, Object>) map);
    }

    // persistence

    @SuppressWarnings("unchecked")
    private void load() {
        Map<String, Object> saved = (Map<String, Object>) Plist.readFile(file);
        if (saved == null) {
            return;
        }
        mainCategory = (String) saved.get("mainCategoryUID");
        for (Object properties : (List<Object>) saved.get("categories")) {
            categories.add(ShadowRXNetScanner.create(RXNetScannerStored.class, properties(properties), this));
        }
        for (Object properties : (List<Object>) saved.get("servers")) {
            servers.add(Models.server(properties(properties)));
        }
    }

    private void save() {
        List<Object> c = new ArrayList<>();
        for (RXNetScannerStored category : categories) {
            c.add(ShadowRXNetScanner.of(category).values());
        }
        List<Object> s = new ArrayList<>();
        for (RFBServerSettings server : servers) {
            s.add(valueOf(server));
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("mainCategoryUID", mainCategory);
        all.put("categories", c);
        all.put("servers", s);
        Plist.writeFile(all, file);
    }

    // callbacks

    void fire(String name, Object... args) {
        Callback callback = callbacks.get(name);
        if (callback != null) {
            callback.fire(args);
        }
    }

    @Implementation
    protected void didStartScanningCB(Object target, String method, boolean post) {
        callbacks.put("didStartScanningCB", new Callback(target, method, post));
    }

    @Implementation
    protected void didStopScanningCB(Object target, String method, boolean post) {
        callbacks.put("didStopScanningCB", new Callback(target, method, post));
    }

    @Implementation
    protected void didAddScannerCB(Object target, String method, boolean post) {
        callbacks.put("didAddScannerCB", new Callback(target, method, post));
    }

    @Implementation
    protected void didRemoveScannerCB(Object target, String method, boolean post) {
        callbacks.put("didRemoveScannerCB", new Callback(target, method, post));
    }

    @Implementation
    protected void didUpdateScannerCB(Object target, String method, boolean post) {
        callbacks.put("didUpdateScannerCB", new Callback(target, method, post));
    }

    @Implementation
    protected void didUpdateStoredScannerListCB(Object target, String method, boolean post) {
        callbacks.put("didUpdateStoredScannerListCB", new Callback(target, method, post));
    }

    @Implementation
    protected void didUpdateConnectHistoryCB(Object target, String method, boolean post) {
        callbacks.put("didUpdateConnectHistoryCB", new Callback(target, method, post));
    }

    @Implementation
    protected void saveBonjourHostsCB(Object target, String method, boolean post) {
        callbacks.put("saveBonjourHostsCB", new Callback(target, method, post));
    }

    @Implementation
    protected void saveNearbyScannersCB(Object target, String method, boolean post) {
        callbacks.put("saveNearbyScannersCB", new Callback(target, method, post));
    }

    @Implementation
    protected void cleanCallbacks() {
        callbacks.keySet().removeAll(UI_CALLBACKS);
    }

    private void categoryChanged(RXNetScanner category) {
        save();
        fire("didUpdateScannerCB", real, category);
    }

    private void categoriesChanged() {
        save();
        fire("didUpdateStoredScannerListCB", real);
    }

    private void nearbyChanged() {
        List<Object> properties = new ArrayList<>();
        for (RXNetScanner scanner : nearby) {
            properties.add(ShadowRXNetScanner.of(scanner).values());
        }
        nearbyUnsaved = false;
        fire("saveNearbyScannersCB", real, Values.toN(properties));
    }

    private void historyChanged() {
        fire("didUpdateConnectHistoryCB", real, Values.toN(history));
    }

    private void allScannersChanged() {
        for (RXNetScanner scanner : scanners()) {
            fire("didUpdateScannerCB", real, scanner);
        }
    }

    // servers

    RFBServerSettings stored(String uid) {
        for (RFBServerSettings server : servers) {
            if (Values.jString(server.serverUid()).equals(uid)) {
                return server;
            }
        }
        return null;
    }

    List<RFBServerSettings> inCategory(String categoryUid) {
        List<RFBServerSettings> in = new ArrayList<>();
        for (RFBServerSettings server : servers) {
            if (categoryUid.equals(Values.jString(server.categoryUID()))) {
                in.add(server);
            }
        }
        return in;
    }

    private RXNetScanner categoryOf(RFBServerSettings server) {
        return scanner(Values.jString(server.categoryUID()));
    }

    /** The servers that match the search string, in the sort order. */
    List<RFBServerSettings> filterAndSort(List<RFBServerSettings> all) {
        List<RFBServerSettings> out = new ArrayList<>();
        String s = search.toLowerCase(Locale.ROOT);
        for (RFBServerSettings server : all) {
            if (text(server.name()).toLowerCase(Locale.ROOT).contains(s) || text(server.address()).toLowerCase(Locale.ROOT).contains(s)) {
                out.add(server);
            }
        }
        Comparator<RFBServerSettings> byName = new Comparator<RFBServerSettings>() {
            @Override
            public int compare(RFBServerSettings a, RFBServerSettings b) {
                return text(a.name()).compareToIgnoreCase(text(b.name()));
            }
        };
        Comparator<RFBServerSettings> byAddress = new Comparator<RFBServerSettings>() {
            @Override
            public int compare(RFBServerSettings a, RFBServerSettings b) {
                return text(a.address()).compareToIgnoreCase(text(b.address()));
            }
        };
        Comparator<RFBServerSettings> onlineFirst = new Comparator<RFBServerSettings>() {
            @Override
            public int compare(RFBServerSettings a, RFBServerSettings b) {
                return Boolean.compare(online(b), online(a));
            }
        };
        Comparator<RFBServerSettings> order = sortMode == RFBServerList.kRXNetScannerSortModeAddressName ? then(byAddress, byName)
                : sortMode == RFBServerList.kRXNetScannerSortModeOnlineNameAddress ? then(onlineFirst, then(byName, byAddress))
                : then(byName, byAddress);
        Collections.sort(out, sortDescending ? Collections.reverseOrder(order) : order);
        return out;
    }

    private static Comparator<RFBServerSettings> then(final Comparator<RFBServerSettings> first, final Comparator<RFBServerSettings> second) {
        return new Comparator<RFBServerSettings>() {
            @Override
            public int compare(RFBServerSettings a, RFBServerSettings b) {
                int c = first.compare(a, b);
                return c != 0 ? c : second.compare(a, b);
            }
        };
    }

    private static String text(NString s) {
        return s == null ? "" : Values.jString(s);
    }

    private static boolean online(RFBServerSettings server) {
        RXServerInfo info = server.serverInfo();
        return info != null && info.isOnline();
    }

    @Implementation
    protected RFBServerSettings findServer(NString uid) {
        String u = Values.jString(uid);
        if (stored(u) != null) {
            return stored(u);
        }
        for (RXNetScanner scanner : scanners()) {
            for (RFBServerSettings found : ShadowRXNetScanner.of(scanner).found) {
                if (Values.jString(found.serverUid()).equals(u)) {
                    return found;
                }
            }
        }
        return null;
    }

    @Implementation
    protected RFBServerSettings storedServerWithName(NString name) {
        for (RFBServerSettings server : servers) {
            if (text(server.name()).equals(Values.jString(name))) {
                return server;
            }
        }
        return null;
    }

    @Implementation
    protected NArray allStoredServers() {
        List<RFBServerSettings> all = new ArrayList<>();
        for (RXNetScannerStored category : categories) {
            all.addAll(inCategory(ShadowRXNetScanner.of(category).uid()));
        }
        return Values.array(all);
    }

    /** Stores a copy of the settings in their category (the main one if it is not a category). */
    @Implementation
    protected void storeSettings(RFBServerSettings settings) {
        RFBServerSettings server = (RFBServerSettings) settings.copy();
        server.setIsStored(true);
        if (!(categoryOf(server) instanceof RXNetScannerStored)) {
            server.setCategoryUID(Values.string(mainCategory));
        }
        RFBServerSettings old = stored(text(server.serverUid()));
        if (old == null) {
            servers.add(server);
        } else {
            servers.set(servers.indexOf(old), server);
            if (categoryOf(old) != categoryOf(server)) {
                fire("didUpdateScannerCB", real, categoryOf(old));
            }
        }
        categoryChanged(categoryOf(server));
    }

    @Implementation
    protected void removeServer(NString uid) {
        RFBServerSettings server = stored(Values.jString(uid));
        if (server != null) {
            forget(server);
            categoryChanged(categoryOf(server));
        }
    }

    /** Drops a stored server with its thumbnail and its place in the history. */
    private void forget(RFBServerSettings server) {
        servers.remove(server);
        thumbnail(Values.jString(server.serverUid())).delete();
        if (history.remove(Values.jString(server.serverUid()))) {
            historyChanged();
        }
    }

    /** Moves the stored servers into the category and returns the categories they left. */
    private Set<RXNetScanner> move(NArray uids, NString categoryUid) {
        Set<RXNetScanner> left = new LinkedHashSet<>();
        for (NObject uid : Values.list(uids)) {
            RFBServerSettings server = stored(Values.jString(uid));
            if (server != null) {
                left.add(categoryOf(server));
                server.setCategoryUID(categoryUid);
            }
        }
        save();
        return left;
    }

    @Implementation
    protected void moveStoredServersNoCallback(NArray uids, NString categoryUid) {
        move(uids, categoryUid);
    }

    @Implementation
    protected void moveStoredServersWithCallback(NArray uids, NString categoryUid) {
        Set<RXNetScanner> changed = move(uids, categoryUid);
        changed.add(scanner(Values.jString(categoryUid)));
        for (RXNetScanner category : changed) {
            fire("didUpdateScannerCB", real, category);
        }
    }

    /** A name unique among the stored servers other than the one with uid: base, else "base 2", "base 3"... */
    @Implementation
    protected NString generateNewServerName(NString base, NString uid) {
        String name = Values.jString(base);
        for (int n = 2; taken(name, uid == null ? null : Values.jString(uid)); n++) {
            name = Values.jString(base) + " " + n;
        }
        return Values.string(name);
    }

    private boolean taken(String name, String exceptUid) {
        for (RFBServerSettings server : servers) {
            if (text(server.name()).equals(name) && !text(server.serverUid()).equals(exceptUid)) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected void resetAllStoredCredentials() {
        for (RFBServerSettings server : servers) {
            clearCredentials(server);
        }
        save();
    }

    @Implementation
    protected void clearAuthInfo(NString uid) {
        RFBServerSettings server = stored(Values.jString(uid));
        if (server != null) {
            clearCredentials(server);
            save();
        }
    }

    @SuppressWarnings("unchecked")
    private static void clearCredentials(RFBServerSettings server) {
        ((Map<String, Object>) valueOf(server)).keySet().removeAll(Arrays.asList(Models.CREDENTIAL_KEYS));
    }

    // .rxserver files and URLs (ServerFiles); callers pass null categories: all stored servers

    @Implementation
    protected int exportRemotixServers(NString path, NArray categoryName) {
        return ServerFiles.export((RFBServerList) real, Values.jString(path));
    }

    @Implementation
    protected NDictionary exportRemotixServersToDict(NArray categories) {
        return ServerFiles.exportToDict((RFBServerList) real);
    }

    @Implementation
    protected int importRemotixServer(NData server) {
        return ServerFiles.importServer((RFBServerList) real, server == null ? null : (byte[]) valueOf(server));
    }

    @Implementation
    protected int importRemotixServers(NString storeURLString) {
        return ServerFiles.importDir((RFBServerList) real, Values.jString(storeURLString));
    }

    @Implementation
    protected RFBServerSettings generateSettingsWithURLDroid(NURL url, NMutableString error) {
        return ServerFiles.fromURL(url, error);
    }

    // history

    @Implementation
    protected void addToConnectionHistory(NString uid) {
        String u = Values.jString(uid);
        if (stored(u) != null) {
            history.remove(u);
            history.add(0, u);
            historyChanged();
        }
    }

    // thumbnails

    private File thumbnail(String uid) {
        return new File(thumbnails, uid + ".png");
    }

    @Implementation
    protected NString saveThumbnail(NData data, RFBServerSettings settings) {
        File file = thumbnail(Values.jString(settings.serverUid()));
        try {
            thumbnails.mkdirs();
            Files.write(file.toPath(), (byte[]) valueOf(data));
            return Values.string(file.getAbsolutePath());
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected NString thumbnailPath(NString uid) {
        File file = thumbnail(Values.jString(uid));
        return file.exists() ? Values.string(file.getAbsolutePath()) : null;
    }

    @Implementation
    protected void removeThumbnails(RFBServerSettings settings) {
        thumbnail(Values.jString(settings.serverUid())).delete();
    }

    // scanners

    private List<RXNetScanner> scanners() {
        List<RXNetScanner> all = new ArrayList<RXNetScanner>(categories);
        all.addAll(nearby);
        all.add(inet);
        return all;
    }

    RXNetScanner scanner(String uid) {
        for (RXNetScanner scanner : scanners()) {
            if (ShadowRXNetScanner.of(scanner).uid().equals(uid)) {
                return scanner;
            }
        }
        return null;
    }

    @Implementation
    protected NArray storedScanners() {
        return Values.array(categories);
    }

    @Implementation
    protected NArray nearbyScanners() {
        return Values.array(nearby);
    }

    @Implementation
    protected RXNetScanner inetScanner() {
        return inet;
    }

    @Implementation
    protected NString mainCategoryUID() {
        return Values.string(mainCategory);
    }

    @Implementation
    protected RXNetScanner scannerByUID(NString uid) {
        return scanner(Values.jString(uid));
    }

    @Implementation
    protected NArray availableScannerTypes(RXNetScanner source) {
        return (NArray) Values.toN(ShadowRXNetScanner.TYPES);
    }

    @Implementation
    protected void addScanner(RXNetScanner scanner) {
        ShadowRXNetScanner.of(scanner).list = this;
        if (scanner instanceof RXNetScannerStored) {
            categories.add((RXNetScannerStored) scanner);
            save();
        } else {
            nearby.add(scanner);
            nearbyChanged();
        }
        fire("didAddScannerCB", real, scanner);
        if (scanner instanceof RXNetScannerStored) {
            fire("didUpdateStoredScannerListCB", real);
        } else if (running) {
            scanner.start();
        }
    }

    /** Gives the list's scanner with the same uid the settings of this edited copy. */
    @Implementation
    protected void updateScanner(RXNetScanner scanner) {
        RXNetScanner live = scanner(ShadowRXNetScanner.of(scanner).uid());
        if (live == null) {
            return;
        }
        ShadowRXNetScanner.of(live).values().clear();
        ShadowRXNetScanner.of(live).values().putAll(ShadowRXNetScanner.of(scanner).values());
        if (live instanceof RXNetScannerStored) {
            categoriesChanged();
        } else {
            nearbyChanged();
        }
        fire("didUpdateScannerCB", real, live);
        if (running && !(live instanceof RXNetScannerStored)) {
            live.rescan();
        }
    }

    /** Removes a scanner; a category goes with its servers, and the main one passes to the first left. */
    @Implementation
    protected void removeScanner(RXNetScanner scanner) {
        RXNetScanner live = scanner(ShadowRXNetScanner.of(scanner).uid());
        if (live instanceof RXNetScannerStored) {
            String uid = ShadowRXNetScanner.of(live).uid();
            for (RFBServerSettings server : inCategory(uid)) {
                forget(server);
            }
            categories.remove(live);
            if (uid.equals(mainCategory)) {
                mainCategory = ShadowRXNetScanner.of(categories.get(0)).uid();
            }
            save();
        } else if (nearby.contains(live)) {
            live.stop();
            nearby.remove(live);
            nearbyChanged();
        } else {
            return;
        }
        fire("didRemoveScannerCB", real, live);
        if (live instanceof RXNetScannerStored) {
            fire("didUpdateStoredScannerListCB", real);
        }
    }

    /** group: 0 the categories, 1 the nearby scanners. */
    @Implementation
    protected void moveScannerFromIndexToIndex(int group, int src, int dst) {
        if (group == RFBServerList.kRXNetScannerGroupStored) {
            categories.add(dst, categories.remove(src));
            categoriesChanged();
        } else {
            nearby.add(dst, nearby.remove(src));
            nearbyChanged();
            fire("didUpdateScannerCB", real, nearby.get(dst));
        }
    }

    @Implementation
    protected void setSortMode(int mode, boolean isDesc) {
        if (mode != sortMode || isDesc != sortDescending) {
            sortMode = mode;
            sortDescending = isDesc;
            allScannersChanged();
        }
    }

    @Implementation
    protected void setSearchString(NString s) {
        String text = s == null ? "" : Values.jString(s);
        if (!text.equals(search)) {
            search = text;
            allScannersChanged();
        }
    }

    @Implementation
    protected void startScanners() {
        if (nearbyUnsaved) {
            nearbyChanged();
        }
        resumeScanners();
    }

    @Implementation
    protected void resumeScanners() {
        running = true;
        for (RXNetScanner scanner : nearby) {
            scanner.resume();
        }
    }

    @Implementation
    protected void pauseScanners() {
        running = false;
        for (RXNetScanner scanner : nearby) {
            scanner.pause();
        }
    }

    @Implementation
    protected NDictionary bonjourHosts() {
        return bonjour;
    }

    /** Puts a host name that Bonjour found, with its address, into the Bonjour hosts cache and hands that to Java to save. */
    void bonjourHost(String host, String address) {
        Values.put(bonjour, host, address);
        fire("saveBonjourHostsCB", real, bonjour);
    }
}
