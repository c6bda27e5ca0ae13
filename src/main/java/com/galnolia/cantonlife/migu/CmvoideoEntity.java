/*
 * Holds the parsed response body, whose results array Gson maps into a list of MiguInfo entries.
 */
package com.galnolia.cantonlife.migu;

import java.util.List;

public class CmvoideoEntity {

    private List<MiguInfo> results;

    public List<MiguInfo> getResults() {
        return results;
    }

    public void setResults(List<MiguInfo> results) {
        this.results = results;
    }
}
