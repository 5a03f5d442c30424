package com.lormeno.twintv.data2.interfaces;

import com.lormeno.twintv.data.entities.Catalog;

import java.util.List;

/**
 * A service-list handler (setting ServiceListMgmtInterface): the channel lists of the household
 * and the one in use.
 */
public interface ServiceListHandler {

    /**
     * The id of the service list in use, or null.
     */
    String getActiveServiceList();

    void setActiveServiceList(Catalog serviceList);

    Catalog createServiceList(String title, List channels);

    void updateServiceList(Catalog serviceList);

    void deleteServiceList(Catalog serviceList);
}
