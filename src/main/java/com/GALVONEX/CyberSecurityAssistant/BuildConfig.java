package com.GALVONEX.CyberSecurityAssistant;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("false");

    public static final String APPLICATION_ID = "com.GALVONEX.CyberSecurityAssistant";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "prod";

    public static final int VERSION_CODE = 7;

    public static final String VERSION_NAME = "1.2.1";

    // The system property "api.host" points both at another host, e.g. the backend replacement in stubs/.
    public static final String API_BACKEND_URL = System.getProperty("api.host", "https://service.example") + "/backend/app";

    public static final String API_SERVICE_URL = System.getProperty("api.host", "https://service.example") + "/api";
}
