package com.solvarix.app.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ResultModel<T> {

    /**
     * Success status
     */
    @Expose
    @SerializedName("success")
    public boolean success;

    /**
     * Error code
     */
    @Expose
    @SerializedName("error_code")
    public int errorCode;

    /**
     * Error addition info
     */
    @Expose
    @SerializedName("error")
    public String error;

    /**
     * Return informaition
     */
    @Expose
    @SerializedName("result")
    public T result;

    /**
     * Cache key preference informaition
     */
    @Expose
    @SerializedName("cache_key")
    public String debugCacheKey;

    /**
     * Cache return flag preference informaition
     */
    @Expose
    @SerializedName("cache_return")
    public boolean debugCacheReturn;

    /**
     * Cache TTL in seconds preference informaition
     */
    @Expose
    @SerializedName("cache_ttl")
    public int debugCacheTTL;

    /**
     * Request SQL preference informaition
     */
    @Expose
    @SerializedName("sql_request")
    public String debugRequestSQL;

    /**
     * User auth token
     */
    @Expose
    @SerializedName("token")
    public String token;

    /**
     * Cache was loaded localy
     */
    @Expose
    @SerializedName("is_cache_local")
    public boolean isCacheLocal;

    /**
     * Cache local name
     */
    @Expose
    @SerializedName("caache_local_name")
    public String cacheLocalName;

}
