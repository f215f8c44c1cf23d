package com.example.webviewjsinjector;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=2130837598;
	}
    public static final class string {
        public static final int app_name=2131361805;
	}

    public static final class style {
        public static final int AppBaseTheme=2131427463;
	    public static final int AppTheme=2131427464;
	}
}
