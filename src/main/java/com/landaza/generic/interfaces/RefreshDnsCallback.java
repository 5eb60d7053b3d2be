package com.landaza.generic.interfaces;

import java.util.Map;

/**
 * Receives the URLs read from the DNS
 */
public interface RefreshDnsCallback {
    /**
     * Called once the DNS records have been read
     * @param dns The URLs found, by key
     */
    void onRefreshFinished(Map<String, String> dns);
}
