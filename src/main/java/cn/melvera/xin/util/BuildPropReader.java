/*
 * Loads build.prop from the system root directory into a Properties object once, at construction,
 * and answers every lookup from it.
 */
package cn.melvera.xin.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

class BuildPropReader {

  private final Properties properties;

  /**
   * A missing or unreadable file throws IOException out of open.
   */
  private BuildPropReader() throws IOException {
    properties = new Properties();
    try (FileInputStream in =
        new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
      properties.load(in);
    }
  }

  public static BuildPropReader open() throws IOException {
    return new BuildPropReader();
  }

  public String getProperty(String name, String defaultValue) {
    return properties.getProperty(name, defaultValue);
  }
}
