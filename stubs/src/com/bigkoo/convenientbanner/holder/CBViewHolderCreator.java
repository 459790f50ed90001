// Stand-in for ConvenientBanner's CBViewHolderCreator (not served by any registry): makes one
// Holder per page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<T> {

    Holder<T> createHolder();
}
