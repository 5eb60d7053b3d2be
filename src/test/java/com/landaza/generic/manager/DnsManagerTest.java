package com.landaza.generic.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.landaza.generic.interfaces.GetUrlCallback;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Finds URLs through DnsManager as an app does, against stubs/dns-server.sh
 */
@RunWith(RobolectricTestRunner.class)
public class DnsManagerTest {
    private static final String DOMAIN = "urls.dns.example";
    private Process dnsServer;

    @Test
    public void findsDefaultsInCacheThenKeysInDns() throws Exception {
        startDnsServer("serverUrl|https://a.example/s", "helpUrl|https://a.example/h");

        List<String> defaultAnswers = find(DnsManager.SERVER_URL);
        assertEquals(List.of("https://a.example/h"), find("helpUrl"));
        // the refresh put the DNS's URL in the cache in place of the default
        assertEquals(List.of("https://a.example/s"), find(DnsManager.SERVER_URL));
        assertEquals(List.of("https://www.portal.example/"), defaultAnswers);
    }

    @Test
    public void reportsKeysThatTheDnsLacksOrHoldsEmpty() throws Exception {
        startDnsServer("faqUrl|");

        assertEquals(List.of("-2 No URL for faqUrl in the DNS records of " + DOMAIN), find("faqUrl"));
        assertEquals(List.of("-2 No URL for missingUrl in the DNS records of " + DOMAIN), find("missingUrl"));

        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(List.of("-1 No Internet connection"), find("missingUrl"));
    }

    @After
    public void stopDnsServer() throws InterruptedException {
        // let the refreshes still running end before their server does
        CountDownLatch refreshesDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(refreshesDone::countDown);
        refreshesDone.await(10, TimeUnit.SECONDS);
        dnsServer.destroy();
        dnsServer.waitFor(10, TimeUnit.SECONDS);
    }

    /**
     * Start the DNS server with the given records and wait until it accepts connections
     * @param records The records, as key|url
     */
    private void startDnsServer(String... records) throws Exception {
        List<String> command = new ArrayList<>(List.of("stubs/dns-server.sh"));
        command.addAll(List.of(records));
        dnsServer = new ProcessBuilder(command).inheritIO().start();
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", 5353)) {
                return;
            } catch (IOException notYet) {
                if (attempt == 50) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Ask DnsManager for the URL of a key and wait for its first answer
     * @param urlKey The URL key
     * @return The answers: the URLs found, or the error codes with their messages
     */
    private List<String> find(String urlKey) throws InterruptedException {
        List<String> answers = new ArrayList<>();
        DnsManager.getInstance().findUrlFromDns(RuntimeEnvironment.getApplication(), urlKey, new GetUrlCallback() {
            @Override
            public void onUrlFound(String url) {
                answers.add(url);
            }

            @Override
            public void onError(String message, int errorCode) {
                answers.add(errorCode + " " + message);
            }
        });
        for (int wait = 0; answers.isEmpty() && wait < 200; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers;
    }
}
