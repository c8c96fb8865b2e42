/*
 * Holds one day's summary text fields plus a recipe and a photo list, filled from a JSON object by
 * parse. Each known key is routed to a setter, Cook.parse or ArticleImage.parse; unknown keys and
 * null values are skipped, so absent fields stay null and the photo list stays empty.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Summary extends BaseEntity {
	private String outdoor;
	private String sleep;
	private String homework;
	private String lesson;
	private String eat;
	private List<ArticleImage> imageList = new ArrayList<ArticleImage>(); // 照片列表
	private Cook cook;

	public Cook getCook() {
		return cook;
	}

	public void setCook(Cook cook) {
		this.cook = cook;
	}

	public String getOutdoor() {
		return outdoor;
	}

	public void setOutdoor(String outdoor) {
		this.outdoor = outdoor;
	}

	public String getSleep() {
		return sleep;
	}

	public void setSleep(String sleep) {
		this.sleep = sleep;
	}

	public String getHomework() {
		return homework;
	}

	public void setHomework(String homework) {
		this.homework = homework;
	}

	public String getLesson() {
		return lesson;
	}

	public void setLesson(String lesson) {
		this.lesson = lesson;
	}

	public String getEat() {
		return eat;
	}

	public void setEat(String eat) {
		this.eat = eat;
	}

	public List<ArticleImage> getImageList() {
		return imageList;
	}

	public void setImageList(List<ArticleImage> imageList) {
		this.imageList = imageList;
	}

	@Override
	public Summary parse(JsonReader reader, Context context)
			throws AppException {

		// A new instance is built and returned; the receiver is not modified.
		Summary entity = new Summary();

		try {
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {

				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();

					// Null values must be consumed before dispatch, since nextString on a NULL
					// token would fail.
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}

					if (key.equalsIgnoreCase("eat"))
					{
						entity.setEat(reader.nextString());
					} else if (key.equalsIgnoreCase("lessons"))
					{
						// The JSON key is the plural lessons while the field is lesson.
						entity.setLesson(reader.nextString());
					} else if (key.equalsIgnoreCase("homework"))
					{
						entity.setHomework(reader.nextString());
					} else if (key.equalsIgnoreCase("sleep"))
					{
						entity.setSleep(reader.nextString());
					} else if (key.equalsIgnoreCase("outdoor"))
					// 外出情况
					{
						entity.setOutdoor(reader.nextString());
					} else if (key.equalsIgnoreCase("cook_book")) {
						entity.setCook(Cook.parse(reader));
					} else if (key.equalsIgnoreCase("att_list")) // 照片
					{
						// att_list must hold an array here, as beginArray is called without a
						// peek; each element is appended to the same imageList.
						reader.beginArray();
						while (reader.hasNext()) {
							entity.getImageList().add(ArticleImage.parse(reader));
						}
						reader.endArray();
					} else {
						reader.skipValue();
					}

				}

				reader.endObject();
			} else {
				// A non-object value is consumed so the caller's reader stays aligned, and an
				// empty summary is returned.
				reader.skipValue();
			}
			return entity;
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
