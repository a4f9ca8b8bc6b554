/*
 * Hands out subdirectories of a fixed folder under external storage, creating each one on request
 * if it is absent.
 */
package com.client.sdk.api.util;

import android.os.Environment;

import java.io.File;

public final class StorageDirs 
{
  /**
   * Resolved once, at class load, from the external storage directory path.
   */
  private static String rootDir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/QPlus/api").toString();

  /**
   * The File is returned whether or not mkdirs succeeds, so callers get the path even if it could
   * not be created.
   */
  private static File ensureDir(String paramString) {
    File localFile = new File(paramString);
    if (!localFile.exists()) {
      localFile.mkdirs();
    }
    return localFile;
  }

  public static File getImageDir() {
    return ensureDir(new StringBuilder(String.valueOf(rootDir)).append("/image").toString());
  }
  public static File getRoomDir() {
    return ensureDir(new StringBuilder(String.valueOf(rootDir)).append("/room").toString());
  }
  public static File getVoiceDir() {
    return ensureDir(new StringBuilder(String.valueOf(rootDir)).append("/voice").toString());
  }
  public static File getCrashDir() {
    return ensureDir(new StringBuilder(String.valueOf(rootDir)).append("/crash").toString());
  }
}
