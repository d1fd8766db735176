package br.com.obnomex.logistica;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.obnomex.logistica";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "site";
  public static final int VERSION_CODE = 67;
  public static final String VERSION_NAME = "0.1.66";
  public static final String DEFAULT_API_URL = "https://delivery.example";
  public static final String PRODUCTION_API_URL = "https://delivery.example";
  public static final boolean DEFAULT_SERVER_MODE = true;
  public static final boolean ENABLE_ROUTE_PLANNING = false;
  public static final String PRIVACY_POLICY_URL = "https://delivery.example/privacidade";
  public static final String SUPPORT_EMAIL = "help@delivery.example";
  public static final String TERMS_URL = "https://delivery.example/termos";
  public static final boolean ENABLE_IN_APP_APK_UPDATE = true;
  public static final String BILLING_PRODUCT_ID = "logistica_mensal_9899";
  public static final boolean BILLING_REQUIRED = true;
  public static final boolean HAS_MAPS_API_KEY = false;
}
