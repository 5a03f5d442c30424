package com.lormeno.twintv.application;

/**
 * Places the guide's visible rows at the selected time (a row's events come after the row).
 */
final class RowPlaceTask implements Runnable {

    final EpgOverview overview;

    RowPlaceTask(final EpgOverview overview) {
        this.overview = overview;
    }

    @Override
    public void run() {
        overview.setSelectedTime(overview.selectedTime, false, true);
    }
}
