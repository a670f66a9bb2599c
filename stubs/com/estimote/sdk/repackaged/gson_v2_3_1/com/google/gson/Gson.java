package com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson;

import java.lang.reflect.Type;

/** Stand-in for the Gson that the Estimote SDK repackages: hands on to the served com.google.gson. */
public class Gson {
    private final com.google.gson.Gson gson;

    public Gson() { this(new com.google.gson.Gson()); }

    Gson(com.google.gson.Gson gson) { this.gson = gson; }

    public String toJson(Object src) { return gson.toJson(src); }

    public <T> T fromJson(String json, Type typeOfT) { return gson.fromJson(json, typeOfT); }
}
