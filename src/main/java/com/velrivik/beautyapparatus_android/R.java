package com.velrivik.beautyapparatus_android;

/* Auto-generated resource class */
public final class R {
  private R() {}
  public static final class layout {
    public static final int activity_start = 2131492954;
    private layout() {}
  }
  public static final class xml {
    public static final int backup_rules = 2132017152;
    public static final int data_extraction_rules = 2132017153;
    public static final int provider_paths = 2132017155;
    private xml() {}
  }
}
