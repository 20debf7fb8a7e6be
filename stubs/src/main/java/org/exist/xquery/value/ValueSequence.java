/* Stand-in of the RenvaNix database core: holds only what the modules and the example call. */
package org.exist.xquery.value;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A sequence of items kept in a list; it prints as one item a line.
 */
public class ValueSequence implements Sequence {

    private final List<Item> items;

    public ValueSequence() {
        items = new ArrayList<>();
    }

    public ValueSequence(final int initialSize) {
        items = new ArrayList<>(initialSize);
    }

    public void add(final Item item) {
        items.add(item);
    }

    @Override
    public String getStringValue() {
        return items.isEmpty() ? "" : items.get(0).getStringValue();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Item itemAt(final int pos) {
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.stream().map(String::valueOf).collect(Collectors.joining("\n"));
    }
}
