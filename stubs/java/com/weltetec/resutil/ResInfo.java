// Stand-in for the maker's resource library (com.weltetec.resutil): one downloadable resource as its list describes it.
package com.weltetec.resutil;

import java.util.HashMap;
import java.util.Map;

/**
 * A resource is its own file (file, under the resource folder), the resources it refers to by
 * role (refRes, e.g. "fs" for a fragment shader), or both.
 */
public class ResInfo {

    public long id;
    public String file;
    public Map<String, Long> refRes = new HashMap<>();

    @Override
    public String toString() {
        return "ResInfo{id=" + id + ", file=" + file + ", refRes=" + refRes + "}";
    }
}
