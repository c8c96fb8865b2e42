/*
 * Holds one survey option, its content, image links and yes/no vote counts, parsed from a JSON
 * object by the static parse. Image paths are normalised by setUrl so that relative paths gain the
 * portal base address.
 */
package com.norteza.homebridge.teacher.bean;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.Serializable;

public class SurveyType implements Serializable {

	private int vote_id;
	private String Contents;
	private int parent_id;

	private String url;
	private String url_thumb;
	private int yes;
	private int no;
	/**
	 * Not set by parse; it stays 0 unless setCount is called.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public static SurveyType parse(JsonReader reader) throws AppException {

		// Keys are matched case-insensitively; the JSON id goes to vote_id.
		SurveyType entity = new SurveyType();
		try {

			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				// 遍历all
				while (reader.hasNext()) {
					String key = reader.nextName();

					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}

					if (key.equalsIgnoreCase("id"))
					{
						entity.setVote_id(reader.nextInt());
					} else if (key.equalsIgnoreCase("contents"))
					{
						entity.setContents(reader.nextString());
					} else if (key.equalsIgnoreCase("parent_id"))
					{
						entity.setParent_id(reader.nextInt());
					} else if (key.equalsIgnoreCase("url"))
					{
						entity.setUrl(reader.nextString());
					} else if (key.equalsIgnoreCase("url_thumb"))
					// 图片缩率图
					{
						entity.setUrl_thumb(reader.nextString());
					} else if (key.equalsIgnoreCase("yes")) {
						entity.setYes(reader.nextInt());
					} else if (key.equalsIgnoreCase("no")) {
						entity.setNo(reader.nextInt());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else {
				reader.skipValue();
				// A non-object value returns null, which callers such as the option loop in Survey
				// add to their list as is.
				entity = null;
			}
			return entity;
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Null or empty input is stored unchanged; a value already containing the base address is
		// kept; any other value is prefixed, e.g. img/a.jpg becomes the base address followed by
		// img/a.jpg.
		if (TextUtils.isEmpty(url))
			this.url = url;
		else if (url.contains("http://www.school-portal.example/"))
			this.url = url;
		else
			this.url = "http://www.school-portal.example/" + url;
	}

	public String getUrl_thumb() {
		return url_thumb;
	}

	public void setUrl_thumb(String url_thumb) {
		// Unlike url, the thumbnail path is stored as given with no prefix.
		this.url_thumb = url_thumb;
	}

	public int getYes() {
		return yes;
	}

	public void setYes(int yes) {
		this.yes = yes;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public int getVote_id() {
		return vote_id;
	}

	public void setVote_id(int vote_id) {
		this.vote_id = vote_id;
	}

	public String getContents() {
		return Contents;
	}

	public void setContents(String contents) {
		Contents = contents;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

}
