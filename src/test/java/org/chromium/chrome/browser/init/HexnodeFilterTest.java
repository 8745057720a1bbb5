/*
 * Robolectric tests of the web filter. Each test loads urls rows into the agent provider through
 * Launcher.agent, then builds a HexnodeFilter or calls updateWebFilter, waits with Launcher.await,
 * and checks isWhiteList. Two of the tests reuse the filter that the application creates at start,
 * so the order insert, update, await decides what the filter holds when it is asked.
 */
package org.chromium.chrome.browser.init;

import static org.chromium.chrome.browser.init.HexnodeSettingsTest.policy;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.Launcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HexnodeFilterTest {
    /**
     * Two entries in the JSON-array form that one urls row carries; policy wraps this whole string
     * as the value of a single row.
     */
    private static final String SITES = "[{\"url\":\"example.com\"},{\"url\":\"wiki.org\"}]";

    /**
     * Drains the background tasks and main-looper work left over from application start, so that
     * they can't finish after a test has changed the agent.
     */
    @Before
    public void awaitStart() throws Exception {
        Launcher.await();
    }

    @Test
    public void readsEntriesOfEachRowSkippingBadRows() throws Exception {
        // Two rows: the first row's urls value is not JSON, and the test expects the filter to
        // skip it and still read the second row.
        Launcher.agent(Launcher.AGENT, policy("cte", "urls", "not json", SITES));
        HexnodeFilter filter = new HexnodeFilter(RuntimeEnvironment.getApplication());
        // The filter's read completes only after await, so asserting before this line would see no
        // entries.
        Launcher.await();
        assertTrue(filter.isWhiteList("https://example.com/page"));
        assertTrue(filter.isWhiteList("https://wiki.org"));
        assertFalse(filter.isWhiteList("https://other.net"));
        // A subdomain of a listed site matches, but the site name appearing only in the query, or
        // as the leading labels of another host, must not match.
        assertTrue(filter.isWhiteList("https://www.example.com"));
        assertFalse(filter.isWhiteList("https://other.net/?q=example.com"));
        assertFalse(filter.isWhiteList("https://example.com.other.net"));
    }

    @Test
    public void noFilterAllowsAllAndMailtoIsAlwaysAllowed() throws Exception {
        // The application's filter found no rows at start, so with no list every URL is expected
        // to be allowed.
        HexnodeFilter filter = HexnodeApplication.hexnodeFilter;
        assertTrue(filter.isWhiteList("https://other.net"));
        Launcher.agent(Launcher.AGENT, policy("cte", "urls", SITES));
        filter.updateWebFilter();
        Launcher.await();
        // After the list loads, mailto stays allowed even though other.net is not in it.
        assertTrue(filter.isWhiteList("mailto:someone@other.net"));
    }

    @Test
    public void updateReadsAgainFromWorkAgentWhenFirstHasNoRows() throws Exception {
        HexnodeFilter filter = HexnodeApplication.hexnodeFilter;
        // An empty policy registers the first authority with no rows, so the update is expected to
        // fall back to the work authority's rows.
        Launcher.agent(Launcher.AGENT, new JSONObject());
        Launcher.agent(Launcher.WORK_AGENT, policy("cte", "urls", SITES));
        filter.updateWebFilter();
        Launcher.await();
        assertTrue(filter.isWhiteList("https://wiki.org"));
        assertFalse(filter.isWhiteList("https://other.net"));
    }
}
