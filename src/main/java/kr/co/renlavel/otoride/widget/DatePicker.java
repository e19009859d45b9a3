/*
 * Subclasses the platform date picker and adds only a constructor that takes a context.
 */
package kr.co.renlavel.otoride.widget;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context) {
		super(context);
		
	}
	
}
