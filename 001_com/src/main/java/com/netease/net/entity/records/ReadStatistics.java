package com.netease.net.entity.records;

import org.json.JSONObject;

/**
 * Holds a coin total and a read count from JSON, each 0 when missing.
 */
public class ReadStatistics {

    public long coins;

    public long totalReadTimes;

    public ReadStatistics(){}

    public ReadStatistics(JSONObject json){
        if(json != null){
            coins = json.optLong("coins");
            totalReadTimes = json.optLong("totalReadTimes");
        }
    }
}
