package com.landaza.generic.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.landaza.generic.R;
import com.landaza.generic.extensions.LookupExtKt;
import com.landaza.generic.interfaces.GetUrlCallback;
import com.landaza.generic.interfaces.RefreshDnsCallback;
import com.landaza.generic.utils.NetworkUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xbill.DNS.Cache;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Manage the DNS interaction
 *
 */
public class DnsManager {
    public static final String SERVER_API_URL = "serverAPIUrl";
    public static final String SERVER_API_URL_ANONYMOUS = "serverAPIUrl_anonymous";
    public static final String SERVER_URL = "serverUrl";
    public static final String ACCOUNT_CREATION_URL = "accountCreationUrl";
    public static final String FORGET_PASSWORD_URL = "forgetPasswordUrl";
    public static final String MEY_CLUB_URL = "meyclubUrl";
    public static final String MY_ACCOUNT_URL = "myAccountUrl";
    private static final int retryCount = 10;
    private static Map<String, String> cache = new HashMap<>();
    // hidden constructor
    private DnsManager() {
    }
    private static DnsManager instance = null;

    // Singleton implementation of the DnsManager
    public static DnsManager getInstance() {
        if (instance == null) {
            instance = new DnsManager();
            addDefaultUrlsToCache();
        }
        return instance;
    }

    /**
     * Search the DNS for the URL matching the given key
     * @param context The context
     * @param urlKey The URL key to search in the DNS
     * @param callback the callback to get the corresponding URL
     */
    public void findUrlFromDns(final Context context, final String urlKey, final GetUrlCallback callback) {
        // get the URL from the cache
        Boolean completionCalled = false;
        if (cache.get(urlKey) != null) {
            completionCalled = true;
            callback.onUrlFound(cache.get(urlKey));
        }

        final Boolean finalCompletionCalled = completionCalled;
        RefreshDnsCallback refreshCallback = new RefreshDnsCallback() {
            @Override
            public void onRefreshFinished(Map<String, String> dns) {
                if (dns.containsKey(urlKey) && !TextUtils.isEmpty(dns.get(urlKey))) {
                    // url found
                    updateCache(dns);
                    if (!finalCompletionCalled) {
                        callback.onUrlFound(dns.get(urlKey));
                    }
                } else {
                    // url not found
                    if (!finalCompletionCalled) {
                        if (NetworkUtils.isConnected(context)) {
                            callback.onError(context.getString(R.string.dns_missing_url, urlKey, "urls.dns.example"), -2);
                        } else {
                            callback.onError(context.getString(R.string.networking_noInternet_message), -1);
                        }
                    }
                }
            }
        };

        // Perform the DNS record refresh
        new DnsSpotifyAsyncTask(refreshCallback).execute(new Pair<>(context, "urls.dns.example"));
    }

    /**
     * Provide the default URL in case this is not possible to get them from the DNS
     */
    private static void addDefaultUrlsToCache() {
        Map<String, String> cache = new HashMap<>();

        if (!TextUtils.isEmpty("https://www.portal.example/login_site.php#creation?webViewMode=1")) {
            cache.put(ACCOUNT_CREATION_URL, "https://www.portal.example/login_site.php#creation?webViewMode=1");
        }

        if (!TextUtils.isEmpty("https://www.portal.example/gestion/api/v1")) {
            cache.put(SERVER_API_URL, "https://www.portal.example/gestion/api/v1");
        }

        if (!TextUtils.isEmpty("https://www.portal.example/")) {
            cache.put(SERVER_URL, "https://www.portal.example/");
        }

        if (!TextUtils.isEmpty("https://www.portal.example/gestion/api/v1.1")) {
            cache.put(SERVER_API_URL_ANONYMOUS, "https://www.portal.example/gestion/api/v1.1");
        }

        if (!TextUtils.isEmpty("https://www.portal.example/oublie_login.php?webViewMode=1")) {
            cache.put(FORGET_PASSWORD_URL, "https://www.portal.example/oublie_login.php?webViewMode=1");
        }

        if (!TextUtils.isEmpty("https://www.portal.example/meyclub_autoconnect.php")) {
            cache.put(MEY_CLUB_URL, "https://www.portal.example/meyclub_autoconnect.php");
        }

        if (!TextUtils.isEmpty("https://www.portal.example/page.php?id=-200")) {
            cache.put(MY_ACCOUNT_URL, "https://www.portal.example/page.php?id=-200");
        }

        updateCache(cache);
    }

    /**
     * Change the values of the cache with the values of the DNS, keeping the keys the DNS lacks
     * @param dns The description of DNS
     */
    private static void updateCache(Map<String, String> dns) {
        cache.putAll(dns);
    }

    /**
     * An asynchronous task that wraps the lookup on DNS
     */
    private static class DnsSpotifyAsyncTask extends AsyncTask<Pair<Context, String>, Void, Map<String, String>> {
        RefreshDnsCallback mRefreshDnsCallback;

        DnsSpotifyAsyncTask(RefreshDnsCallback refreshDnsCallback) {
            mRefreshDnsCallback = refreshDnsCallback;
        }

        @Override
        protected Map<String, String> doInBackground(Pair<Context, String>... domainsParams) {
            String domainToLookup = domainsParams[0].second;

            if (domainToLookup == null) {
                return new HashMap<>();
            }
            List<String> dnsTxtList = lookupForTXT(domainsParams[0].first, domainToLookup, retryCount);
            if (dnsTxtList == null) {
                return new HashMap<>();
            } else {

                Map<String, String> dnsRecord = new HashMap<>();
                for (String txtRecord : dnsTxtList) {

                    // The DNS records are in the form key|https://www.site.example
                    // Delete the eventual quotes in the record description
                    String[] urlDescription = txtRecord.replace("\"", "").split("\\|");

                    if (urlDescription.length < 1) {
                        Log.e("DNS", "Incorrect record format : " + txtRecord);
                    } else if (urlDescription.length < 2) {
                        dnsRecord.put(urlDescription[0], "");
                    } else {
                        dnsRecord.put(urlDescription[0], urlDescription[1]);
                    }
                }
                return dnsRecord;
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> dns) {
            super.onPostExecute(dns);

            mRefreshDnsCallback.onRefreshFinished(dns);
        }

        /**
         * Lookup for the text field of the DNS
         * @param context generic context
         * @param domainName The domain to perform a lookup on
         * @param maxRetries The number of retries of the performed lookup
         * @return The TXT records of the domain, or null if the domain name is too short
         */
        private List<String> lookupForTXT(Context context, String domainName, int maxRetries) {
            Log.i("DNS", "performLookup for " + domainName);
            if (domainName.length() <= 3) {
                Log.e("DNS", "error: Query must be at least 3 chars or more");
            } else {
                List<String> resultStrings = new ArrayList<>();

                Cache cache = new Cache();
                try {

                    Lookup lookup = new Lookup(domainName, Type.TXT);
                    SimpleResolver simpleResolver = new SimpleResolver();
                    simpleResolver.setTCP(true);
                    lookup.setCache(cache);
                    lookup.setResolver(simpleResolver);

                    LookupExtKt.prepare(lookup, context);

                    Record[] records = lookup.run();
                    if (records != null) {
                        Log.i("DNS", "Number of records found: " + records.length);
                        for (Record rec : records) {
                            Log.i("DNS", rec.rdataToString());
                            resultStrings.add(rec.rdataToString());
                        }
                    }
                } catch (TextParseException txtParseEx) {
                    // Ignore
                    Log.i("DNS", "TextParseException: " + txtParseEx.toString());
                } catch (UnknownHostException unknownHostEx) {
                    // Ignore
                    Log.i("DNS", "Resolver not found: " + unknownHostEx.toString());
                } catch (Exception exUnknown) {
                    Log.i("DNS", "UnknownException: " + exUnknown.getMessage());
                }
                cache.clearCache();

                if (resultStrings.isEmpty() && maxRetries > 0) {
                    resultStrings = lookupForTXT(context, domainName, maxRetries - 1);
                }

                return resultStrings;
            }
            return null;
        }
    }
}
