package it.zaldalia.paranoiddifferenze;

public final class R {
    public static final class anim {
        public static final int diag_fade_in=0x7f040000;
        public static final int diag_fade_out=0x7f040001;
        public static final int layout_fadein=0x7f040002;
        public static final int zoomfade_in=0x7f040003;
    }
    public static final class array {
        public static final int spinnerTimeLabels=0x7f090000;
        public static final int spinnerTimeValues=0x7f090001;
    }
    public static final class attr {
        public static final int src=0x7f010000;
    }
    public static final class color {
        public static final int pauseCurtain=0x7f070001;
        public static final int redCurtain=0x7f070000;
        public static final int timeCurtain=0x7f070003;
        public static final int timerAlarm=0x7f070005;
        public static final int timerNorm=0x7f070004;
        public static final int winCurtain=0x7f070002;
    }
    public static final class dimen {
        public static final int labelSize=0x7f080000;
    }
    public static final class drawable {
        public static final int alert_icon=0x7f020000;
        public static final int app_001=0x7f020001;
        public static final int bg_dialog_bad=0x7f020002;
        public static final int bg_dialog_good=0x7f020003;
        public static final int bg_menu=0x7f020004;
        public static final int button_menu=0x7f020005;
        public static final int button_menu_dis=0x7f020006;
        public static final int button_menu_norm=0x7f020007;
        public static final int button_menu_press=0x7f020008;
        public static final int button_menu_sel=0x7f020009;
        public static final int button_pause=0x7f02000a;
        public static final int button_pause_dis=0x7f02000b;
        public static final int button_pause_norm=0x7f02000c;
        public static final int button_pause_press=0x7f02000d;
        public static final int button_pause_sel=0x7f02000e;
        public static final int customheader_bg=0x7f02000f;
        public static final int found=0x7f020010;
        public static final int found_indicator=0x7f020011;
        public static final int found_not=0x7f020012;
        public static final int great=0x7f020013;
        public static final int great_it=0x7f020014;
        public static final int hint=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int logo_big=0x7f020017;
        public static final int logo_site=0x7f020018;
        public static final int logo_small=0x7f020019;
        public static final int marker=0x7f02001a;
        public static final int pause=0x7f02001b;
        public static final int pause_it=0x7f02001c;
        public static final int ready_for_a_new_challenge=0x7f02001d;
        public static final int time_is_up=0x7f02001e;
        public static final int try_again=0x7f02001f;
        public static final int well_done=0x7f020020;
        public static final int zoom_div=0x7f020021;
        public static final int zoom_in=0x7f020022;
        public static final int zoom_in_dis=0x7f020023;
        public static final int zoom_in_norm=0x7f020024;
        public static final int zoom_in_press=0x7f020025;
        public static final int zoom_in_sel=0x7f020026;
        public static final int zoom_out=0x7f020027;
        public static final int zoom_out_dis=0x7f020028;
        public static final int zoom_out_norm=0x7f020029;
        public static final int zoom_out_press=0x7f02002a;
        public static final int zoom_out_sel=0x7f02002b;
    }
    public static final class id {
        public static final int buttonGetPacks=0x7f0c0028;
        public static final int buttonHelp=0x7f0c001f;
        public static final int buttonHint=0x7f0c0015;
        public static final int buttonMixPacks=0x7f0c0026;
        public static final int buttonPause=0x7f0c0013;
        public static final int buttonPlay=0x7f0c001d;
        public static final int buttonStats=0x7f0c001e;
        public static final int buttonZoomDiv=0x7f0c0010;
        public static final int buttonZoomIn=0x7f0c000f;
        public static final int buttonZoomOut=0x7f0c0011;
        public static final int contextMenuDelData=0x7f0c002b;
        public static final int contextMenuUninst=0x7f0c002c;
        public static final int dialogHiSchemes=0x7f0c0005;
        public static final int dialogHiScore=0x7f0c0004;
        public static final int dialogHiTime=0x7f0c0006;
        public static final int expPackItemButton=0x7f0c0009;
        public static final int expPackItemIcon=0x7f0c0007;
        public static final int expPackItemLabel=0x7f0c0008;
        public static final int expPackItemProgressBar=0x7f0c000a;
        public static final int gameMenuSound=0x7f0c0029;
        public static final int gameMenuVib=0x7f0c002a;
        public static final int helpWebView=0x7f0c0003;
        public static final int icon=0x7f0c0000;
        public static final int imageErrors=0x7f0c0017;
        public static final int img1=0x7f0c000d;
        public static final int img2=0x7f0c000e;
        public static final int labelErrors=0x7f0c0016;
        public static final int labelHint=0x7f0c0014;
        public static final int layoutFIV=0x7f0c000c;
        public static final int ll=0x7f0c000b;
        public static final int logoSite=0x7f0c001c;
        public static final int logoSmall=0x7f0c001b;
        public static final int overlay=0x7f0c001a;
        public static final int overlayCurtain=0x7f0c0019;
        public static final int overlayImage=0x7f0c0020;
        public static final int overlayImageMsg=0x7f0c0024;
        public static final int overlayMsg=0x7f0c0025;
        public static final int overlaySchemes=0x7f0c0022;
        public static final int overlayScore=0x7f0c0021;
        public static final int overlayTime=0x7f0c0023;
        public static final int redcurtain=0x7f0c0018;
        public static final int spinnerTime=0x7f0c0027;
        public static final int timerLabel=0x7f0c0012;
        public static final int tvPack=0x7f0c0002;
        public static final int tvWarning=0x7f0c0001;
    }
    public static final class layout {
        public static final int contextmenuheader=0x7f030000;
        public static final int dialoghelp=0x7f030001;
        public static final int dialogstats=0x7f030002;
        public static final int exp_pack_list_item=0x7f030003;
        public static final int game=0x7f030004;
        public static final int mainmenu=0x7f030005;
        public static final int overlay=0x7f030006;
        public static final int packlist=0x7f030007;
        public static final int spinner_time_view=0x7f030008;
    }
    public static final class menu {
        public static final int gamemenu=0x7f0b0000;
        public static final int schemepackcontext=0x7f0b0001;
    }
    public static final class raw {
        public static final int bump=0x7f050000;
        public static final int err03=0x7f050001;
        public static final int los02=0x7f050002;
        public static final int ok02=0x7f050003;
        public static final int ok04=0x7f050004;
        public static final int tap04=0x7f050005;
        public static final int win01=0x7f050006;
        public static final int win03=0x7f050007;
    }
    public static final class string {
        public static final int app_name=0x7f060002;
        public static final int assetHelpFile=0x7f060003;
        public static final int broken_download=0x7f06002d;
        public static final int broken_url=0x7f060027;
        public static final int broken_zip=0x7f06002a;
        public static final int buttonGetPacks=0x7f060010;
        public static final int buttonHelp=0x7f060009;
        public static final int buttonMixPacks=0x7f06000f;
        public static final int buttonPause=0x7f06001c;
        public static final int buttonPlay=0x7f060004;
        public static final int buttonStats=0x7f060008;
        public static final int checkSound=0x7f060006;
        public static final int checkVibration=0x7f060007;
        public static final int contextMenuAlert=0x7f060014;
        public static final int contextMenuDelData=0x7f060016;
        public static final int contextMenuUninst=0x7f060015;
        public static final int curtainPause=0x7f06001d;
        public static final int deleted=0x7f060018;
        public static final int deleting=0x7f060017;
        public static final int diagTitleHelp=0x7f06000a;
        public static final int diagTitleStats=0x7f06000b;
        public static final int dialogAboutPacks=0x7f06001a;
        public static final int dialogAboutPacksOk=0x7f06001b;
        public static final int dialogLongPress=0x7f060025;
        public static final int dialogLongPressOk=0x7f060026;
        public static final int done_unzip=0x7f06002f;
        public static final int download=0x7f060000;
        public static final int elapsed=0x7f060021;
        public static final int gameMenuSound=0x7f060023;
        public static final int gameMenuVib=0x7f060024;
        public static final int gameover=0x7f06001e;
        public static final int hiSchemes=0x7f06000d;
        public static final int hiScore=0x7f06000c;
        public static final int hiTime=0x7f06000e;
        public static final int newPacksAvailable=0x7f060030;
        public static final int nextlevel=0x7f06001f;
        public static final int no_dl_or_write=0x7f060028;
        public static final int notDeleted=0x7f060019;
        public static final int notif_title=0x7f06002b;
        public static final int pack_ready=0x7f060029;
        public static final int redownload=0x7f060001;
        public static final int schemes=0x7f060022;
        public static final int score=0x7f060020;
        public static final int settings=0x7f060005;
        public static final int spinnerTime=0x7f060013;
        public static final int start_download=0x7f06002c;
        public static final int start_unzip=0x7f06002e;
        public static final int toastHaveYouInstalled=0x7f060011;
        public static final int toastNoPacks=0x7f060012;
    }
    public static final class style {
        public static final int button=0x7f0a0000;
        public static final int dialogLeftCol=0x7f0a0003;
        public static final int dialogRightCol=0x7f0a0002;
        public static final int label=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] ZoomImageView = {
            0x7f010000
        };
        public static final int ZoomImageView_src=0;
    }
}
