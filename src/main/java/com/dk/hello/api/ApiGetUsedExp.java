/*
 * Asks the server for a character's total and used experience, sending the stored userId and token
 * as form fields. The parser copies exp and usedExp from the data object into a UsedExp. If data
 * is missing, null or the text "null", the UsedExp is returned untouched, and any parsing
 * exception is printed and swallowed.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.UsedExp;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取角色已经使用过的经验值
 * 
 */
public class ApiGetUsedExp extends AbsApi {

	@Override
	public String getKeyUrl() {
		return "habit/getUsedExp";
	}

	@Override
	public HttpType getHttpType() {
		return HttpType.POST;
	}

	@Override
	public RequestParams getParams() {
		RequestParams ps = new RequestParams();
		ps.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		ps.add("token", HabitSharedPre.instance().getString("token"));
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
			super.parse(response);
			UsedExp info = new UsedExp();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					String data = getString(ApiParser.DATA);
					if (data != null && !data.equals("null")) {
						JSONObject dataJo = new JSONObject(data);
						// exp is set before usedExp, so an exception while reading usedExp still
						// leaves exp filled in.
						info.setExp(getIntByJSONObject(dataJo, "exp"));
						info.setUsedExp(getIntByJSONObject(dataJo, "usedExp"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	}
}
