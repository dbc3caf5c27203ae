// Stand-in for ConvenientBanner (not on Maven Central): makes a holder for each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
