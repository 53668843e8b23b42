/*
 * Routes all of the app's JSON reading and writing through one static Jackson ObjectMapper,
 * configured once when the class loads. Readers take a string, stream or file, and a target given
 * as a Class or as a TypeReference; the TypeReference form keeps a generic type such as a List of
 * beans. Writers go to a file, a stream or a string, and every overload shares the mapper's
 * settings.
 */
package com.common.utils.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's JSON reading and writing, over one shared mapper. Unknown properties are skipped, so
 * data written by another version, or with computed getters, reads back.
 */
public class JsonUtils {

    /**
     * Public and mutable: reconfiguring or replacing it changes every reader and writer here, and
     * every caller that uses it directly.
     */
    public static ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T readFromString(String json, TypeReference<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    public static <T> T readFromString(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    public static <T> T readFromStream(InputStream stream, TypeReference<T> type) throws IOException {
        // The stream is closed here even when parsing throws, so callers hand over ownership of
        // it.
        try (InputStream in = stream) {
            return mapper.readValue(in, type);
        }
    }

    public static <T> T readFromFile(File file, TypeReference<T> type) throws IOException {
        return mapper.readValue(file, type);
    }

    public static <T> T readFromFile(File file, Class<T> type) throws IOException {
        return mapper.readValue(file, type);
    }

    /**
     * Creates the file's folder when it is missing.
     */
    public static void writeValue(File file, Object value) throws IOException {
        File dir = file.getParentFile();
        // A bare file name has no parent and is written as is; a missing folder that mkdirs cannot
        // create fails before anything is written.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        mapper.writeValue(file, value);
    }

    public static void writeValue(OutputStream stream, Object value) throws IOException {
        mapper.writeValue(stream, value);
    }

    public static String writeValueAsString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // The checked exception is wrapped as unchecked, so callers need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }
}
