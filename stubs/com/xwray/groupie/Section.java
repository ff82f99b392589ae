// Stand-in for groupie's Section (com.xwray.groupie, not served here): a group made of child groups, in order.
package com.xwray.groupie;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Section implements Group {

    private final List<Group> children = new ArrayList<>();

    public Section() {
    }

    /**
     * No adapter is notified here, unlike groupie.
     */
    public void add(@NonNull Group group) {
        children.add(group);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : children) {
            count += group.getItemCount();
        }
        return count;
    }

    @NonNull
    @Override
    public Item getItem(int position) {
        int start = 0;
        for (Group group : children) {
            int size = group.getItemCount();
            if (position < start + size) {
                return group.getItem(position - start);
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Wanted item at " + position + " but there are only " + start + " items");
    }
}
