package com.syvitia.android.frozenwar.res;

public final class R {
	private R() {}
	public static final class drawable {
		private drawable() {}
		public static final int app_icon_background=0x7f080056;
		public static final int emoji_e001=0x7f080089;
		public static final int emoji_e002=0x7f08008a;
		public static final int emoji_e003=0x7f08008b;
		public static final int emoji_e004=0x7f08008c;
		public static final int emoji_e005=0x7f08008d;
		public static final int emoji_e006=0x7f08008e;
		public static final int emoji_e007=0x7f08008f;
		public static final int emoji_e008=0x7f080090;
		public static final int emoji_e009=0x7f080091;
		public static final int emoji_e00a=0x7f080092;
		public static final int emoji_e00b=0x7f080093;
		public static final int emoji_e00c=0x7f080094;
		public static final int emoji_e00d=0x7f080095;
		public static final int emoji_e00e=0x7f080096;
		public static final int emoji_e00f=0x7f080097;
		public static final int emoji_e010=0x7f080098;
		public static final int emoji_e011=0x7f080099;
		public static final int emoji_e012=0x7f08009a;
		public static final int emoji_e013=0x7f08009b;
		public static final int emoji_e014=0x7f08009c;
		public static final int emoji_e015=0x7f08009d;
		public static final int emoji_e016=0x7f08009e;
		public static final int emoji_e017=0x7f08009f;
		public static final int emoji_e018=0x7f0800a0;
		public static final int emoji_e019=0x7f0800a1;
		public static final int emoji_e01a=0x7f0800a2;
		public static final int emoji_e01b=0x7f0800a3;
		public static final int emoji_e01c=0x7f0800a4;
		public static final int emoji_e01d=0x7f0800a5;
		public static final int emoji_e01e=0x7f0800a6;
		public static final int emoji_e01f=0x7f0800a7;
		public static final int emoji_e020=0x7f0800a8;
		public static final int emoji_e021=0x7f0800a9;
		public static final int emoji_e022=0x7f0800aa;
		public static final int emoji_e023=0x7f0800ab;
		public static final int emoji_e024=0x7f0800ac;
		public static final int emoji_e025=0x7f0800ad;
		public static final int emoji_e026=0x7f0800ae;
		public static final int emoji_e027=0x7f0800af;
		public static final int emoji_e028=0x7f0800b0;
		public static final int emoji_e029=0x7f0800b1;
		public static final int emoji_e02a=0x7f0800b2;
		public static final int emoji_e02b=0x7f0800b3;
		public static final int emoji_e02c=0x7f0800b4;
		public static final int emoji_e02d=0x7f0800b5;
		public static final int emoji_e02e=0x7f0800b6;
		public static final int emoji_e02f=0x7f0800b7;
		public static final int emoji_e030=0x7f0800b8;
		public static final int emoji_e031=0x7f0800b9;
		public static final int emoji_e032=0x7f0800ba;
		public static final int emoji_e033=0x7f0800bb;
		public static final int emoji_e034=0x7f0800bc;
		public static final int emoji_e035=0x7f0800bd;
		public static final int emoji_e036=0x7f0800be;
		public static final int emoji_e037=0x7f0800bf;
		public static final int emoji_e038=0x7f0800c0;
		public static final int emoji_e039=0x7f0800c1;
		public static final int emoji_e03a=0x7f0800c2;
		public static final int emoji_e03b=0x7f0800c3;
		public static final int emoji_e03c=0x7f0800c4;
		public static final int emoji_e03d=0x7f0800c5;
		public static final int emoji_e03e=0x7f0800c6;
		public static final int emoji_e03f=0x7f0800c7;
		public static final int emoji_e040=0x7f0800c8;
		public static final int emoji_e041=0x7f0800c9;
		public static final int emoji_e042=0x7f0800ca;
		public static final int emoji_e043=0x7f0800cb;
		public static final int emoji_e044=0x7f0800cc;
		public static final int emoji_e045=0x7f0800cd;
		public static final int emoji_e046=0x7f0800ce;
		public static final int emoji_e047=0x7f0800cf;
		public static final int emoji_e048=0x7f0800d0;
		public static final int emoji_e049=0x7f0800d1;
		public static final int emoji_e04a=0x7f0800d2;
		public static final int emoji_e04b=0x7f0800d3;
		public static final int emoji_e04c=0x7f0800d4;
		public static final int emoji_e04d=0x7f0800d5;
		public static final int emoji_e04e=0x7f0800d6;
		public static final int emoji_e04f=0x7f0800d7;
		public static final int emoji_e050=0x7f0800d8;
		public static final int emoji_e051=0x7f0800d9;
		public static final int emoji_e052=0x7f0800da;
		public static final int emoji_e053=0x7f0800db;
		public static final int emoji_e054=0x7f0800dc;
		public static final int emoji_e055=0x7f0800dd;
		public static final int emoji_e056=0x7f0800de;
		public static final int emoji_e057=0x7f0800df;
		public static final int emoji_e058=0x7f0800e0;
		public static final int emoji_e059=0x7f0800e1;
		public static final int emoji_e05a=0x7f0800e2;
		public static final int emoji_e05b=0x7f0800e3;
		public static final int emoji_e05c=0x7f0800e4;
		public static final int emoji_e05d=0x7f0800e5;
		public static final int emoji_e05e=0x7f0800e6;
		public static final int emoji_e05f=0x7f0800e7;
		public static final int emoji_e060=0x7f0800e8;
		public static final int emoji_e061=0x7f0800e9;
		public static final int emoji_e062=0x7f0800ea;
		public static final int emoji_e063=0x7f0800eb;
		public static final int emoji_e064=0x7f0800ec;
		public static final int emoji_e065=0x7f0800ed;
		public static final int emoji_e066=0x7f0800ee;
		public static final int emoji_e067=0x7f0800ef;
	}
	public static final class integer {
		private integer() {}
		public static final int com_vk_sdk_AppId=0x7f0b0003;
	}
	public static final class mipmap {
		private mipmap() {}
		public static final int app_icon=0x7f0e0000;
		public static final int app_icon_foreground=0x7f0e0001;
		public static final int app_icon_round=0x7f0e0002;
	}
	public static final class string {
		private string() {}
		public static final int Cancle=0x7f11002e;
		public static final int Message=0x7f11008e;
		public static final int Sure=0x7f1100d0;
		public static final int Title=0x7f1100d1;
		public static final int app_name=0x7f1100ee;
		public static final int facebook_app_id=0x7f110153;
		public static final int facebook_client_token=0x7f110154;
		public static final int fb_login_protocol_scheme=0x7f110158;
		public static final int firebase_database_url=0x7f11015a;
		public static final int game_services_project_id=0x7f11015b;
		public static final int gcm_defaultSenderId=0x7f11015d;
		public static final int google_api_key=0x7f11015e;
		public static final int google_app_id=0x7f11015f;
		public static final int google_crash_reporting_api_key=0x7f110160;
		public static final int google_storage_bucket=0x7f110161;
		public static final int project_id=0x7f110167;
	}
	public static final class style {
		private style() {}
		public static final int TSHFullScreen=0x7f1200ef;
	}
}
