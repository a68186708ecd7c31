/*
 * Shows a list of Section objects in one RecyclerView as a single run of rows. Each adapter
 * position is mapped by walking the visible sections in order, adding up their row counts. The
 * section found gives the row kind and the index inside the section. View types combine the
 * section's list index with the row kind, so onCreateViewHolder can get the section back from the
 * type alone.
 */
package ru.quavinia.android.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Describes one visible section's place in the adapter: its list index and the first and last
     * adapter positions it covers, both inclusive.
     */
    private static class FindResult {
        private final Section section;
        private final int sectionIndex;
        private final int startPosition;
        private final int endPosition;

        private FindResult(Section section, int sectionIndex, int startPosition, int endPosition) {
            this.section = section;
            this.sectionIndex = sectionIndex;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
        }

        /**
         * Subtracts the section's start and, if there is one, the header row. For a section
         * starting at 4 with a header, position 6 gives item index 1.
         */
        private int getItemIndex(int position) {
            return position - startPosition - (section.hasHeader() ? 1 : 0);
        }

        private boolean isHeaderPosition(int position) {
            // Checked before the footer test by callers, so a section's first row is the header
            // whenever it has one.
            return section.hasHeader() && position == startPosition;
        }

        private boolean isFooterPosition(int position) {
            return section.hasFooter() && position == endPosition;
        }
    }

    /**
     * Sections are only appended, so each section's list index, and with it its view types, stays
     * fixed.
     */
    private List<Section> sections;

    public SectionedRecyclerAdapter() {
        sections = new ArrayList<>();
    }

    private RecyclerView.ViewHolder createHeaderHolder(ViewGroup group, Section section) {
        return section.createHeaderViewHolder(inflateLayout(section.getHeaderResId(), group));
    }

    private RecyclerView.ViewHolder createEmptyHolder(ViewGroup group, Section section) {
        return section.createEmptyViewHolder(inflateLayout(section.getEmptyResId(), group));
    }

    private RecyclerView.ViewHolder createItemHolder(ViewGroup parent, Section section) {
        return section.createItemViewHolder(inflateLayout(section.getItemResId(), parent));
    }

    private RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, Section section) {
        return section.createFooterViewHolder(inflateLayout(section.getFooterResId(), parent));
    }

    private View inflateLayout(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @Override
    public int getItemCount() {
        int start = 0;
        for (Section section : sections) {
            if (!section.isVisible()) continue;
            start += section.getContentItemCount();
        }

        return start;
    }

    @Override
    public int getItemViewType(int position) {
        FindResult findResult = findSection(position);
        Section section = findResult.section;
        // Four view types per section: header, footer, item, empty
        int typeNum = findResult.sectionIndex * 4;

        if (findResult.isHeaderPosition(position)) {
            return typeNum + 0;
        }
        if (findResult.isFooterPosition(position)) {
            return typeNum + 1;
        }

        // Rows that are neither header nor footer are item rows in the ITEM state and the single
        // empty row in the EMPTY state.
        switch (section.getState()) {
            case ITEM:
                return typeNum + 2;
            case EMPTY:
                return typeNum + 3;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType. For example, type 11 gives section 11 / 4 = 2 and kind 11 % 4
        // = 3, which is the empty row.
        Section section = sections.get(viewType / 4);
        viewType = viewType % 4;

        switch (viewType) {
            case 0:
                return createHeaderHolder(parent, section);
            case 1:
                return createFooterHolder(parent, section);
            case 2:
                return createItemHolder(parent, section);
            case 3:
                return createEmptyHolder(parent, section);
            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FindResult findResult = findSection(position);
        if (findResult.isHeaderPosition(position)) {
            findResult.section.bindHeaderViewHolder(holder);
        } else if (findResult.isFooterPosition(position)) {
            findResult.section.bindFooterViewHolder(holder);
        } else {
            // Item and empty rows both go through Section.bindViewHolder, which picks the binder
            // from the section's current state.
            findResult.section.bindViewHolder(holder, findResult.getItemIndex(position));
        }
    }

    public void addSection(Section section) {
        // No change notification is sent here, so a caller adding sections to an adapter that is
        // already attached must notify it.
        sections.add(section);
    }

    public boolean isSelectable(int position) {
        // Only item rows ask their section, using their index inside the section. Header, footer
        // and empty rows are always selectable.
        switch (getItemType(position)) {
            case 2:
                FindResult findResult = findSection(position);
                return findResult.section.isSelectable(findResult.getItemIndex(position));
            case 1:
            case 0:
            case 3:
                return true;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Header, footer and empty rows span the whole width; item rows ask their section.
     */
    public boolean isFullSpan(int position) {
        if (getItemType(position) != 2) {
            return true;
        }
        FindResult findResult = findSection(position);
        return findResult.section.isFullSpan(findResult.getItemIndex(position));
    }

    /**
     * Strips the section part of the view type, leaving 0 for header, 1 for footer, 2 for item and
     * 3 for empty.
     */
    public int getItemType(int position) {
        return getItemViewType(position) % 4;
    }

    /**
     * Walks the sections from the start on every call. For example, take A (visible, header plus 3
     * items, positions 0 to 3), B (hidden, skipped) and C (EMPTY with a header, positions 4 to 5).
     * Position 5 falls in C with start 4, so it is C's empty row.
     */
    private FindResult findSection(int position) {
        int sectionStartPosition = 0;

        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (!section.isVisible()) continue;

            int contentItemCount = section.getContentItemCount();
            int sectionEndPosition = sectionStartPosition + contentItemCount - 1;

            if (sectionStartPosition <= position && position <= sectionEndPosition) {
                return new FindResult(section, i, sectionStartPosition, sectionEndPosition);
            }

            sectionStartPosition += contentItemCount;
        }

        // Reached when the position is negative or not below getItemCount.
        throw new IllegalStateException();
    }
}
