/*
 * Models a survey with its vote counts and option list, parsed from a JSON object. Two parsers
 * share one key mapping: the static parses reads only the top-level fields, while the instance
 * parse also fills the option list from the opt array through SurveyType.parse. Both return null
 * when the value is not a JSON object, so callers must check for null. getChoiceNum sums votes
 * over the parsed options.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Survey extends Entity {

	private int id;
	private int authorId;
	private String title;
	private String content;
	private String time;
	private int yesCount;
	private int noCount;

	/**
	 * Only filled by parse; after parses it stays empty, so getChoiceNum returns 0.
	 */
	private List<SurveyType> surveyTypeList = new ArrayList<SurveyType>();

	public List<SurveyType> getSurveyTypeList() {
		return surveyTypeList;
	}

	public void setSurveyTypeList(List<SurveyType> surveyTypeList) {
		this.surveyTypeList = surveyTypeList;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getYesCount() {
		return yesCount;
	}

	public void setYesCount(int yesCount) {
		this.yesCount = yesCount;
	}

	public int getNoCount() {
		return noCount;
	}

	public void setNoCount(int noCount) {
		this.noCount = noCount;
	}

	/**
	 * Adds each option's no and yes counts, e.g. options with yes 3/no 1 and yes 2/no 0 give 6;
	 * the top-level yesCount and noCount are not used.
	 */
	public int getChoiceNum() {
		int num = 0;
		for (SurveyType t : surveyTypeList) {
			num += t.getNo();
			num += t.getYes();

		}
		return num;
	}

	public static Survey parses(JsonReader reader) throws AppException {

		Survey entity = new Survey();

		try {
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();

					// A null value is skipped before dispatch, leaving the matching field at its
					// default of 0 or null.
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}

					if (key.equalsIgnoreCase("id"))// 信息ID
					{
						entity.setId(reader.nextInt());
					} else if (key.equalsIgnoreCase("author_id"))
					// 作者ID
					{
						entity.setAuthorId(reader.nextInt());
					} else if (key.equalsIgnoreCase("title"))
					// 标题
					{
						entity.setTitle(reader.nextString());
					} else if (key.equalsIgnoreCase("contents"))
					// 内容简述
					{
						// The JSON key is contents, plural, and is stored as content.
						entity.setContent(reader.nextString());
					}

					else if (key.equalsIgnoreCase("createtime"))
					// 发送时间
					{
						entity.setTime(reader.nextString());
					} else if (key.equalsIgnoreCase("yes"))
					{
						entity.setYesCount(reader.nextInt());
					} else if (key.equalsIgnoreCase("no"))
					{
						// Keys not matched by these branches, opt included, fall to the final else
						// and are skipped, so this parser leaves the option list empty.
						entity.setNoCount(reader.nextInt());
					} else
						reader.skipValue();
				}
				reader.endObject();
			} else {
				reader.skipValue();
				// Null rather than an empty survey marks a non-object value; the value itself was
				// consumed above.
				entity = null;
			}
			return entity;
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

	@Override
	public Survey parse(JsonReader reader, Context ctx) throws AppException {

		// Builds and returns a new Survey; the receiver and ctx are not used.
		Survey entity = new Survey();

		try {
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();

					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}

					if (key.equalsIgnoreCase("id"))// 信息ID
					{
						entity.setId(reader.nextInt());
					} else if (key.equalsIgnoreCase("author_id"))
					// 作者ID
					{
						entity.setAuthorId(reader.nextInt());
					} else if (key.equalsIgnoreCase("title"))
					// 标题
					{
						entity.setTitle(reader.nextString());
					} else if (key.equalsIgnoreCase("contents"))
					// 内容简述
					{
						entity.setContent(reader.nextString());
					}

					else if (key.equalsIgnoreCase("createtime"))
					// 发送时间
					{
						entity.setTime(reader.nextString());
					} else if (key.equalsIgnoreCase("yes"))
					{
						entity.setYesCount(reader.nextInt());
					} else if (key.equalsIgnoreCase("no"))
					{
						entity.setNoCount(reader.nextInt());
					}

					else if (key.equalsIgnoreCase("opt")) {
						// Options are appended in array order; an element that is not an object
						// adds null, since SurveyType.parse returns null for it.
						if (reader.peek() == JsonToken.BEGIN_ARRAY) {
							reader.beginArray();
							while (reader.hasNext()) {
								entity.getSurveyTypeList().add(
										SurveyType.parse(reader));
							}
							reader.endArray();
						}
					} else
						reader.skipValue();
				}
				reader.endObject();
			} else {
				reader.skipValue();
				// As in parses, a non-object value gives null.
				entity = null;
			}
			return entity;
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
