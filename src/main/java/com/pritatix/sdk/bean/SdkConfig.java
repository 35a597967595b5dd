/*
 * Holds the SDK configuration: service URLs with two backup login and two backup pay URLs, string
 * flags for battery recording and SIM checking, and name/value lists for URL APIs, channels,
 * plugs, pay ways and resource values. Only token has a setter, so every other field can be filled
 * only by field-level mapping such as reflection.
 */
package com.pritatix.sdk.bean;

/**
 * SDK配置，由服务端或本地加密配置解析而来
 */
public class SdkConfig {
    private String token;
    private String payUrl;
    private String loginUrl;
    private String accountUrl;
    private String kernelUrl;
    private String logUrl;
    private String helpUrl;
    private String bbsUrl;
    private String backupLoginUrl1;
    private String backupLoginUrl2;
    private String backupPayUrl1;
    private String backupPayUrl2;
    /**
     * recordBattery and checkSim are kept as strings, and this class fixes no set of accepted
     * values for them.
     */
    private String recordBattery;
    private String checkSim;
    /**
     * The arrays stay null when the source omits them, so callers must null-check before
     * iterating.
     */
    private Config[] urlApis;
    private Config[] channels;
    private Config[] plugs;
    private Config[] payWays;
    private Config[] resValues;


    public String getToken() {
        return token;
    }

    /**
     * token is the only mutable field, so it can be replaced after loading without rebuilding the
     * config.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public String getBackupLoginUrl1() {
        return backupLoginUrl1;
    }

    public String getBackupLoginUrl2() {
        return backupLoginUrl2;
    }

    public String getBackupPayUrl1() {
        return backupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return backupPayUrl2;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public String getCheckSim() {
        return checkSim;
    }

    public Config[] getUrlApis() {
        return urlApis;
    }

    public Config[] getChannels() {
        return channels;
    }

    public Config[] getPlugs() {
        return plugs;
    }

    public Config[] getPayWays() {
        return payWays;
    }

    public Config[] getResValues() {
        return resValues;
    }

    /**
     * A named entry; for channels, plugs and payWays the value is itself a JSON string.
     */
    public static class Config {
        private String name;
        /**
         * A raw string; JSON-valued entries stay unparsed until a caller parses them.
         */
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
