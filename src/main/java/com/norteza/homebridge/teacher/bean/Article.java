/*
 * Article model filled from one JSON object by parse. The author fields go into the embedded User.
 * Replies and images are appended to the two lists. Thumbnail paths get the site prefix through
 * setThumb. parse and the static parseObject each return a new Article rather than filling the
 * receiver, so callers must use the returned value.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Article extends BaseEntity{

	private int id;	
	private String title;	
	private String thumb;	
	private int view_times;	
	private String Content;
	private String time;
    private int article_type;
    private String StudentName;
    private String MonthText;
	/**
	 * Created up front because parse writes author_name, author_role_id and author_id straight
	 * into this User through getAuthorUser().
	 */
	private User authorUser=new User();
	/**
	 * Starts empty, and parse only appends to it. A setter that stores null makes a later parse of
	 * att_list throw.
	 */
	private List<ArticleImage> attList = new ArrayList<ArticleImage>();
	private List<Reply> replyList = new ArrayList<Reply>();
	private int sysPoint = 0;
	private int customPoint = 0;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	/**
	 * Null or empty input is ignored and the old thumb is kept. A path without the site prefix
	 * gets the prefix in front, so "a/b.jpg" becomes the prefix followed by "a/b.jpg".
	 */
	public void setThumb(String thumb) {
		if(!StringUtils.isEmpty(thumb)){
			if(!thumb.startsWith("http://www.school-portal.example/"))
				 thumb="http://www.school-portal.example/"+thumb;
		this.thumb = thumb;
		}	
	}

	public int getView_times() {
		return view_times;
	}

	public void setView_times(int view_times) {
		this.view_times = view_times;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<ArticleImage> getAttList() {
		return attList;
	}

	public void setAttList(List<ArticleImage> attList) {
		this.attList = attList;
	}

	public List<Reply> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<Reply> replyList) {
		this.replyList = replyList;
	}



	public User getAuthorUser() {
		return authorUser;
	}

	public void setAuthorUser(User authorUser) {
		this.authorUser = authorUser;
	}

	public int getArticle_type() {
		return article_type;
	}

	public void setArticle_type(int article_type) {
		this.article_type = article_type;
	}

	public String getStudentName() {
		return StudentName;
	}

	public void setStudentName(String studentName) {
		StudentName = studentName;
	}

	public String getMonthText() {
		return MonthText;
	}

	public void setMonthText(String monthText) {
		MonthText = monthText;
	}

	/**
	 * Builds and returns a separate Article, so the receiver is never changed. A top-level value
	 * that is not an object is consumed and an empty Article is returned.
	 */
	@Override
	public Article parse(JsonReader ar,Context con) throws AppException
	{
		Article article=new Article();
	     try {
	    	 if(ar.peek()!=JsonToken.BEGIN_OBJECT){
	    		 ar.skipValue();
	    		 return article;
	    	 }
	    	 ar.beginObject();
	    	 while(ar.hasNext()){
	    		 String key=ar.nextName();	    	  
                 // A JSON null is skipped before any typed read, so a null field keeps its default
                 // rather than making nextInt or nextString fail.
                 if(ar.peek()==JsonToken.NULL)
                 {
               	 ar.skipValue();   
               	 continue;
                 }
	    		 // Keys are matched without regard to case. Only the first branch that matches
	    		 // reads the value.
	    		 if(key.equalsIgnoreCase("id"))
	    			 article.setId(ar.nextInt());
	    		     else if(key.equalsIgnoreCase("author_name"))
	    		    	 article.getAuthorUser().setUserName(ar.nextString());
	    		     else if(key.equalsIgnoreCase("createtime"))
	    		    	 article.setTime(ar.nextString());
	    		     else if(key.equalsIgnoreCase("author_role_id"))
	    		    	 article.getAuthorUser().setRoleId(ar.nextInt());
	    		     else if(key.equalsIgnoreCase("view_times"))
	    		    	 article.setView_times(ar.nextInt());
	    		     else if(key.equalsIgnoreCase("contents"))
	    		    	 article.setContent(ar.nextString());
	    		     else if(key.equalsIgnoreCase("author_id"))
	    		    	 article.getAuthorUser().setId(ar.nextInt());
	    			 else if(key.equalsIgnoreCase("article_type_id"))
	    				 article.setArticle_type(ar.nextInt());
	    	    		else if(key.equalsIgnoreCase("month"))
	    	    			article.setMonthText(ar.nextString());
	    	    		else if(key.equalsIgnoreCase("stu_name"))
	    	    			article.setStudentName(ar.nextString());
	    	    		else if(key.equalsIgnoreCase("title"))
	    	    			article.setTitle(ar.nextString());
	    		     else if(key.equalsIgnoreCase("thumb"))
	    		    	 article.setThumb(ar.nextString());
	    		     else if(key.equalsIgnoreCase("reply_list")){
	    		    	 // Each element of reply_list is handed to Reply.parse and appended in
	    		    	 // order. endArray then closes the array so the object loop can go on to
	    		    	 // the next key.
	    		    	 ar.beginArray();
	    		    	 while(ar.hasNext()){
	    		    		 article.getReplyList().add(Reply.parse(ar));
	    		    	 }
	    		    	 ar.endArray();
	    		     }else if(key.equalsIgnoreCase("att_list")){
	    		    	 // If att_list holds something other than an array, it is skipped and
	    		    	 // continue moves to the next key.
	    		    	 if(ar.peek()!=JsonToken.BEGIN_ARRAY){
	    		    		 ar.skipValue();
	    		    		 continue;
	    		    	 }
	    		    	 ar.beginArray();
	    		    	 while(ar.hasNext()){
	    		    		 // Each element is parsed by ArticleImage.parse, and the results are
	    		    		 // appended in order.
	    		    		 article.getAttList().add(ArticleImage.parse(ar));
	    		    	 }
	    		    	 ar.endArray();
	    		     }else if (key.equalsIgnoreCase("cus_p")){
	    				 // cus_p and sys_p are the two point counters. Both stay 0 when they are
	    				 // absent or null.
	    				 article.setCustomPoint(ar.nextInt());
	    			 }
	    				 else if (key.equalsIgnoreCase("sys_p")){
	    					 article.setSysPoint(ar.nextInt());
	    			 	}else
	    		     ar.skipValue();
	    	 }
	    	 ar.endObject();
	     }catch(IOException e){
	    	 e.printStackTrace();
	    	 throw AppException.json(e);
	     }

		return article;
	}
	
	/**
	 * Creates a throwaway Article only to reach parse. The result is the separate instance that
	 * parse returns.
	 */
	public static Article parseObject(JsonReader ar,Context con) throws AppException
	{
		Article article=new Article();
	return article.parse(ar, con);
	}


	public int getCustomPoint() {
		return customPoint;
	}

	public void setCustomPoint(int customPoint) {
		this.customPoint = customPoint;
	}

	public int getSysPoint() {
		return sysPoint;
	}

	public void setSysPoint(int sysPoint) {
		this.sysPoint = sysPoint;
	}
}
