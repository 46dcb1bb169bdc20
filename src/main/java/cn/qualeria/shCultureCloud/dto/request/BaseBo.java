/*
 * Collects a request's URL, headers and optional file paths, plus either form parameters or a
 * single body object, and renders the payload with toString. An instance from newInstance(url)
 * renders its key=value pairs, and one from newInstance(url, body) renders the body as JSON. The
 * private constructor forces use of these factories, which fix that choice for the life of the
 * instance.
 */
package cn.qualeria.shCultureCloud.dto.request;

import cn.qualeria.shCultureCloud.util.CommonUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 参数实体基类
 * 
 * @ClassName: BaseBo
 * 
 */
public class BaseBo {

	private String requestUrl = "";

	private Map<String, Object> maps = new HashMap<String, Object>();

	private Map<String, String> headers = new HashMap<String, String>();

	/**
	 * Created lazily by addFiles, so getFiles returns null until a path is added.
	 */
	private List<String> files;

	private boolean userBodyPara;

	private Object body;

	private BaseBo() {

	}

	/**
	 * Form-parameter request: toString joins the entries in maps.
	 */
	public static BaseBo newInstance(String url) {
		BaseBo mBaseBo = new BaseBo();
		mBaseBo.requestUrl = url;
		mBaseBo.userBodyPara = false;
		return mBaseBo;
	}

	public static BaseBo newInstance(String url, Object body) {
		BaseBo mBaseBo = new BaseBo();
		mBaseBo.requestUrl = url;
		mBaseBo.userBodyPara = true;
		mBaseBo.body = body;
		return mBaseBo;
	}

	public void putValue(String key, Object value) {
		maps.put(key, value);
	}

	public void putHeaderValue(String key, String value) {
		headers.put(key, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void addFiles(String filePath) {
		if (files == null) {
			files = new ArrayList<String>();
		}
		files.add(filePath);
	}

	public List<String> getFiles() {
		return files;
	}

	public Map<String, Object> getMaps() {
		return maps;
	}

	/**
	 * The three clear methods reset only requestUrl and maps; headers, files, body and the form or
	 * JSON choice stay as they were.
	 */
	public void clearData() {
		requestUrl = "";
		maps.clear();
	}

	public void clearDataWithGuid() {
		requestUrl = "";
		maps.clear();
		UUID.randomUUID();
	}

	public void clearDataWithOutGuid() {
		requestUrl = "";
		maps.clear();
	}

	@Override
	public String toString() {
		// Pairs are joined by &, in HashMap iteration order rather than insertion order. A null
		// value, or one whose conversion returns null, adds only its separator.
		if (!userBodyPara) {
			StringBuffer sb = new StringBuffer();
			boolean isFirst = true;
			Set<String> keys = maps.keySet();
			for (String key : keys) {
				if (!isFirst) {
					sb.append("&");
				} else {
					isFirst = false;
				}
				String utf8Str = maps.get(key) == null ? null : CommonUtil.transformStringToUtf8(maps.get(key)
						.toString());
				if (utf8Str != null) {
					sb.append(key + "=" + utf8Str);
				}
			}
			return sb.toString();
		}
		return JSON.toJSONString(body);
	}
	
	/**
	 * Builds the key=value form every time, even for an instance made with a body, which it
	 * ignores; values go through the same rules as the form branch of toString.
	 */
	public String toGetTypeString() {
		StringBuffer sb = new StringBuffer();
		boolean isFirst = true;
		Set<String> keys = maps.keySet();
		for (String key : keys) {
			if (!isFirst) {
				sb.append("&");
			} else {
				isFirst = false;
			}
			String utf8Str = maps.get(key) == null ? null : CommonUtil.transformStringToUtf8(maps.get(key)
					.toString());
			if (utf8Str != null) {
				sb.append(key + "=" + utf8Str);
			}
		}
		return sb.toString();
	}
}
