/*
 * Turns the version endpoint's response text into the update plugin's Update. It returns null when
 * the result is not OK or carries no object. The text is reparsed through ObjResult as a byte
 * stream. The download URL is the server's relative path appended to a fixed host prefix, and the
 * must-update flag becomes forced.
 */
package com.norteza.homebridge.teacher.update;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.bean.ObjResult;

import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateParser;

import java.io.ByteArrayInputStream;

/**
 * 把版本接口的返回（bean.Update）转换为更新插件的Update
 */
public class HBUpdateParser extends UpdateParser {
	@Override
	public Update parse(String response) throws Exception {
		ObjResult<com.norteza.homebridge.teacher.bean.Update> result = ObjResult.parseObject(
				new ByteArrayInputStream(response.getBytes()), com.norteza.homebridge.teacher.bean.Update.class,
				AppContext.getInstance());
		com.norteza.homebridge.teacher.bean.Update info = result.getConObj();
		if (!result.OK() || info == null)
			return null;
		Update update = new Update();
		update.setVersionName(info.getVersionName());
		update.setVersionCode(info.getVersionCode());
		update.setUpdateUrl("http://www.update-host.example:80/" + info.getUrl());
		update.setUpdateContent(info.getDes());
		update.setForced(info.IsMustUpdate());
		return update;
	}
}
