package com.system.qmqb.util;

/**
 * Result of AreaPickerDialog: names = {province, city}, values = {province value, city value}.
 */
public interface AreaSelectListener {
    void sure(String[] names, String[] values);
}
