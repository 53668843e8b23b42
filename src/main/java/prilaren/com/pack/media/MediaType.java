/*
 * Lists the kinds of gallery media; images are the only kind.
 */
package prilaren.com.pack.media;

/**
 * The kind of a gallery file.
 */
public enum MediaType {
    IMAGE
}
