/*
 * Image attached to an article, read from one JSON object by the static parse. URLs are made
 * absolute by setUrl. The author User is resolved while reading author_id, either from the
 * logged-in user or from the local user DAO through AppContext. The instance parse required by
 * BaseEntity just calls the static one.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.utils.StringUtils;

import java.io.IOException;

public class ArticleImage extends BaseEntity{

	/**
	 * Stores url as given and does not apply the normalizing done in setUrl.
	 */
	public ArticleImage(String url) {
		this.url = url;
	}

	public ArticleImage() {
	}

	private int id;
	private int articleId;
	private String url;
	private String urlThumb;
	private String imgDes;
	private String time;
	private int authorId;
	private int sysPoint = 0;
	private int cusPoint = 0;
	private User authorUser;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		if(!StringUtils.isEmpty(url)){
			if(!url.contains("www.school-portal.example"))
				url="http://www.school-portal.example/"+url;
			if(!url.startsWith("http://") && !url.startsWith("https://"))
				url="http://"+url;
			this.url = url;
		}
	}
	/**
	 * Always returns a new ArticleImage. A top-level value that is not an object is skipped, and
	 * an empty image is returned.
	 */
	public static ArticleImage parse(JsonReader ar) throws AppException
	{
		ArticleImage ai=new ArticleImage();
		try {
	    	 if(ar.peek()!=JsonToken.BEGIN_OBJECT){
	    		 ar.skipValue();
	    		 return ai;
	    	 }
	    	 ar.beginObject();
	    	 while(ar.hasNext()){
	    		 String key=ar.nextName();
                 // JSON nulls are consumed and skipped, so the typed reads below never meet a null
                 // token.
                 if(ar.peek()==JsonToken.NULL)
                 {
               	 ar.skipValue();
               	 continue;
                 }
	    		 if(key.equalsIgnoreCase("article_id"))
	    			 ai.setArticleId(ar.nextInt());
	    		 else if(key.equalsIgnoreCase("createtime"))
	    			 ai.setTime(ar.nextString());
	    		 else if(key.equalsIgnoreCase("img_des"))
	    			 ai.setImgDes(ar.nextString());
				 else if(key.equalsIgnoreCase("id"))
					 ai.setId(ar.nextInt());
				 else if(key.equalsIgnoreCase("url_thumb"))
					 ai.setUrlThumb(ar.nextString());
				 else if(key.equalsIgnoreCase("url"))
					 ai.setUrl(ar.nextString());
				 else if(key.equalsIgnoreCase("cus_p"))
					 ai.setCusPoint(ar.nextInt());
				 else if(key.equalsIgnoreCase("sys_p"))
					 ai.setSysPoint(ar.nextInt());
				 else if(key.equalsIgnoreCase("title"))
					 ai.setImgDes(ar.nextString());
				 else if(key.equalsIgnoreCase("author_id")){
					 ai.setAuthorId(ar.nextInt());
					 if(ai.getAuthorId()== AppContext.getInstance().getLoginUid()){
						 ai.setAuthorUser(AppContext.getInstance().getLoginInfo());
					 }else {
						 ai.setAuthorUser(AppContext.getInstance().getHelper().getUserDao().QueryForId(ai.getAuthorId()));
					 }
				 }
             else
            	    ar.skipValue();
             
	    		 
	    	 }
	    	 ar.endObject();
	     }catch(IOException e){
	    	 e.printStackTrace();
	    	 throw AppException.json(e);
	     }
		return ai;
		
	}

	public String getUrlThumb() {
		return urlThumb;
	}

	public void setUrlThumb(String urlThumb) {
		this.urlThumb = urlThumb;
	}

	public String getImgDes() {
		return imgDes;
	}

	public void setImgDes(String imgDes) {
		this.imgDes = imgDes;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSysPoint() {
		return sysPoint;
	}

	public void setSysPoint(int sysPoint) {
		this.sysPoint = sysPoint;
	}

	public int getCusPoint() {
		return cusPoint;
	}

	public void setCusPoint(int cusPoint) {
		this.cusPoint = cusPoint;
	}


	/**
	 * Ignores both the receiver and ctx, and returns a new instance from the static parse.
	 */
	@Override
	public ArticleImage parse(JsonReader ar, Context ctx) throws AppException {
		return ArticleImage.parse(ar);
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public User getAuthorUser() {
		return authorUser;
	}

	public void setAuthorUser(User authorUser) {
		this.authorUser = authorUser;
	}
}
