/*
 * Upload variant of the normal request task. It overrides only the work step, passing the request
 * URL, headers and file paths to BaseService.callJSONWithFile. The loading dialog, error handling
 * and commandId-based dispatch of the reply are inherited from NormalAsyncTask.
 */
package cn.qualeria.shCultureCloud.service;

import android.content.Context;

import cn.qualeria.shCultureCloud.dto.Result;
import cn.qualeria.shCultureCloud.dto.request.BaseBo;
import cn.qualeria.shCultureCloud.exception.CallJSONException;
import cn.qualeria.shCultureCloud.exception.CallServiceException;
import cn.qualeria.shCultureCloud.exception.NetworkAvailableException;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件的任务: 以multipart方式发送BaseBo中的文件,应答的处理同NormalAsyncTask
 */
public class FileAsyncTask extends NormalAsyncTask {

	public FileAsyncTask(Context ctx, String title, String content) {
		super(ctx, title, content);
	}

	@Override
	Result excuteTask(BaseBo... params) throws NetworkAvailableException, CallJSONException, CallServiceException {
		// Only the first request object is used; any others are ignored.
		BaseBo bo = params[0];
		Context mContext = ctx.get();
		if (mContext == null) {
			// When ctx no longer yields a context, no request is made and the result is null.
			return null;
		}
		// 没有选择文件时也要发出请求(如只有文字的发布)
		List<String> files = bo.getFiles() == null ? new ArrayList<String>() : bo.getFiles();
		return new BaseService(mContext).callJSONWithFile(bo.getRequestUrl(), null, bo.getHeaders(), files);
	}
}
