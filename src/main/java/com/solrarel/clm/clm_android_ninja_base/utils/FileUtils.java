package com.solrarel.clm.clm_android_ninja_base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

public class FileUtils {

    /**
     * Joins together a collection of objects
     *
     * @param items     to transform into String (using toString() of each)
     * @param separator placed between consecutive items
     * @return joined String
     */
    public static String join(Collection<?> items, String separator) {
        // Each item is appended through its toString(); an empty collection yields "", and a
        // single item gets no separator.
        StringBuffer buffer = new StringBuffer();
        boolean first = true;
        for (Object item : items) {
            if (first) {
                first = false;
            } else {
                buffer.append(separator);
            }
            buffer.append(item);
        }
        return buffer.toString();
    }

    /**
     * Bytes are always decoded as UTF-8 here, whatever encoding the stream actually uses.
     */
    public static String read(InputStream in) throws IOException {
        return read(new InputStreamReader(in, "UTF-8"));
    }

    /**
     * Reads one char at a time until -1 and closes the reader afterwards, even if a read throws,
     * so the caller must not reuse it.
     */
    public static String read(InputStreamReader in) throws IOException {
        StringBuffer buffer = new StringBuffer();
        int i;
        try {
            while ((i = in.read()) != -1) {
                buffer.append(((char) i));
            }
        } finally {
            in.close();
        }
        return buffer.toString();
    }

    public static String readResource(String resourcePath) throws IOException {
        // The resource is looked up through this class's loader, which sees the app's resources,
        // so the path is resolved relative to this package unless it starts with "/".
        return read(FileUtils.class.getResourceAsStream(resourcePath));
    }
}
