package com.lormeno.twintv.ui.display;

final class TypeSwitchMap {
    static final int[] switchMap;

    static {
    	// Slots are indexed by field value minus one. Each assignment is guarded on its own, so a
    	// missing field leaves only its slot at 0.
    	switchMap = new int[DateFormats.a().length];
        try {
            switchMap[DateFormats.c - 1] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.a - 1] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.b - 1] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.e - 1] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.d - 1] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.f - 1] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            TypeSwitchMap.switchMap[DateFormats.g - 1] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
