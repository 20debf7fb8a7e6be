/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.functions.map;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.exist.xquery.XQueryContext;
import org.exist.xquery.value.Item;
import org.exist.xquery.value.Sequence;
import org.exist.xquery.value.StringValue;
import org.exist.xquery.value.Type;

/**
 * An XQuery map of string keys to string values, in the order they were added; it prints as
 * map{"key":"value", ...}.
 */
public class MapType implements Item {

    private final Map<String, String> entries = new LinkedHashMap<>();

    public MapType(final XQueryContext context) {
    }

    public void add(final StringValue key, final Sequence value) {
        // Only the value's string form is kept, whereas eXist's map keeps the whole sequence under
        // an atomic key.
        entries.put(key.getStringValue(), value.getStringValue());
    }

    /**
     * A map has no string value.
     */
    @Override
    public String getStringValue() {
        throw new UnsupportedOperationException("A map has no string value");
    }

    @Override
    public int getType() {
        return Type.MAP;
    }

    @Override
    public String toString() {
        return entries.entrySet().stream()
                .map(entry -> '"' + entry.getKey() + "\":\"" + entry.getValue() + '"')
                .collect(Collectors.joining(", ", "map{", "}"));
    }
}
