package com.syladex.fairytale.alipay.chn_00001;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int AppBackgroundColor=0x7f050000;
        public static final int BgColor=0x7f050006;
        public static final int TextColorBlack=0x7f050001;
        public static final int TextColorBlue=0x7f050003;
        public static final int TextColorGray=0x7f050004;
        public static final int TextColorRed=0x7f050005;
        public static final int TextColorWhite=0x7f050002;
        public static final int black=0x7f050008;
        public static final int white=0x7f050007;
        public static final int yellow=0x7f050009;
    }
    public static final class drawable {
        public static final int bg2=0x7f020000;
        public static final int blackbg=0x7f020001;
        public static final int btn_back=0x7f020002;
        public static final int btn_blue=0x7f020003;
        public static final int btn_red=0x7f020004;
        public static final int cell1=0x7f020005;
        public static final int cell2=0x7f020006;
        public static final int cell3=0x7f020007;
        public static final int cell4=0x7f020008;
        public static final int cell5=0x7f020009;
        public static final int cell6=0x7f02000a;
        public static final int cell7=0x7f02000b;
        public static final int episode11=0x7f02000c;
        public static final int episode12=0x7f02000d;
        public static final int episode13=0x7f02000e;
        public static final int episode1_title=0x7f02000f;
        public static final int episode21=0x7f020010;
        public static final int episode22=0x7f020011;
        public static final int episode23=0x7f020012;
        public static final int episode2_title=0x7f020013;
        public static final int episode31=0x7f020014;
        public static final int episode32=0x7f020015;
        public static final int episode33=0x7f020016;
        public static final int episode3_title=0x7f020017;
        public static final int episode41=0x7f020018;
        public static final int episode42=0x7f020019;
        public static final int episode43=0x7f02001a;
        public static final int episode4_title=0x7f02001b;
        public static final int episode51=0x7f02001c;
        public static final int episode52=0x7f02001d;
        public static final int episode53=0x7f02001e;
        public static final int episode5_title=0x7f02001f;
        public static final int episode61=0x7f020020;
        public static final int episode62=0x7f020021;
        public static final int episode63=0x7f020022;
        public static final int episode6_title=0x7f020023;
        public static final int episodefooter=0x7f020024;
        public static final int footer=0x7f020025;
        public static final int ic_launcher=0x7f020026;
        public static final int info=0x7f020027;
        public static final int info_btn=0x7f020028;
        public static final int infoicon=0x7f020029;
        public static final int syladex_logo=0x7f02002a;
        public static final int mail_btn=0x7f02002b;
        public static final int navbar=0x7f02002c;
        public static final int nocolor=0x7f02002d;
        public static final int titlebar=0x7f02002e;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f080020;
        public static final int LinearLayout02=0x7f08001e;
        public static final int LinearLayout03=0x7f08001c;
        public static final int adbar=0x7f080025;
        public static final int backbtn=0x7f080018;
        public static final int frameLayout=0x7f080001;
        public static final int frameLayout1=0x7f080011;
        public static final int infobtn=0x7f08000f;
        public static final int leftFrameLayout=0x7f080019;
        public static final int leftProgressBar=0x7f080022;
        public static final int leftbtn=0x7f08001a;
        public static final int leftbtntitle=0x7f08001b;
        public static final int linearLayout1=0x7f080012;
        public static final int linearLayout10=0x7f080002;
        public static final int linearLayout11=0x7f080005;
        public static final int linearLayout2=0x7f080014;
        public static final int linearLayout3=0x7f080003;
        public static final int linearLayout4=0x7f080010;
        public static final int linearLayout5=0x7f080007;
        public static final int linearLayout6=0x7f080009;
        public static final int linearLayout7=0x7f08000b;
        public static final int linearLayout8=0x7f08000c;
        public static final int linearLayout9=0x7f08000e;
        public static final int longxilogo=0x7f080008;
        public static final int mailbtn=0x7f08000d;
        public static final int relativeLayout1=0x7f080004;
        public static final int rightFrameLayout=0x7f08001d;
        public static final int rightProgressBar=0x7f080023;
        public static final int rightbtn=0x7f08001f;
        public static final int rightbtntitle=0x7f080021;
        public static final int titlebar=0x7f08000a;
        public static final int titlebarbg=0x7f080006;
        public static final int videoView=0x7f080024;
        public static final int videobg=0x7f080016;
        public static final int videocellimage=0x7f080017;
        public static final int videolist=0x7f080015;
        public static final int videolistbg=0x7f080013;
        public static final int videolistviewbg=0x7f080000;
    }
    public static final class layout {
        public static final int mainvideolist=0x7f030000;
        public static final int mainvideolistcell=0x7f030001;
        public static final int subvideolist=0x7f030002;
        public static final int subvideolistcell=0x7f030003;
        public static final int videoplayer=0x7f030004;
    }
    public static final class raw {
        public static final int syladex_android=0x7f040000;
    }
    public static final class string {
        public static final int Cancel=0x7f060022;
        public static final int DIALOG_CANCEL=0x7f060004;
        public static final int DIALOG_DOWNLOAD=0x7f060005;
        public static final int DIALOG_OK=0x7f060003;
        public static final int DIALOG_TITLE=0x7f060002;
        public static final int Ensure=0x7f060021;
        public static final int MSG001=0x7f06000f;
        public static final int MSG002=0x7f060010;
        public static final int MSG003=0x7f060011;
        public static final int MSG004=0x7f060012;
        public static final int MSG005=0x7f060013;
        public static final int PAYPAL_INIT=0x7f06000d;
        public static final int PAYPAL_INIT_ERR=0x7f06000e;
        public static final int PAY_TITLE=0x7f060001;
        public static final int TEXT_CONTINUE_DOWNLOAD=0x7f060007;
        public static final int TEXT_DOWNLOADING=0x7f06000a;
        public static final int TEXT_DOWNLOAD_COMPLETE=0x7f060009;
        public static final int TEXT_FREE=0x7f06000b;
        public static final int TEXT_PLAY=0x7f06000c;
        public static final int TEXT_TO_DOWNLOAD=0x7f060006;
        public static final int TEXT_WAITTO_DOWNLOAD=0x7f060008;
        public static final int activity_remote_service_binding=0x7f060014;
        public static final int app_name=0x7f060000;
        public static final int bodyHint=0x7f06001a;
        public static final int charsetHint=0x7f06001d;
        public static final int check_sign_failed=0x7f060023;
        public static final int confirm_install=0x7f060020;
        public static final int confirm_install_hint=0x7f06001f;
        public static final int notify_urlHint=0x7f06001c;
        public static final int out_trade_noHint=0x7f060018;
        public static final int partnerHint=0x7f060016;
        public static final int remote_call_failed=0x7f060015;
        public static final int sellerHint=0x7f060017;
        public static final int signTypeHint=0x7f06001e;
        public static final int subjectHint=0x7f060019;
        public static final int total_feeHint=0x7f06001b;
    }
    public static final class style {
        public static final int AlipayBGCanvas320x480=0x7f070000;
        public static final int AlipayDealQueryContentText320x480=0x7f070007;
        public static final int AlipayEditText320x480=0x7f07000f;
        public static final int AlipayInfoText320x480=0x7f070013;
        public static final int AlipayInputCanvas320x480=0x7f070001;
        public static final int AlipayInputContentText320x480=0x7f070006;
        public static final int AlipayInputEditText320x480=0x7f07000d;
        public static final int AlipayInputLongNameText320x480=0x7f070004;
        public static final int AlipayListInfoCenterText320x480=0x7f07000a;
        public static final int AlipayListInfoLineText320x480=0x7f07000b;
        public static final int AlipayListInfoMoneyText320x480=0x7f070009;
        public static final int AlipayLoginPasswordInputEditText320x480=0x7f07000e;
        public static final int AlipayMoneyInputEditText320x480=0x7f070010;
        public static final int AlipayMoneyUnit320x480=0x7f07000c;
        public static final int AlipayNormalButtonStyle320x480=0x7f070011;
        public static final int AlipayNormalText320x480=0x7f070008;
        public static final int AlipayRadioButtonStyle320x480=0x7f070012;
        public static final int InfoText320x480=0x7f070003;
        public static final int InputLongNameBeforeEditText320x480=0x7f070005;
        public static final int InputLongNameTextBeforeEdit320x480=0x7f070002;
    }
}
