package com.obvavo.sdk.android.base.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Spreads requests over equivalent gateways.
 */
public class DomainSelector {

    private final Random random = new Random();

    /**
     * One of the non-empty hosts, at random; null if there is none.
     */
    public String selectDomain(String[] hosts) {
        List<String> candidates = new ArrayList<>();
        if (hosts != null) {
            for (String host : hosts) {
                if (StringUtils.isNotEmpty(host)) {
                    candidates.add(host);
                }
            }
        }
        return candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
    }
}
