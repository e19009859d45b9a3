/*
 * Subclasses the platform time picker and adds only a constructor that takes a context.
 */
package kr.co.renlavel.otoride.widget;

import android.content.Context;

public class TimePicker extends android.widget.TimePicker {

	public TimePicker(Context context) {
		super(context);		
	}

}
