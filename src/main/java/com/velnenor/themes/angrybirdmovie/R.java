package com.velnenor.themes.angrybirdmovie;

public final class R {
    public static final class drawable {
        public static final int banner = 0x7f020000;
        public static final int bg_eyes = 0x7f020001;
        public static final int blackbird_bitmap = 0x7f020002;
        public static final int eye = 0x7f020003;
        public static final int overlay_bg = 0x7f020004;
        public static final int redbird_bitmap = 0x7f020005;
        public static final int semc_theme_lockscreen_wallpaper = 0x7f020006;
        public static final int semc_theme_preview = 0x7f020007;
        public static final int yellowbird_bitmap = 0x7f020008;
    }

    public static final class xml {
        public static final int skin_info = 0x7f030000;
        public static final int wp_config = 0x7f030001;
    }

    public static final class bool {
        public static final int is_tablet = 0x7f040000;
    }

    public static final class string {
        public static final int live_wallpaper = 0x7f050000;
        public static final int semc_theme_title = 0x7f050001;
        public static final int semc_wallpaper_description = 0x7f050002;
    }

    public static final class attr {
    }

}
