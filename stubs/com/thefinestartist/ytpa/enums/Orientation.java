package com.thefinestartist.ytpa.enums;

/** Stand-in for com.thefinestartist.ytpa's Orientation (not served). */
public enum Orientation { AUTO, AUTO_START_WITH_LANDSCAPE, ONLY_LANDSCAPE, ONLY_PORTRAIT }
