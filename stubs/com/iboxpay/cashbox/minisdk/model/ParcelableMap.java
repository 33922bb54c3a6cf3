package com.iboxpay.cashbox.minisdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for part of the iboxpay cashbox (盒子) SDK, which is not on Maven Central; see CashboxProxy.
 */
public class ParcelableMap {
    private final Map<String, String> map = new HashMap<String, String>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public Map<String, String> getMap() {
        return map;
    }
}
