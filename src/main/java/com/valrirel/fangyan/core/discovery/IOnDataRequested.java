/*
 * Callback that receives a list of DiscoverMapData items.
 */
package com.valrirel.fangyan.core.discovery;

import com.valrirel.fangyan.core.mapping.discover.DiscoverMapData;

import java.util.List;

public interface IOnDataRequested {
    public void onDataRequested(List<DiscoverMapData> list);
}
