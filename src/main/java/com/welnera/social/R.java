package com.welnera.social;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int light_system_bars = 2130968581;
  }

  public static final class color {
    private color() {}

    public static int brand_primary = 2131034145;

    public static int ic_launcher_background = 2131034223;

    public static int page_background = 2131035066;

    public static int splash_background = 2131035081;

    public static int system_bar_background = 2131035088;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_offline = 2131165361;

    public static int ic_stat_onesignal_default = 2131165364;

    public static int splash_branding = 2131165498;

    public static int splash_logo = 2131165499;

    public static int splash_logo_image = 2131165500;
  }

  public static final class id {
    private id() {}

    public static int content = 2131230859;

    public static int fullscreen_container = 2131230936;

    public static int navigation_bar_fill = 2131231049;

    public static int offline = 2131231072;

    public static int offline_message = 2131231073;

    public static int offline_retry = 2131231074;

    public static int offline_title = 2131231075;

    public static int progress = 2131231120;

    public static int root = 2131231134;

    public static int status_bar_fill = 2131231195;

    public static int swipe_refresh = 2131231201;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;

    public static int view_offline = 2131427446;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;

    public static int ic_stat_onesignal_default = 2131558403;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131689474;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755036;

    public static int download_failed = 2131755079;

    public static int download_started = 2131755080;

    public static int error_message = 2131755083;

    public static int error_title = 2131755084;

    public static int gcm_defaultSenderId = 2131755092;

    public static int google_api_key = 2131755093;

    public static int google_app_id = 2131755094;

    public static int google_crash_reporting_api_key = 2131755095;

    public static int google_storage_bucket = 2131755096;

    public static int no_app_for_link = 2131755224;

    public static int offline_message = 2131755227;

    public static int offline_title = 2131755228;

    public static int open_settings = 2131755229;

    public static int permission_denied = 2131755235;

    public static int project_id = 2131755239;

    public static int retry = 2131755240;

    public static int share_via = 2131755245;

    public static int share_visit = 2131755246;

    public static int upload_files = 2131755250;

    public static int upload_gallery = 2131755251;

    public static int upload_record_video = 2131755252;

    public static int upload_take_photo = 2131755253;

    public static int upload_title = 2131755254;
  }

  public static final class style {
    private style() {}

    public static int Theme_Sngine = 2131821401;

    public static int Theme_Sngine_Starting = 2131821402;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 2131951616;

    public static int file_paths = 2131951617;
  }
}
