/*
 * Receives PositionEntity results through onLocationGet and onRegecodeGet; LocationTask implements
 * it.
 */
package com.example.map;

import com.example.model.PositionEntity;

public interface OnLocationGetListener {
	public void onLocationGet(PositionEntity entity);
	
	public void onRegecodeGet(PositionEntity entity);
}
