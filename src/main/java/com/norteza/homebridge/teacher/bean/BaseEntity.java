/*
 * Serializable base for beans that read themselves from a JsonReader. Subclasses return their own
 * type from parse and report read failures as AppException.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.Serializable;

/**
 * 基类
 */
public abstract class BaseEntity implements Serializable{
    public abstract <T extends BaseEntity> T parse(JsonReader ar, Context ctx) throws AppException;
}
