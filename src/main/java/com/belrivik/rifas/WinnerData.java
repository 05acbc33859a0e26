/*
 * Holds one drawn winner's ticket number, name and phone for display.
 */
package com.belrivik.rifas;

public final class WinnerData {
    public int number;
    public String name;
    public String phone;
}
