/*
 * Carries one help question and its answer, linked to a parent category by ServiceQATypeID. The
 * four data fields are marked @Expose for Gson and are read and written through getters, setters
 * and two constructors. The class is Serializable.
 */
package com.example.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class HelpThreeModel implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;

	@Expose
	private String ServiceQAContentID;// ServiceQAContentID 数据ID

	@Expose
	private String ServiceQATypeID;// ServiceQATypeID 父类数据ID

	@Expose
	private String ServiceQContent;// ServiceQContent 问题内容

	@Expose
	private String ServiceAContent;// ServiceAContent 答复内容

	public String getServiceQAContentID() {
		return ServiceQAContentID;
	}

	public void setServiceQAContentID(String serviceQAContentID) {
		ServiceQAContentID = serviceQAContentID;
	}

	public String getServiceQATypeID() {
		return ServiceQATypeID;
	}

	public void setServiceQATypeID(String serviceQATypeID) {
		ServiceQATypeID = serviceQATypeID;
	}

	public String getServiceQContent() {
		return ServiceQContent;
	}

	public void setServiceQContent(String serviceQContent) {
		ServiceQContent = serviceQContent;
	}

	public String getServiceAContent() {
		return ServiceAContent;
	}

	public void setServiceAContent(String serviceAContent) {
		ServiceAContent = serviceAContent;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "HelpThreeModel [ServiceQAContentID=" + ServiceQAContentID + ", ServiceQATypeID=" + ServiceQATypeID
				+ ", ServiceQContent=" + ServiceQContent + ", ServiceAContent=" + ServiceAContent + "]";
	}

	public HelpThreeModel(String serviceQAContentID, String serviceQATypeID, String serviceQContent,
			String serviceAContent) {
		super();
		ServiceQAContentID = serviceQAContentID;
		ServiceQATypeID = serviceQATypeID;
		ServiceQContent = serviceQContent;
		ServiceAContent = serviceAContent;
	}

	
	public HelpThreeModel() {
		super();
	}

}
