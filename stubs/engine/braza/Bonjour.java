// Stand-in for the native engine library "braza": one scan pass of a Bonjour scanner, handed on to jmdns. For
// BROWSE_MS it browses, on this machine's loopback interface (runs here reach no other machine), the DNS-SD
// service types of the protocols switched on in the scanner's settings. Each resolved service becomes a scanned
// server (the service's name, its host name, port and connection type), delivered on the main looper, and its
// host name with the host's address goes into the list's Bonjour hosts cache, with which connections resolve
// names. A stop or a new pass closes the browse.
package braza;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

final class Bonjour {
    static final long BROWSE_MS = 3000;
    /** The DNS-SD service type of each of ShadowRXNetScanner.PROTOCOLS (none for ARD and AMT). */
    static final String[] SERVICE_TYPES = {"_rfb._tcp.local.", "_ssh._tcp.local.", null, "_rdp._tcp.local.", null};

    private Bonjour() {}

    static void start(final ShadowRXNetScanner scanner, final int pass) {
        final Handler main = new Handler(Looper.getMainLooper());
        // service type → connection type, for the protocols switched on
        final Map<String, String> types = new LinkedHashMap<>();
        for (int i = 0; i < SERVICE_TYPES.length; i++) {
            if (SERVICE_TYPES[i] != null && Boolean.TRUE.equals(scanner.values().get("kNetScannerSubnetScan" + ShadowRXNetScanner.PROTOCOLS[i]))) {
                types.put(SERVICE_TYPES[i], NetScan.CONNECTION_TYPES[i]);
            }
        }
        // service name → connection type → port, of what this pass found (main looper only)
        final Map<String, Map<String, Integer>> found = new HashMap<>();
        final Runnable end = () -> {
            if (scanner.pass == pass) {
                scanner.stop();
            }
        };
        Thread browse = new Thread(() -> {
            try (JmDNS jmdns = JmDNS.create(InetAddress.getLoopbackAddress())) {
                for (Map.Entry<String, String> type : types.entrySet()) {
                    jmdns.addServiceListener(type.getKey(), new ServiceListener() {
                        @Override
                        public void serviceAdded(ServiceEvent event) {
                            // jmdns resolves it next
                        }

                        @Override
                        public void serviceRemoved(ServiceEvent event) {
                        }

                        @Override
                        public void serviceResolved(ServiceEvent event) {
                            ServiceInfo info = event.getInfo();
                            if (info.getInet4Addresses().length == 0) {
                                return;
                            }
                            String name = info.getName();
                            String host = info.getServer().replaceAll("\\.$", "");
                            String address = info.getInet4Addresses()[0].getHostAddress();
                            int port = info.getPort();
                            main.post(() -> {
                                if (scanner.pass == pass) {
                                    Map<String, Integer> open = found.computeIfAbsent(name, n -> new LinkedHashMap<>());
                                    open.put(type.getValue(), port);
                                    scanner.list.bonjourHost(host, address);
                                    NetScan.found(scanner, name, host, open);
                                }
                            });
                        }
                    });
                }
                for (long until = System.currentTimeMillis() + BROWSE_MS; scanner.pass == pass && System.currentTimeMillis() < until; ) {
                    Thread.sleep(50);
                }
                main.post(end); // before the close, which takes a while
            } catch (IOException | InterruptedException e) {
                main.post(end);
            }
        }, "braza-bonjour");
        browse.setDaemon(true);
        browse.start();
    }
}
