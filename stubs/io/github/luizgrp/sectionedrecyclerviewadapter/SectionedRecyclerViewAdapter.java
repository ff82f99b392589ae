// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp, not served here): a RecyclerView adapter over tagged sections, in order.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_QTY = 3;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Integer> sectionViewTypes = new LinkedHashMap<>();
    private int viewTypeCount;

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        sectionViewTypes.put(tag, viewTypeCount);
        viewTypeCount += VIEW_TYPE_QTY;
    }

    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeAllSections() {
        sections.clear();
        sectionViewTypes.clear();
    }

    @NonNull
    public Map<String, Section> getCopyOfSectionsMap() {
        return new LinkedHashMap<>(sections);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            if (section.isVisible()) {
                count += section.getSectionItemsTotal();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section section = entry.getValue();
            if (!section.isVisible()) {
                continue;
            }
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int base = sectionViewTypes.get(entry.getKey());
                if (section.hasHeader() && position == start) {
                    return base + VIEW_TYPE_HEADER;
                }
                if (section.hasFooter() && position == start + total - 1) {
                    return base + VIEW_TYPE_FOOTER;
                }
                return base + VIEW_TYPE_ITEM;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (Map.Entry<String, Integer> entry : sectionViewTypes.entrySet()) {
            int base = entry.getValue();
            if (viewType >= base && viewType < base + VIEW_TYPE_QTY) {
                Section section = sections.get(entry.getKey());
                switch (viewType - base) {
                    case VIEW_TYPE_HEADER:
                        return section.getHeaderViewHolder(inflate(section.getHeaderResourceId(), parent));
                    case VIEW_TYPE_FOOTER:
                        return section.getFooterViewHolder(inflate(section.getFooterResourceId(), parent));
                    default:
                        return section.getItemViewHolder(inflate(section.getItemResourceId(), parent));
                }
            }
        }
        throw new IllegalArgumentException("Invalid viewType");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            if (!section.isVisible()) {
                continue;
            }
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                if (section.hasHeader() && position == start) {
                    section.onBindHeaderViewHolder(holder);
                } else if (section.hasFooter() && position == start + total - 1) {
                    section.onBindFooterViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - start - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /** Adapter position of the section's first row; the section must be visible. */
    public int getSectionPosition(Section section) {
        int start = 0;
        for (Section loop : sections.values()) {
            if (!loop.isVisible()) {
                continue;
            }
            if (loop == section) {
                return start;
            }
            start += loop.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Invalid section");
    }

    public int getPositionInAdapter(Section section, int position) {
        return getSectionPosition(section) + (section.hasHeader() ? 1 : 0) + position;
    }

    public void notifyItemInsertedInSection(Section section, int position) {
        notifyItemInserted(getPositionInAdapter(section, position));
    }

    public void notifyItemRemovedFromSection(Section section, int position) {
        notifyItemRemoved(getPositionInAdapter(section, position));
    }

    public void notifyItemChangedInSection(Section section, int position) {
        notifyItemChanged(getPositionInAdapter(section, position));
    }

    public void notifyItemMovedInSection(Section section, int fromPosition, int toPosition) {
        notifyItemMoved(getPositionInAdapter(section, fromPosition), getPositionInAdapter(section, toPosition));
    }

    /** Call after making a section visible. */
    public void notifySectionChangedToVisible(Section section) {
        notifyItemRangeInserted(getSectionPosition(section), section.getSectionItemsTotal());
    }

    /** Call after hiding a section, with the position it had while visible. */
    public void notifySectionChangedToInvisible(Section section, int previousSectionPosition) {
        notifyItemRangeRemoved(previousSectionPosition, section.getSectionItemsTotal());
    }

    private static View inflate(int layoutResourceId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
