/*
 * Holds pass-through methods that each return their argument unchanged. Every plugin method sends
 * its reply value through one of them before resolving.
 */
package com.peldeza.ipff.plugin;

import java.util.HashMap;

public class GetVersion {
  public String getVer(String value) {
    return value;
  }
  public String initializeSdk(String value) { return value; }
  public String getUserPosition(String value) { return value; }
  public HashMap<String, String> getMapDetails(HashMap<String, String> value) { return value; }
  public String finalizeSdk(String value) { return value; }
  public String pause(String value) { return value; }
  public String resume(String value) { return value; }
}
