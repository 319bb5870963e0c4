package com.braremex.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.braremex.db.ObandDBManager;

/**
 * Fields that every screen shares: the screen itself as Context, and the database manager.
 */
public class BaseVarActivity extends FragmentActivity {

	public Context mContext;
	public ObandDBManager mDBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public void initDbManager() {
		mDBManager = new ObandDBManager(this);
	}
}
