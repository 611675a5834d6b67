/*
 * Wraps one TurnTableConfig, set at construction and returned as is.
 */
package com.mi.live.data.repository.turntable.model;

public class TurnTableData {

    private final TurnTableConfig config;

    public TurnTableData(TurnTableConfig config) {
        this.config = config;
    }

    public TurnTableConfig getConfig() {
        return config;
    }
}
