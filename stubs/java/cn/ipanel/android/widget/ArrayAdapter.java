/*
 * A small working replacement of the outside library's ArrayAdapter, written for this project
 * from its callers: the platform's android.widget.ArrayAdapter under this name.
 */
package cn.ipanel.android.widget;

import android.content.Context;

import java.util.List;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
