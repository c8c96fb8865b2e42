/*
 * Holds one user's profile as an ORMLite-persisted row and fills it from a JSON object through
 * parse, which sends each recognised key to its setter. setRoleId also derives type from the role
 * id, and type in turn picks the default avatar drawable in getUserImgRes. The token field has no
 * DatabaseField annotation, so it lives only in memory while the annotated fields are stored.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;

/**
 * 用户信息实体类
 */
@DatabaseTable
public class User extends BaseEntity {
	/**
	 * Audience and role codes; setRoleId yields only MASTER, TEACHER or PARENT, so within this
	 * class the three group codes arrive only through setType.
	 */
	public interface UserType
	{
		public static final int ALL=1;//所有
		public static final int ALLTEACHER=2;//全部老师,包括园长
		public static final int ALLPARENT=3;//全部家长
		public static final int MASTER=4;//园长
		public static final int TEACHER=5;//老师
		public static final int PARENT=6;//家长
	}
	/**
	 * Primary key for the table; parse fills it from either "id" or "stu_id".
	 */
	@DatabaseField(id=true)
	private int id=0;
	@DatabaseField
	private Integer schoolId = 0;
	@DatabaseField
	private String description = "";
	@DatabaseField
	private String schoolName = "";
	@DatabaseField
	private Integer classId = 0;
	@DatabaseField
	private String className = "";
	@DatabaseField
	private Integer RoleId = 0;
	@DatabaseField
	private String userName = "";
	@DatabaseField
	private String phone = "";
	@DatabaseField
	private String password = "";
	@DatabaseField
	private int type=0;
	@DatabaseField
	private int iscansend=0;
	@DatabaseField
	private String userLogo="";
	@DatabaseField
	private String rfToken="";
	/**
	 * Not annotated, so ORMLite does not store it; a user loaded from the database keeps the empty
	 * default until setToken is called.
	 */
	private String token="";
	@DatabaseField
	private long isout=0;
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserLogo() {
		return "http://user.school-app.example//headpic/h"+getId()+".jpg";
	}

	/**
	 * A relative path gets the host base prepended; a value that already starts with it, or a null
	 * or empty string, is stored unchanged. For example, "a.jpg" becomes the base followed by
	 * "a.jpg".
	 */
	public void setUserLogo(String userLogo) {
		if(!TextUtils.isEmpty(userLogo)&&!userLogo.startsWith("http://user.school-app.example/"))
		{
			userLogo = "http://user.school-app.example/" + userLogo;
		}
		this.userLogo = userLogo;
	}

	public long getIsout() {
		return isout;
	}

	public void setIsout(long isout) {
		this.isout = isout;
	}

	public int getIscansend() {
		return iscansend;
	}

	public void setIscansend(int iscansend) {
		this.iscansend = iscansend;
	}

	public String getRfToken() {
		return rfToken;
	}

	public void setRfToken(String rfToken) {
		this.rfToken = rfToken;
	}

	/**
	 * Falls back to the generic drawable for any other type, including the default 0 and the group
	 * codes ALL, ALLTEACHER and ALLPARENT.
	 */
	public int getUserImgRes() {
		int resid = R.drawable.qbtx48;
		switch (type) {
		case UserType.MASTER:
			resid = R.drawable.yztx48;
			break;

		case UserType.TEACHER:
			resid = R.drawable.lstx48;
			break;

		case UserType.PARENT:
			resid = R.drawable.jztx48;
			break;
		}
		return resid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public Integer getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Integer schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	public Integer getRoleId() {
		return RoleId;
	}

	/**
	 * Keeps type in step with the role: the headmaster, teacher and parent roles map to MASTER,
	 * TEACHER and PARENT, and any other id leaves type as it was. The switch unboxes the argument,
	 * so null throws NullPointerException.
	 */
	public void setRoleId(Integer roleId) {
		this.RoleId = roleId;
		switch (RoleId) {
		case Constain.ROLE_HEADMASTER://园长
			type = UserType.MASTER;
			break;
		case Constain.ROLE_TEACHER://老师
			type = UserType.TEACHER;
			break;
		case Constain.ROLE_PARENT://家长
			type = UserType.PARENT;
			break;
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public User parse(JsonReader r, Context ctx) throws AppException {
		try {
			// A non-object value is consumed and the user is returned with its fields untouched.
			if (r.peek() != JsonToken.BEGIN_OBJECT) {
				r.skipValue();
			} else {
				r.beginObject();
				while (r.hasNext()) {
					String key = r.nextName();// 读取key
					// JSON nulls are skipped before dispatch, so the field keeps its previous or
					// default value.
					if (r.peek() == JsonToken.NULL) {
						r.skipValue();
						continue;
					}
					// Keys match case-insensitively; "id" and "stu_id" both write id, so whichever
					// comes later in the object wins.
					if (key.equalsIgnoreCase("id")) {
						setId(r.nextInt());
					} else if (key.equalsIgnoreCase("school_id")) {
						setSchoolId(r.nextInt());
					}else if (key.equalsIgnoreCase("school_name")) {
						setSchoolName(r.nextString());
					}else if (key.equalsIgnoreCase("class_id")) {
						setClassId(r.nextInt());
					}else if (key.equalsIgnoreCase("class_name")) {
						setClassName(r.nextString());
					}
					else if (key.equalsIgnoreCase("cat_default_id")) {
						// Goes through setRoleId so type is derived as well.
						setRoleId(r.nextInt());
					}else if (key.equalsIgnoreCase("name_zh")) {
						setUserName(r.nextString());
					}else if (key.equalsIgnoreCase("password")) {
						setPassword(r.nextString());
					} else if (key.equalsIgnoreCase("phone")) {
						setPhone(r.nextString());
					} else if (key.equalsIgnoreCase("logo")) {
						setUserLogo(r.nextString());
					} else if (key.equalsIgnoreCase("isscansend")) {
						setIscansend(r.nextInt());
					} else if (key.equalsIgnoreCase("isout")) {
						// Read as an int and widened to the long field.
						setIsout(r.nextInt());
					} else if (key.equalsIgnoreCase("rftoken")) {
						setRfToken(r.nextString());
					} else if (key.equalsIgnoreCase("token")) {
						setToken(r.nextString());
					} else if (key.equalsIgnoreCase("stu_id")) {
						setId(r.nextInt());
					} else {
						// Unknown keys are skipped so the reader stays aligned on the next name.
						r.skipValue();
					}
				}
				r.endObject();
			}
			return this;
		} catch (IOException e) {
			e.printStackTrace();
			// Reader I/O and syntax errors surface as AppException.
			throw AppException.json(e);
		}
	}

	public static User parseObject(JsonReader r)
			throws AppException {
		// Builds a fresh instance on each call; parse never reads the null context.
		return new User().parse(r, null);
	}
}
