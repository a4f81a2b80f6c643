package com.evnevo.travel.bulgaria;

import java.util.ArrayList;

/**
 * Plain mutable holder.
 */
final class ListHolder {
    public ArrayList items;
}
