/*
 * Checks DnsStorage's local DNS list through its public calls. Entries are added with the boolean
 * flag either true or false, added again as a repeated public reload, and then removed by city
 * name. The helper entries reduces each stored entry to "city=secondary", so both order and
 * secondary address can be compared as plain strings.
 */
package app.test;

import static org.junit.Assert.*;

import android.content.Context;

import com.dorvobex.dns.safe.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.dns.storage.DnsStorage;
import app.model.DnsApiModel;

@RunWith(RobolectricTestRunner.class)
public class DnsStorageTest {

    /**
     * Formats each entry as city name, "=", secondary address; for example, Local A with an empty
     * secondary becomes "Local A=".
     */
    private static List<String> entries(DnsStorage storage) {
        List<String> out = new ArrayList<>();
        for (DnsApiModel dns : storage.getLocalEntries()) {
            out.add(dns.cityName + "=" + dns.secondary);
        }
        return out;
    }

    @Test
    public void localListAddsAppendReloadReplacesPerCityAndRemoveDropsTheCity() {
        Context context = RuntimeEnvironment.getApplication();
        DnsStorage storage = MyApplication.getInstance().getPrefsManager();
        // The list starts empty here, which this test asserts before adding anything.
        assertTrue(storage.getLocalEntries().isEmpty());

        storage.addEntry(context, new DnsApiModel("Local A", "127.0.0.1", "127.0.0.1"), true);
        storage.addEntry(context, new DnsApiModel("Mine", "127.0.0.1", ""), false);
        assertEquals(List.of("Local A=127.0.0.1", "Mine="), entries(storage));

        // a reload of the public list: same cities replaced in place, new ones appended
        for (int reload = 0; reload < 2; reload++) {
            storage.addEntry(context, new DnsApiModel("Local A", "127.0.0.1", ""), true);
            storage.addEntry(context, new DnsApiModel("Local B", "127.0.0.1", "127.0.0.1"), true);
        }
        assertEquals(List.of("Local A=", "Mine=", "Local B=127.0.0.1"), entries(storage));

        // Removal is by city name; the remaining entries keep their order, Mine then Local B.
        storage.removeEntry(context, "Local A");
        assertEquals(List.of("Mine=", "Local B=127.0.0.1"), entries(storage));
    }
}
