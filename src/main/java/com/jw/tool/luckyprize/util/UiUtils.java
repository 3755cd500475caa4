/*
 * Static screen helpers: wiring a RecyclerView, building a prize label from its position, showing
 * alert dialogs titled with the app name, and one static slot holding an object that any caller
 * can set, read or clear.
 */
package com.jw.tool.luckyprize.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

import com.jw.tool.luckyprize.R;

public class UiUtils {
	/**
	 * Returns silently when the view, layout manager or adapter is null. setHasFixedSize(true)
	 * tells RecyclerView that adapter changes do not alter its own size.
	 */
	public static void setupRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManger,
                                         RecyclerView.Adapter adapter, DividerItemDecoration decor) {
        if (recyclerView == null || layoutManger == null || adapter == null) {
            return;
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.addItemDecoration(decor);
        recyclerView.setAdapter(adapter);
    }
	
	/**
	 * Position 0 uses the first-prize string; any other i formats i+1 into the numbered string, so
	 * i=2 gives 3.
	 */
	public static String getPrizeLabel(Context context,int i){
		if(i==0){
			return context.getString(R.string.new_page_prize_first);
		}else{
			return String.format(context.getString(R.string.new_page_prize_number), i+1);
		}
	}
    /**
     * BOTH adds OK and cancel buttons that share one listener, which tells them apart by its
     * button argument. OK adds only the positive button.
     */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener, DialogButtons buttons){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(message);
        if(buttons == DialogButtons.BOTH){
            builder.setPositiveButton(context.getString(R.string.message_box_ok), listener);
            builder.setNegativeButton(context.getString(R.string.message_box_cancle), listener);
        }
        else if(buttons == DialogButtons.OK){
            builder.setPositiveButton(context.getString(R.string.message_box_ok), listener);
        }
        builder.show();
    }
    
    public static void showCustomDialog(Context context, String message, DialogInterface.OnClickListener listener,
    		DialogButtons buttons,String okText,String cancleText){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(message);
        if(buttons == DialogButtons.BOTH){
            builder.setPositiveButton(okText, listener);
            builder.setNegativeButton(cancleText, listener);
        }
        else if(buttons == DialogButtons.OK){
            // With OK alone, okText is unused; the button shows the standard OK string.
            builder.setPositiveButton(context.getString(R.string.message_box_ok), listener);
        }
        builder.show();
    }

    public enum DialogButtons{
        BOTH,
        OK
    }
    
    /**
     * One slot for the whole process: each set replaces the previous object, which stays
     * referenced until cleared.
     */
    private static Object sharedObject;
    
    public static void setSharedObject(Object obj) {
        UiUtils.sharedObject = obj;
    }

    public static Object getSharedObject() {
        return sharedObject;
    }
    
    public static void clearSharedObject() {
    	UiUtils.sharedObject = null;
    }
}
