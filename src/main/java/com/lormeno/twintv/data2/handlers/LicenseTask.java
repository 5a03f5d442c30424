/*
 * Runs LicenseManager.checkLicense in the background with fetching allowed; resolveLicense
 * executes the task and blocks on get() until the result comes.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class LicenseTask extends BackgroundTask {
    final LicenseManager outer;
    final Object item;
    final ItemType itemType;

    LicenseTask(LicenseManager licenseManager, Object obj, ItemType itemType) {
        super();
        this.outer = licenseManager;
        this.item = obj;
        this.itemType = itemType;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // Passing true lets checkItemLicense and fetchLicenses make network requests.
        return this.outer.checkLicense(this.item, this.itemType, true);
    }
}
