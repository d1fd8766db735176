package br.com.obnomex.logistica;

public final class R {
  private R() {}

  public static final class color {

    public static int brand_accent = 0x7f060022;

    public static int brand_bg = 0x7f060023;

    public static int brand_danger = 0x7f060024;

    public static int brand_muted = 0x7f060025;

    public static int brand_surface = 0x7f060026;

    public static int brand_text = 0x7f060027;

    public static int ic_launcher_background = 0x7f060047;

    private color() {}
  }

  public static final class drawable {

    public static int ic_launcher_foreground = 0x7f080077;

    public static int ic_launcher_icon = 0x7f080078;

    public static int ic_notification = 0x7f08007d;

    private drawable() {}
  }

  public static final class mipmap {

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;

    public static int ic_launcher_round = 0x7f0d0002;

    private mipmap() {}
  }

  public static final class string {

    public static int app_name = 0x7f0f001e;

    public static int gcm_defaultSenderId = 0x7f0f0063;

    public static int google_api_key = 0x7f0f0067;

    public static int google_app_id = 0x7f0f0068;

    public static int google_crash_reporting_api_key = 0x7f0f0069;

    public static int google_storage_bucket = 0x7f0f006a;

    public static int marketplace_banner = 0x7f0f00ab;

    public static int privacy_policy_url = 0x7f0f00b2;

    public static int project_id = 0x7f0f00b3;

    public static int support_email = 0x7f0f00c2;

    public static int terms_url = 0x7f0f00c6;

    private string() {}
  }

  public static final class style {

    public static int Theme_LogisticaEntregas = 0x7f10010d;

    private style() {}
  }

  public static final class xml {

    public static int network_security_config = 0x7f120002;

    private xml() {}
  }
}
