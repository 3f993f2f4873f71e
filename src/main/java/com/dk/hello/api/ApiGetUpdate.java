/*
 * Builds the app update check request and turns its reply into an Update. getParams sends the
 * stored userId and the installed version code from Util.getVersionCode, both as strings.
 * thisParser reads versionCode, versionName, versionText and downloadUrl from the data object.
 * When data is absent, null or the text "null", or a read throws partway, the Update comes back
 * with only the fields set before that point.
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Update;
import com.dk.hello.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取APP更新
 */
public class ApiGetUpdate extends AbsApi {
	Context context;

	/**
	 * The context is kept so that getParams can look up the installed version code when the
	 * request is built.
	 */
	public ApiGetUpdate(Context context) {
		this.context = context;
	}

	@Override
	public String getKeyUrl() {
		return "habit/getUpdate";
	}

	@Override
	public HttpType getHttpType() {
		return HttpType.POST;
	}

	@Override
	public RequestParams getParams() {
		RequestParams ps = new RequestParams();
		ps.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		ps.add("versionCode", Util.getVersionCode(context) + "");
		return ps;
	}

	@Override
	public ApiParser getParser() {
		return new thisParser();
	}

	@Override
	public JSONObject getParamsJson() {
		return null;
	}

	@Override
	public boolean isJsonPost() {
		return false;
	}

	public class thisParser extends ApiParser {

		@Override
		public Object parse(String response) {
			// super.parse has to run first because jo is read right after it.
			super.parse(response);
			Update info = new Update();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					String data = getString(ApiParser.DATA);
					// A data value of null or the four-letter text "null" skips all reads and
					// returns a blank Update.
					if (data != null && !data.equals("null")) {
						JSONObject dataJo = new JSONObject(data);

						int code = getIntByJSONObject(dataJo, "versionCode");
						info.setVersionCode(code);

						String name = getStringByJSONObject(dataJo,
								"versionName");
						info.setVersionName(name);

						String text = getStringByJSONObject(dataJo,
								"versionText");
						info.setVersionText(text);

						String url = getStringByJSONObject(dataJo, "downloadUrl");
						info.setDownloadUrl(url);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	}
}
