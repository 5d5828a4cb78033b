// Stand-in for the native engine library "braza": one scan pass of an IP range, address or netmask scanner.
// Every address of the range (at most 256) is probed with TCP connects on the ports of the protocols switched
// on, on worker threads; each host that answers becomes a scanned server, delivered on the main looper.
package braza;

import android.os.Handler;
import android.os.Looper;

import com.evnezo.NFoundation.NObject;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.evnezo.remotix.client.settings.RXServerInfo;
import com.evnezo.remotix.client.settings.RXServerInfoConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class NetScan {
    static final int MAX_ADDRESSES = 256;
    static final int TIMEOUT_MS = 300;
    static final int THREADS = 32;

    /** The connection type and its name for each of ShadowRXNetScanner.PROTOCOLS, in that order. */
    static final String[] CONNECTION_TYPES = {RFBServerSettings.kRXConnectionTypeVNC, RFBServerSettings.kRXConnectionTypeSSH,
            RFBServerSettings.kRXConnectionTypeARD, RFBServerSettings.kRXConnectionTypeRDP, RFBServerSettings.kRXConnectionTypeAMT};
    static final String[] CONNECTION_NAMES = {"VNC", "SSH", "ARD", "RDP", "AMT"};

    private NetScan() {}

    /**
     * The addresses the scanner covers, at most 256: a range from its start address on; a subnet without its
     * network and broadcast addresses, a subnet larger than a /24 narrowed to the /24 that holds its address.
     */
    static List<String> addresses(ShadowRXNetScanner scanner) {
        String type = scanner.type();
        long first;
        long last;
        if (ShadowRXNetScanner.RANGE.equals(type)) {
            first = scanner.ip(RXNetScanner.kNetScannerSubnetIPStart);
            last = scanner.ip(RXNetScanner.kNetScannerSubnetIPEnd);
        } else {
            long ip = scanner.ip(RXNetScanner.kNetScannerSubnetIP);
            int bits;
            if (ShadowRXNetScanner.ADDRESS.equals(type)) {
                Object v = scanner.values().get(RXNetScanner.kNetScannerSubnetMaskBits);
                bits = v instanceof Number ? ((Number) v).intValue() : -1;
            } else {
                long mask = scanner.ip(RXNetScanner.kNetScannerSubnetIPMask);
                bits = mask < 0 ? -1 : Long.bitCount(mask);
            }
            if (ip < 0 || bits < 0 || bits > 32) {
                return new ArrayList<>();
            }
            bits = Math.max(bits, 24);
            long mask = (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            first = ip & mask;
            last = first | (~mask & 0xFFFFFFFFL);
            if (last - first > 1) {
                first++;
                last--;
            }
        }
        List<String> addresses = new ArrayList<>();
        for (long a = first; first >= 0 && a <= last && addresses.size() < MAX_ADDRESSES; a++) {
            addresses.add((a >> 24) + "." + ((a >> 16) & 255) + "." + ((a >> 8) & 255) + "." + (a & 255));
        }
        return addresses;
    }

    /** Connection type → port, for the protocols switched on in the scanner's settings. */
    static Map<String, Integer> ports(ShadowRXNetScanner scanner) {
        Map<String, Integer> ports = new LinkedHashMap<>();
        for (int i = 0; i < ShadowRXNetScanner.PROTOCOLS.length; i++) {
            String p = ShadowRXNetScanner.PROTOCOLS[i];
            if (Boolean.TRUE.equals(scanner.values().get("kNetScannerSubnetScan" + p))
                    && scanner.inRange("kNetScannerSubnet" + p + "Port", 1, 65535)) {
                ports.put(CONNECTION_TYPES[i], (Integer) scanner.values().get("kNetScannerSubnet" + p + "Port"));
            }
        }
        return ports;
    }

    /** Probes the scanner's range; the pass ends (stop) once every address is done, unless it was stopped before. */
    static void start(final ShadowRXNetScanner scanner, final int pass) {
        final List<String> addresses = addresses(scanner);
        final Map<String, Integer> ports = ports(scanner);
        final Handler main = new Handler(Looper.getMainLooper());
        final List<Callable<Void>> probes = new ArrayList<>();
        for (final String address : addresses) {
            probes.add(new Callable<Void>() {
                @Override
                public Void call() {
                    final Map<String, Integer> open = new LinkedHashMap<>();
                    for (Map.Entry<String, Integer> port : ports.entrySet()) {
                        if (scanner.pass != pass) {
                            return null;
                        }
                        if (answers(address, port.getValue())) {
                            open.put(port.getKey(), port.getValue());
                        }
                    }
                    if (!open.isEmpty()) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (scanner.pass == pass) {
                                    found(scanner, address, open);
                                }
                            }
                        });
                    }
                    return null;
                }
            });
        }
        Thread coordinator = DAEMONS.newThread(new Runnable() {
            @Override
            public void run() {
                ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(THREADS, probes.size())), DAEMONS);
                try {
                    pool.invokeAll(probes);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    pool.shutdown();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanner.pass == pass) {
                            scanner.stop();
                        }
                    }
                });
            }
        });
        coordinator.start();
    }

    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "braza-netscan");
            t.setDaemon(true);
            return t;
        }
    };

    private static boolean answers(String address, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Makes the host a scanned server of the scanner (in place of the one with its address) and tells Java. */
    private static void found(ShadowRXNetScanner scanner, String address, Map<String, Integer> open) {
        List<NObject> connections = new ArrayList<>();
        for (Map.Entry<String, Integer> port : open.entrySet()) {
            connections.add(ShadowNObject.wrap(RXServerInfoConnection.class, new Object[] {port.getKey(), port.getValue()}));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", address);
        info.put("hostname", address);
        info.put("serverUid", ShadowRXNetScanner.newUid());
        info.put("online", true);
        info.put("connections", connections);
        String stored = matchedStored((RFBServerList) scanner.list.real, address, open);
        if (stored != null) {
            info.put("matchedStored", stored);
        }
        RXServerInfo serverInfo = ShadowNObject.wrap(RXServerInfo.class, info);
        RFBServerSettings server = RFBServerSettings.settingsWithConnectionInfo(serverInfo, (RXServerInfoConnection) connections.get(0));
        for (RFBServerSettings old : new ArrayList<>(scanner.found)) {
            if (address.equals(Values.jString(old.address()))) {
                scanner.found.remove(old);
            }
        }
        scanner.found.add(server);
        scanner.list.fire("didUpdateScannerCB", scanner.list.real, scanner.real);
    }

    /** The uid of a stored server with the host's address and one of its open connections (type and port), or null. */
    static String matchedStored(RFBServerList list, String address, Map<String, Integer> open) {
        for (NObject o : Values.list(list.allStoredServers())) {
            RFBServerSettings stored = (RFBServerSettings) o;
            Integer port = open.get(Values.jString(stored.connectionType()));
            if (address.equalsIgnoreCase(Values.jString(stored.address())) && port != null && port == stored.port()) {
                return Values.jString(stored.serverUid());
            }
        }
        return null;
    }
}
