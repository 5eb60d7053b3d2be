/*
 * Looks up the URL of each key in the "keys" system property through DnsManager, one key at a
 * time, printing either the URL or the error code with its message, and waits for that key's
 * answer before asking for the next.
 */
package com.landaza.generic.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaza.generic.interfaces.GetUrlCallback;
import com.landaza.generic.manager.DnsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: find the URLs of the comma-separated keys of the system property "keys", one after the other.
 * Run it with: mvn -q test -Dtest=FindUrlExample -Dkeys=serverUrl,helpUrl
 */
@RunWith(RobolectricTestRunner.class)
public class FindUrlExample {
    @Test
    public void findUrls() throws InterruptedException {
        // With no "keys" property the split yields one empty key, so one lookup still runs, for
        // "".
        for (final String key : System.getProperty("keys", "").split(",")) {
            // A one-element array lets the anonymous callback set the flag, since captured locals
            // must be effectively final.
            final boolean[] answered = {false};
            DnsManager.getInstance().findUrlFromDns(RuntimeEnvironment.getApplication(), key, new GetUrlCallback() {
                @Override
                public void onUrlFound(String url) {
                    System.out.println(key + " -> " + url);
                    answered[0] = true;
                }

                @Override
                public void onError(String message, int errorCode) {
                    System.out.println(key + " -> error " + errorCode + ": " + message);
                    answered[0] = true;
                }
            });
            // Each pass sleeps 50 ms, then idles the Robolectric main looper so tasks queued on it
            // get to run; there is no limit on passes.
            while (!answered[0]) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
