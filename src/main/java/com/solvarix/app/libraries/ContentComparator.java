/*
 * Orders content items by ascending distance via the distance field's compareTo; a null distance
 * on object1 throws.
 */
package com.solvarix.app.libraries;

import com.solvarix.app.services.object.SynContentResponse;

import java.util.Comparator;

public class ContentComparator implements Comparator<SynContentResponse> {

    @Override
    public int compare(SynContentResponse object1, SynContentResponse object2) {
        return object1.distance.compareTo(object2.distance);
    }
}
