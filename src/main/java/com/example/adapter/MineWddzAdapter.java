/*
 * Plain class, not a list adapter, declaring context and string-list fields; both constructors
 * have empty bodies.
 */
package com.example.adapter;

import android.content.Context;

import java.util.List;

public class MineWddzAdapter{
    private Context context;
    private List<String> list;
    
    public MineWddzAdapter(){
	
    }
    public MineWddzAdapter(Context context,List<String> list){
	
    }

}
