package com.solrarel.clm.clm_android_ninja_base;

/**
 * Resource ids of this library.
 */
public final class R {
    private R() {
    }

    public static final class raw {
        public static final int matrix_config = 2131558404;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623968;

        private string() {
        }
    }
}
