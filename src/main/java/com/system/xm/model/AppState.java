/*
 * Holds process-wide static state shared through static accessors: the current customer, the
 * province list and an index that starts at 0; customer and provinces stay null until set.
 */
package com.system.xm.model;

import java.util.List;

public class AppState {
  public static CustomerDTO2 customer;
  private static int index = 0;
  public static List<Province2> provinces;

  public static int getIndex() {
    return index;
  }

  public static void setIndex(int index) {
    AppState.index = index;
  }

  public static void setCustomer(CustomerDTO2 customer) {
    AppState.customer = customer;
  }

  public static void setProvinces(List<Province2> provinces) {
    AppState.provinces = provinces;
  }

  public static List<Province2> getProvinces() {
    return provinces;
  }

  public static CustomerDTO2 getCustomer() {
    return customer;
  }
}
