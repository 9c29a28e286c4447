/*
 * Starts DNSServices with a chosen DNS and watches what the service asks of the system VPN
 * manager. start registers a proxy in place of that manager. The proxy records the config passed
 * to establishVpn and hands back a descriptor that flags its own closing. restoreVpnManager puts a
 * plain proxy back after each test. The tests check the DNS servers given to the VPN, the closing
 * on deactivate and the self-stop.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.IVpnManager;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;
import com.dorvobex.dns.safe.services.DNSServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.model.CurrentDnsModel;

/** Robolectric has no VpnService.Builder shadow: the system's VPN manager is played through ShadowServiceManager. */
@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
    /**
     * Config the service passed to establishVpn; stays null if the service never asked.
     */
    private final AtomicReference<VpnConfig> established = new AtomicReference<>();
    /**
     * Set when the service closes the descriptor the VPN manager returned.
     */
    private final AtomicBoolean closed = new AtomicBoolean();

    private DNSServices start(CurrentDnsModel dns) {
        IVpnManager vpnManager = (IVpnManager) Proxy.newProxyInstance(IVpnManager.class.getClassLoader(),
                new Class<?>[]{IVpnManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("establishVpn")) {
                        // Every other call answers false where a boolean is expected and null
                        // otherwise.
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                    established.set((VpnConfig) args[0]);
                    return new ParcelFileDescriptor(new FileDescriptor()) {
                        @Override
                        public void close() {
                            closed.set(true);
                        }
                    };
                });
        ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager.class, vpnManager);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DNSServices.class).putExtra("DNSModelIntent", dns);
        // The intent carries the DNS under the extra name DNSModelIntent. startCommand with flags
        // 0 and start id 1 runs the service's start path.
        return Robolectric.buildService(DNSServices.class, intent).create().startCommand(0, 1).get();
    }

    @After
    public void restoreVpnManager() {
        // Replaces the recording proxy so that later tests do not call into this test's captured
        // state.
        ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager.class, ReflectionHelpers.createDeepProxy(IVpnManager.class));
    }

    @Test
    public void appliesTheGivenDnsAndStopsOnDeactivate() {
        CurrentDnsModel dns = new CurrentDnsModel();
        dns.dnsTitle = "Mine";
        // Android refuses loopback DNS servers, so documentation-range addresses (never contacted) stand here.
        dns.dnsPrimaryIp = "192.0.2.53";
        dns.dnsSecondaryIp = "198.51.100.53";
        DNSServices service = start(dns);
        // The primary address must come before the secondary one.
        assertEquals(List.of("192.0.2.53", "198.51.100.53"), established.get().dnsServers);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The deactivate broadcast is handled on the main looper, so the looper is idled before
        // the checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_DEACTIVATE"));
        ShadowLooper.idleMainLooper();
        assertTrue(closed.get());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startedWithoutADnsStopsWithoutAVpn() {
        // A null model must make the service stop itself without ever calling establishVpn.
        DNSServices service = start(null);
        assertNull(established.get());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
