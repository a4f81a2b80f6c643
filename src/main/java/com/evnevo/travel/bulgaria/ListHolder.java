package com.evnevo.travel.bulgaria;

import java.util.ArrayList;

/**
 * Plain mutable holder. The package-visible constructor ignores its byte argument.
 */
final class ListHolder {
    public ArrayList items;
    
    private ListHolder() {
    }
    
    ListHolder(byte b) {
        this();
    }
}
