package com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson;

/** Stand-in for the GsonBuilder that the Estimote SDK repackages: hands on to the served com.google.gson. */
public class GsonBuilder {
    private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

    public GsonBuilder serializeNulls() { builder.serializeNulls(); return this; }

    public Gson create() { return new Gson(builder.create()); }
}
