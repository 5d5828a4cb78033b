// Stand-in for the native engine library "braza": RXNetScanner, a nearby scanner (Bonjour, local network,
// IP range, subnet, netmask) and the base of the category and cloud scanners. The value is the scanner's
// properties by key (its settings model). A scan pass of a Bonjour scanner browses with jmdns (Bonjour); one of
// the others probes the configured addresses or the local network (NetScan).
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Implements(RXNetScanner.class)
public class ShadowRXNetScanner extends ShadowRXSettingsModel {
    /** The engine's own key for the uid of a nearby or cloud scanner. */
    static final String UID = "kNetScannerUID";

    static final String RANGE = RXNetScanner.kNetScannerTypeNetworkRange;
    static final String ADDRESS = RXNetScanner.kNetScannerTypeNetworkAddress;
    static final String NETMASK = RXNetScanner.kNetScannerTypeNetworkNetmask;
    static final String LOCAL = RXNetScanner.kNetScannerTypeLocalNetwork;
    static final String BONJOUR = RXNetScanner.kNetScannerTypeBonjour;

    /** The types a user can add, first the default one, with their names. */
    static final List<String> TYPES = Arrays.asList(RANGE, ADDRESS, NETMASK, LOCAL, BONJOUR);
    static final List<String> TYPE_NAMES = Arrays.asList("IP Range", "Subnet", "Netmask", "Local Network", "Bonjour");

    static final String[] PROTOCOLS = {"RFB", "SSH", "ARD", "RDP", "AMT"};
    static final int[] PORTS = {5900, 22, 3283, 3389, 16994};
    static final boolean[] SCAN = {true, true, false, true, false};

    ShadowRFBServerList list;
    boolean scanning;
    /** Counts scan passes, so that a pass that was stopped does not end a later one (read by the probe threads). */
    volatile int pass;
    /** The servers the last pass found (machines, for the cloud scanner). */
    final List<RFBServerSettings> found = new ArrayList<>();

    static <T extends RXNetScanner> T create(Class<T> cls, Map<String, Object> properties, ShadowRFBServerList list) {
        T scanner = wrap(cls, properties);
        of(scanner).list = list;
        return scanner;
    }

    static ShadowRXNetScanner of(RXNetScanner scanner) {
        return (ShadowRXNetScanner) shadow(scanner);
    }

    static String newUid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    String uid() {
        return (String) values().get(UID);
    }

    String type() {
        return (String) values().get(RXNetScanner.kNetScannerType);
    }

    String string(String key) {
        Object v = values().get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** All servers of this scanner before search and sort. */
    List<RFBServerSettings> servers() {
        return found;
    }

    @Implementation
    protected static RXNetScanner scannerWithType(NString type, RFBServerList parent) {
        String t = Values.jString(type);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put(RXNetScanner.kNetScannerType, t);
        if (RXNetScanner.kNetScannerTypeStored.equals(t)) {
            p.put(RXNetScanner.kNetScannerStoredCategoryUID, newUid());
            p.put(RXNetScanner.kNetScannerStoredCategoryName, "");
            return create(RXNetScannerStored.class, p, ShadowRFBServerList.of(parent));
        }
        p.put(UID, newUid());
        p.put(RXNetScanner.kNetScannerName, "");
        if (ADDRESS.equals(t)) {
            p.put(RXNetScanner.kNetScannerSubnetMaskBits, 24);
        }
        for (int i = 0; i < PROTOCOLS.length; i++) {
            p.put("kNetScannerSubnetScan" + PROTOCOLS[i], SCAN[i]);
            p.put("kNetScannerSubnet" + PROTOCOLS[i] + "Port", PORTS[i]);
        }
        return create(RXNetScanner.class, p, ShadowRFBServerList.of(parent));
    }

    @Implementation
    protected NString scannerUid() {
        return Values.string(uid());
    }

    @Implementation
    protected NString scannerType() {
        return Values.string(type());
    }

    @Implementation
    protected int group() {
        return RFBServerList.kRXNetScannerGroupNearby;
    }

    @Implementation
    protected NString localizedName() {
        String name = string(RXNetScanner.kNetScannerName);
        int t = TYPES.indexOf(type());
        return Values.string(!name.isEmpty() || t < 0 ? name : TYPE_NAMES.get(t));
    }

    @Implementation
    protected NString additionalInfo() {
        String t = type();
        String ip = string(RXNetScanner.kNetScannerSubnetIP);
        if (RANGE.equals(t)) {
            return Values.string(string(RXNetScanner.kNetScannerSubnetIPStart) + " - " + string(RXNetScanner.kNetScannerSubnetIPEnd));
        } else if (ADDRESS.equals(t)) {
            return Values.string(ip + "/" + string(RXNetScanner.kNetScannerSubnetMaskBits));
        } else if (NETMASK.equals(t)) {
            return Values.string(ip + "/" + string(RXNetScanner.kNetScannerSubnetIPMask));
        }
        return Values.string("");
    }

    @Implementation
    protected boolean isRescanEnabled() {
        return true;
    }

    @Implementation
    protected boolean hasServers() {
        return !servers().isEmpty();
    }

    @Implementation
    protected NArray serversFiltered() {
        return Values.array(list.filterAndSort(servers()));
    }

    @Implementation
    protected RXNetScannerForm noContentForm() {
        return ShadowRXNetScannerForm.form(RXNetScanner.kNetScannerFormMessage, scanning ? "Scanning..." : "No servers found");
    }

    @Override
    protected NObject copy() {
        return create(real.getClass().asSubclass(RXNetScanner.class), new LinkedHashMap<>(values()), list);
    }

    @Implementation
    protected boolean isScanning() {
        return scanning;
    }

    @Implementation
    protected void start() {
        if (isRescanEnabled() && !scanning) {
            startPass();
        }
    }

    @Implementation
    protected void resume() {
        start();
    }

    @Implementation
    protected void pause() {
        stop();
    }

    @Implementation
    protected void rescan() {
        stop();
        found.clear();
        start();
    }

    @Implementation
    protected void stop() {
        if (scanning) {
            pass++;
            scanning = false;
            list.fire("didStopScanningCB", list.real, real);
        }
    }

    /** One scan pass: a Bonjour scanner browses, the others probe their addresses. */
    void startPass() {
        int thisPass = ++pass;
        scanning = true;
        list.fire("didStartScanningCB", list.real, real);
        if (BONJOUR.equals(type())) {
            Bonjour.start(this, thisPass);
        } else {
            NetScan.start(this, thisPass);
        }
    }

    // The settings model "kNetScannerModel" of a nearby scanner. RXNetScanner declares these natives again,
    // so they need implementations of their own.

    @Implementation
    protected NObject valueForKey(NString key) {
        return super.valueForKey(key);
    }

    @Implementation
    protected int setValueForKey(NObject v, NString key) {
        return super.setValueForKey(v, key);
    }

    @Implementation
    protected NDictionary typeAndValuesForKey(NString key) {
        return super.typeAndValuesForKey(key);
    }

    @Implementation
    protected NString settingsValidate() {
        return super.settingsValidate();
    }

    @Override
    protected List<Object> rows(String modelKind, Map<String, Object> options) {
        List<Object> rows = new ArrayList<>();
        String t = type();
        if (list.scanner(uid()) == null) {
            rows.add(RXNetScanner.kNetScannerType);
        } else {
            Map<String, Object> item = typeInfo(RXNetScanner.kNetScannerType);
            item.put("id", RXNetScanner.kNetScannerType);
            item.put("isDisabled", true);
            rows.add(item);
        }
        rows.add(RXNetScanner.kNetScannerName);
        if (RANGE.equals(t)) {
            rows.add(RXNetScanner.kNetScannerSubnetIPStart);
            rows.add(RXNetScanner.kNetScannerSubnetIPEnd);
        } else if (ADDRESS.equals(t)) {
            rows.add(RXNetScanner.kNetScannerSubnetIP);
            rows.add(RXNetScanner.kNetScannerSubnetMaskBits);
        } else if (NETMASK.equals(t)) {
            rows.add(RXNetScanner.kNetScannerSubnetIP);
            rows.add(RXNetScanner.kNetScannerSubnetIPMask);
        }
        if (!BONJOUR.equals(t)) {
            for (String p : PROTOCOLS) {
                rows.add("kNetScannerSubnetScan" + p);
                rows.add("kNetScannerSubnet" + p + "Port");
            }
        }
        return rows;
    }

    @Override
    protected Map<String, Object> typeInfo(String key) {
        Map<String, Object> info = new LinkedHashMap<>();
        if (key.equals(RXNetScanner.kNetScannerType)) {
            info.put("type", "select");
            info.put("values", TYPES);
            info.put("friendlyValues", TYPE_NAMES);
        } else if (key.equals(RXNetScanner.kNetScannerName) || key.equals(RXNetScanner.kNetScannerStoredCategoryName)) {
            info.put("type", "string");
            info.put("promptValue", key.replace("kNetScanner", "kNetScannerKeyPrompt"));
        } else if (key.startsWith("kNetScannerSubnetScan")) {
            info.put("type", "bool");
        } else if (key.startsWith("kNetScannerSubnetIP")) {
            info.put("type", "ipaddress");
            info.put("promptValue", key.replace("kNetScannerSubnet", "kNetScannerKeyPrompt"));
        } else if (key.equals(RXNetScanner.kNetScannerSubnetMaskBits) || key.endsWith("Port")) {
            info.put("type", "int");
            info.put("promptValue", key.replace("kNetScannerSubnet", "kNetScannerKeyPrompt"));
        } else {
            return null;
        }
        return info;
    }

    @Override
    protected String validate() {
        String t = type();
        if (RANGE.equals(t)) {
            long start = ip(RXNetScanner.kNetScannerSubnetIPStart);
            long end = ip(RXNetScanner.kNetScannerSubnetIPEnd);
            if (start < 0) {
                return RXNetScanner.kNetScannerErrorIPStart;
            }
            if (end < start) {
                return RXNetScanner.kNetScannerErrorIPEnd;
            }
        } else if (ADDRESS.equals(t) || NETMASK.equals(t)) {
            if (ip(RXNetScanner.kNetScannerSubnetIP) < 0) {
                return RXNetScanner.kNetScannerErrorIP;
            }
            if (ADDRESS.equals(t) && !inRange(RXNetScanner.kNetScannerSubnetMaskBits, 0, 32)) {
                return RXNetScanner.kNetScannerErrorMaskBits;
            }
            long mask = ip(RXNetScanner.kNetScannerSubnetIPMask);
            if (NETMASK.equals(t) && (mask < 0 || (~mask & 0xFFFFFFFFL & ((~mask & 0xFFFFFFFFL) + 1)) != 0)) {
                return RXNetScanner.kNetScannerErrorIPMask;
            }
        }
        for (String p : PROTOCOLS) {
            if (Boolean.TRUE.equals(values().get("kNetScannerSubnetScan" + p)) && !inRange("kNetScannerSubnet" + p + "Port", 1, 65535)) {
                return "kNetScannerError" + p + "Port";
            }
        }
        return null;
    }

    /** The IPv4 address under key as a number, or -1 when it is not one. */
    long ip(String key) {
        String[] parts = string(key).trim().split("\\.", -1);
        if (parts.length != 4) {
            return -1;
        }
        long ip = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return -1;
            }
            ip = ip * 256 + Integer.parseInt(part);
        }
        return ip;
    }

    boolean inRange(String key, int min, int max) {
        Object v = values().get(key);
        return v instanceof Integer && (Integer) v >= min && (Integer) v <= max;
    }
}
