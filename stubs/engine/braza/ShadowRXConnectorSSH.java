// Stand-in for the native engine library "braza": RXConnectorSSH, the SSH tunnel of a connection, handed on to
// com.github.mwiede:jsch: a session to the settings' SSH host with password (or keyboard-interactive) or private
// key authentication, asking Java for a password or passphrase that is not stored, and a local port forward to
// the server, which the connection then connects to instead of the server.
package braza;

import com.evnezo.NFoundation.NResult;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.remoteconnector.RXConnectorSSH;
import com.evnezo.remotix.client.settings.RFBServerSettings;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchAlgoNegoFailException;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

@Implements(RXConnectorSSH.class)
public class ShadowRXConnectorSSH extends ShadowNObject {
    private static final String PASSWORD = "requestSSHPasswordCB";
    private static final String PASSPHRASE = "requestSSHPrivateKeyPassphraseCB";

    private ShadowRXRemoteConnection connection;
    private final Object gate = new Object();
    private String answer;
    private volatile boolean cancelled;
    private volatile Session session;
    private int localPort;
    /** The password and passphrase last given (stored or typed); a reconnect tries them first. */
    private String password;
    private String passphrase;

    /** The connector of a connection whose settings use a tunnel; its callbacks go through the connection's. */
    static RXConnectorSSH connector(ShadowRXRemoteConnection connection) {
        RXConnectorSSH c = wrap(RXConnectorSSH.class, null);
        ShadowRXConnectorSSH s = (ShadowRXConnectorSSH) shadow(c);
        s.connection = connection;
        s.password = Values.jString(connection.settings.sshTunnelPassword());
        s.passphrase = Values.jString(connection.settings.sshTunnelPrivateKeyPassphrase());
        return c;
    }

    /**
     * Where the connection connects to reach host:port: the server itself, or the local end of the tunnel to it
     * (opened on first use, on the calling worker thread). Null when the tunnel failed (errorCB is posted with the
     * SSH code) or was cancelled.
     */
    static InetSocketAddress destination(ShadowRXRemoteConnection c, String host, int port) {
        if (c.ssh == null) {
            return new InetSocketAddress(c.resolve(host), port);
        }
        ShadowRXConnectorSSH s = (ShadowRXConnectorSSH) shadow(c.ssh);
        try {
            return new InetSocketAddress("127.0.0.1", s.open(host, port));
        } catch (JSchException e) {
            c.post("errorCB", c.real, code(e));
            return null;
        }
    }

    private int open(String host, int port) throws JSchException {
        Session old = session;
        if (old != null && old.isConnected()) {
            return localPort;
        }
        RFBServerSettings settings = connection.settings;
        connection.post("establishingSSHCB", real);
        JSch jsch = new JSch();
        boolean publicKey = RFBServerSettings.KeySSHTunnelAuthTypePublicKey.equals(Values.jString(settings.sshTunnelAuthType()));
        if (publicKey) {
            byte[] key = (byte[]) valueOf(settings.sshTunnelPrivateKeyContent());
            if (key == null) {
                throw new NoKey();
            }
            jsch.addIdentity("ssh.tunnel", key, null, null);
        }
        Session s = jsch.getSession(Values.jString(settings.sshTunnelUsername()), Values.jString(settings.sshTunnelHost()),
                settings.sshTunnelPortAsInt());
        s.setConfig("StrictHostKeyChecking", "no");
        s.setConfig("PreferredAuthentications", publicKey ? "publickey" : "password,keyboard-interactive");
        s.setUserInfo(new Prompts());
        session = s;
        if (cancelled) {
            throw new JSchException("cancelled");
        }
        s.connect(10000);
        localPort = s.setPortForwardingL("127.0.0.1", 0, host, port);
        return localPort;
    }

    private static int code(JSchException e) {
        if (e instanceof JSchAlgoNegoFailException) {
            return NResult.SSHNegotiationFail;
        }
        if (String.valueOf(e.getMessage()).startsWith("Auth ")) {
            return NResult.SSHAuthenticationFailed;
        }
        if (e.getCause() instanceof UnknownHostException) {
            return NResult.RFBClient_AddressResolveError;
        }
        return e instanceof NoKey ? NResult.SSHFileNotFound : NResult.SSHFail;
    }

    private static final class NoKey extends JSchException {
        NoKey() {
            super("no private key");
        }
    }

    /** Posts the callback and waits for Java's answer; null when cancelled. */
    private String ask(String callback) {
        synchronized (gate) {
            answer = null;
            connection.post(callback, real);
            while (answer == null && !cancelled) {
                try {
                    gate.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            return cancelled ? null : answer;
        }
    }

    private void answer(String text) {
        synchronized (gate) {
            answer = text;
            gate.notifyAll();
        }
    }

    /** What jsch asks while authenticating: the known password or passphrase first, then Java's dialogs. */
    private final class Prompts implements UserInfo, UIKeyboardInteractive {
        private boolean passwordTried;
        private boolean passphraseTried;

        @Override
        public boolean promptPassword(String message) {
            password = passwordTried || password == null ? ask(PASSWORD) : password;
            passwordTried = true;
            return password != null;
        }

        @Override
        public String getPassword() {
            return password;
        }

        @Override
        public boolean promptPassphrase(String message) {
            passphrase = passphraseTried || passphrase == null ? ask(PASSPHRASE) : passphrase;
            passphraseTried = true;
            return passphrase != null;
        }

        @Override
        public String getPassphrase() {
            return passphrase;
        }

        @Override
        public boolean promptYesNo(String message) {
            return true;
        }

        @Override
        public void showMessage(String message) {}

        /** A single hidden prompt is the password; anything else is cancelled. */
        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt,
                                                  boolean[] echo) {
            return prompt.length == 1 && !echo[0] && promptPassword(prompt[0]) ? new String[] {password} : null;
        }
    }

    // ---- natives

    @Implementation
    protected void establishingSSHCB(Object target, String method, boolean post) {
        connection.register("establishingSSHCB", target, method);
    }

    @Implementation
    protected void requestSSHPasswordCB(Object target, String method, boolean post) {
        connection.register(PASSWORD, target, method);
    }

    @Implementation
    protected void requestSSHPrivateKeyPassphraseCB(Object target, String method, boolean post) {
        connection.register(PASSPHRASE, target, method);
    }

    /** Callers pass the "Store password" flag second: with it the password goes into the active settings. */
    @Implementation
    protected void continueSSHPassword(NString pwd, boolean store) {
        connection.settings.setSSHTunnelNeedStoreAuth(store);
        if (store) {
            connection.settings.setSSHTunnelPassword(pwd);
        }
        answer(Values.jString(pwd));
    }

    @Implementation
    protected void continueSSHPassphrase(NString pass, boolean store) {
        connection.settings.setSSHTunnelNeedStoreAuth(store);
        if (store) {
            connection.settings.setSSHTunnelPrivateKeyPassphrase(pass);
        }
        answer(Values.jString(pass));
    }

    /** Stops a pending prompt and closes the session with its forward. */
    @Implementation
    protected void cancel() {
        cancelled = true;
        synchronized (gate) {
            gate.notifyAll();
        }
        Session s = session;
        if (s != null) {
            s.disconnect();
        }
    }
}
