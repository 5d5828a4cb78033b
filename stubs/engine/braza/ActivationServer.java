// Stand-in for the key activation server https://activation.example/ (KeyActivationTask posts its form there), not
// part of the engine "braza": the crash-report server's local HTTPS proxy end point for this host. A licence server
// stand-in, it always refuses: 4 (not activated) to a request without a key, 1 (invalid key) to one with a key.
package braza;

import java.io.File;
import java.util.Map;

public final class ActivationServer extends CrashReportServer {
    public ActivationServer(File dir) throws Exception {
        super(dir, "activation.example");
    }

    @Override
    protected String answer(String requestLine, Map<String, String> form) {
        return form.containsKey("key") ? "1" : "4";
    }
}
