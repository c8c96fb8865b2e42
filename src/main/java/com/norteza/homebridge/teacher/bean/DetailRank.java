/*
 * Represents one entry of a score and coin history and turns its numeric type codes into a
 * readable label. The static parse reads a single JSON object from a JsonReader, copying
 * recognised keys into fields and skipping null values and unknown keys, so absent fields stay 0
 * or null. getReason later reads pstype, priType and subType to choose a fixed Chinese label.
 * RankDetailList calls parse once per element of a JSON array.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.Serializable;

public class DetailRank implements Serializable {
    /**
     * Every field is a primitive or a String, so default Java serialization handles the whole
     * object without extra code.
     */
    private int id;
    private int pstype;
    private int priType;
    private int subType;
    private String time;
    private int score;
    private int coin;
    private String content;
    private int relateid;

    /**
     * Picks the label by checking pstype first, then priType, then subType within that priType.
     * The same subType can give different labels under different priType values: subType 103 gives
     * 发布教师必读 under priType 1 but 回复教师必读 under priType 12.
     */
    public String getReason() {

        String reason = "";
        // A pstype of 1 returns 园长加分 whatever priType and subType hold, so this check must stay
        // ahead of the switch.
        if (pstype == 1) {
            reason = "园长加分";
        } else
            switch (priType) {
                case 1:
                    switch (subType) {
                        case 225:
                            reason = "鼓励";
                            break;
                        case 226:
                            reason = "感谢信";
                            break;
                        case 103:
                            reason = "发布教师必读";
                            break;
                        case 104:
                            reason = "发布家长必读";
                            break;
                        case 105:
                            reason = "发布安全";
                            break;
                        case 106:
                            reason = "发布政策";
                            break;
                        case 101:
                            reason = "发布话题";
                            break;
                        case 252:
                            reason = "发布通知";
                            break;
                        case 75:
                            reason = "发布月评价";
                            break;
                        case 73:
                            reason = "发表文章";
                            break;
                        case 222:
                            reason = "发布照片";
                            break;
                        case 227:
                            reason = "发布作业";
                            break;
                        case 229:
                            reason = "发布学期评价";
                            break;
                        case 102:
                            reason = "发布求助";
                            break;
                    }
                    break;
                case 2:
                    switch (subType) {
                        case 73:
                            reason = "回复文章";
                            break;
                        case 75:
                            reason = "回复月评价";
                            break;
                        case 228:
                            reason = "回复作业";
                            break;
                        case 229:
                            reason = "回复学期评价";
                            break;
                    }
                    break;
                // priType 4 ignores subType and yields its single label whenever pstype is not 1.
                case 4:
                    reason = "俱乐部分享";
                    break;
                case 5:
                    switch (subType) {
                        case 200:
                            reason = "参与调查";
                            break;
                    }
                    break;
                case 6:
                    switch (subType) {
                        case 222:
                            reason = "分享照片";
                            break;
                    }
                    break;
                case 12:
                    switch (subType) {
                        case 103:
                            reason = "回复教师必读";
                            break;
                        case 104:
                            reason = "回复家长必读";
                            break;
                        case 105:
                            reason = "回复安全";
                            break;
                        case 106:
                            reason = "回复政策";
                            break;
                        case 101:
                            reason = "回复话题";
                            break;
                        case 102:
                            reason = "回复求助";
                            break;
                    }
                    break;
                case 13:
                    switch (subType) {
                        case 252:
                            reason = "回复通知";
                            break;
                    }
                    break;
                case 11:
                    switch (subType) {
                        case 249:
                            reason = "发红花";
                            break;
                        case 248:
                            reason = "发金花";
                            break;
                    }
                    break;
                // As with priType 4, subType is not consulted for priType 10.
                case 10:
                    reason = "求助采纳";
                    break;
            }
        return reason;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPstype() {
        return pstype;
    }

    public void setPstype(int pstype) {
        this.pstype = pstype;
    }

    public int getPriType() {
        return priType;
    }

    public void setPriType(int priType) {
        this.priType = priType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRelateid() {
        return relateid;
    }

    public void setRelateid(int relateid) {
        this.relateid = relateid;
    }

    /**
     * Builds a DetailRank from the reader's current value and leaves the reader just past it, so
     * it can be called repeatedly inside an array loop. A createtime value must have at least ten
     * characters, because only its first ten are kept; a shorter one throws
     * StringIndexOutOfBoundsException, which the IOException handler does not catch.
     */
    public static DetailRank parse(JsonReader jsonReader) throws AppException {
        DetailRank detailRank = new DetailRank();
        try {
            // A value that is not an object is consumed, and an empty DetailRank with default
            // fields is returned rather than null, so the caller's list still gains one element.
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                jsonReader.skipValue();
            } else {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    // A JSON null is skipped before the key is examined, so a null under any key
                    // leaves that field at its default instead of failing in nextInt or
                    // nextString.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.skipValue();
                    } else if (key.equalsIgnoreCase("id")) {
                        detailRank.setId(jsonReader.nextInt());
                    } else if (key.equalsIgnoreCase("pri_type_id")) {
                        detailRank.setPriType(jsonReader.nextInt());
                    } else if (key.equalsIgnoreCase("p_s_type_id")) {
                        detailRank.setPstype(jsonReader.nextInt());
                    } else if (key.equalsIgnoreCase("sub_type_id")) {
                        detailRank.setSubType(jsonReader.nextInt());
                    } else if (key.equalsIgnoreCase("createtime")) {
                        // keep only the date part (yyyy-MM-dd)
                        detailRank.setTime(jsonReader.nextString().substring(0, 10));
                    } else if (key.equalsIgnoreCase("score")) {
                        detailRank.setScore(jsonReader.nextInt());
                    } else if (key.equalsIgnoreCase("coin")) {
                        detailRank.setCoin(jsonReader.nextInt());
                    } else if (key.equalsIgnoreCase("related_id")) {
                        detailRank.setRelateid(jsonReader.nextInt());
                    } else if (key.equalsIgnoreCase("contents")) {
                        detailRank.setContent(jsonReader.nextString());
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Reader failures are rethrown through AppException.json, so callers only need to
            // handle AppException.
            throw AppException.json(e);
        }
        return detailRank;
    }
}
