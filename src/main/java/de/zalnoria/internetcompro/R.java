package de.zalnoria.internetcompro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int text_color=0x7f050000;
    }
    public static final class drawable {
        public static final int black=0x7f020000;
        public static final int blue=0x7f020001;
        public static final int btn_custom=0x7f020002;
        public static final int grey=0x7f020003;
        public static final int logo_pro_72=0x7f020004;
        public static final int orange=0x7f020005;
    }
    public static final class id {
        public static final int activate=0x7f070003;
        public static final int download=0x7f070006;
        public static final int linearLayout1=0x7f070000;
        public static final int relativeLayout1=0x7f070004;
        public static final int textView1=0x7f070002;
        public static final int textView2=0x7f070001;
        public static final int textView3=0x7f070005;
        public static final int textView4=0x7f070007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int activate=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int download=0x7f040005;
        public static final int hello=0x7f040000;
        public static final int notInstalled=0x7f040004;
        public static final int text=0x7f040003;
    }
    public static final class style {
        public static final int Button=0x7f060000;
        public static final int CustomButton=0x7f060001;
    }
}
