// Stand-in for ConvenientBanner (not on Maven Central): hears a tap on a banner page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
