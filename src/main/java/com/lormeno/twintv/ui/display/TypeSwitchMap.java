package com.lormeno.twintv.ui.display;

final class TypeSwitchMap {
    static final int[] switchMap;

    static {
    	// Slots are indexed by ordinal and numbered in DateFormatter's case order. Each assignment
    	// is guarded on its own, so a missing constant leaves only its slot at 0.
    	switchMap = new int[DateFormats.values().length];
        try {
            switchMap[DateFormats.TIME.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.EVENT_TIME.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.DATE.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.DAY_FORMAT.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.DAY_DATE.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.DAY_SPINNER.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.OPEN_GRAPH.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
