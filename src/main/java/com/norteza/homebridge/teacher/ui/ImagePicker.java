package com.norteza.homebridge.teacher.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ImagePickerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker extends BaseActivity
{
	private GridView gridView;
	
	private TextView okBtn;
	
	private ImagePickerAdapter adapter;
	
	private List<String> imageList = new ArrayList<String>();
	
	/**
	 * Extra key under which the checked image URIs are returned to the caller.
	 */
	public static String REQUEST_DATA = "picker_list";
	
	/**
	 * Upper limit on checked images, passed to the adapter and shown in the done label.
	 */
	private int CountNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_picker);
		CountNum = getIntent().getIntExtra("count", 9);
		initListener();
		initGrid();
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		// The menu item's action view is a ViewGroup whose first child is the text view used as
		// the done button.
		okBtn = (TextView) ((ViewGroup) menu.findItem(R.id.menu_ok).getActionView()).getChildAt(0);
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OnDone();
			}
		});
		return true;
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}



	private void initGrid()
	{
		GetImages();		
		gridView = (GridView) findViewById(R.id.image_picker_grid);
		adapter = new ImagePickerAdapter(this, imageList, CountNum);
		gridView.setAdapter(adapter);
		adapter.setListener(new ImagePickerAdapter.OnCountChangeListener()
		{
			@Override
			public void OnCountChange(int count)
			{
				if (count > 0)
				{
					// With 3 of 9 images checked the label reads the done word followed by (3/9);
					// with none checked the count is dropped.
					okBtn.setText("完成(" + count + "/" + CountNum + ")");
				}
				else
				{
					okBtn.setText("完成");
				}
			}
		});
	}

	private void GetImages()
	{
		ContentResolver resolver = getContentResolver();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		// Sorting by _ID descending puts the most recently added images first.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media._ID + " DESC");

		// On an empty cursor moveToFirst leaves it after the last row, so the loop does not run
		// and the list stays empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			imageList.add("file://" + cursor.getString(index));
			cursor.moveToNext();
		}
		cursor.close();
	}

	private void initListener()
	{

	}

	private void OnDone()
	{
		ArrayList<String> list = adapter.getCheckedImgList();
		for (String str : list)
		{
			System.out.println(str);
		}
		// The checked list goes back under REQUEST_DATA even when it is empty.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(REQUEST_DATA, list));
		finish();
	}

}
