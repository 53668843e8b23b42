// Stand-in for the maker's vavcomposition library: the kind of media a MediaMetadata points at.
package com.prilaren.vavcomposition.utils.mediametadata;

public enum MediaType {
    STATIC_IMAGE
}
