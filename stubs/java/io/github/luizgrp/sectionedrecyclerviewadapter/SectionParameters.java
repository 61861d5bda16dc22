package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Stand-in for SectionedRecyclerViewAdapter's SectionParameters (luizgrp 2.x, not served):
 * the layout each of a section's items is inflated from.
 */
public class SectionParameters {

    /**
     * The library's builder also takes header, footer, loading, failed and empty layouts.
     */
    final int itemResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
