/*
 * Lets the user edit a share text, optionally keep an attached picture, and then send both through
 * the system chooser. The factory methods store the text and path as arguments, and onCreateView
 * reads them into mEdit and mPath. When send is pressed, onClick picks the MIME type from whether
 * mPath is still set.
 */
package com.talmemex.haogougou.share;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmemex.haogougou.R;

import java.io.File;

/**
 * Shows the text (editable) and the picture to share; send hands them to Android's share intent,
 * close drops them. The picture can be taken out before sending.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

	static final String ARG_TEXT = "text";
	static final String ARG_PATH = "path";

	EditText mEdit;
	View mPicRoot;
	String mPath;

	/**
	 * A null path makes onCreateView hide the picture area, so send goes out as text/plain.
	 */
	public static ShareDialogFragment newTextShareDialogFragment(String text) {
		return newImageShareDialogFragment(text, null);
	}

	public static ShareDialogFragment newImageShareDialogFragment(String text, String path) {
		ShareDialogFragment fr = new ShareDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, text);
		args.putString(ARG_PATH, path);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.weibo_share_dialog_title);
		View view = inflater.inflate(R.layout.weibo_share_mblog_view, container, false);
		mEdit = (EditText) view.findViewById(R.id.etEdit);
		mEdit.setText(getArguments().getString(ARG_TEXT));
		mPath = getArguments().getString(ARG_PATH);
		mPicRoot = view.findViewById(R.id.flPic);
		// With an empty or null path there is no picture area. Otherwise the file is decoded at
		// full size into the preview.
		if (TextUtils.isEmpty(mPath)) {
			mPicRoot.setVisibility(View.GONE);
		} else {
			((ImageView) view.findViewById(R.id.ivImage)).setImageBitmap(BitmapFactory.decodeFile(mPath));
		}
		view.findViewById(R.id.ivDelPic).setOnClickListener(this);
		view.findViewById(R.id.btnClose).setOnClickListener(this);
		view.findViewById(R.id.btnSend).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDelPic:
			// Clearing mPath is what turns a later send into text only; the dialog stays open.
			mPath = null;
			mPicRoot.setVisibility(View.GONE);
			break;
		case R.id.btnSend: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, mEdit.getText().toString());
			if (TextUtils.isEmpty(mPath)) {
				intent.setType("text/plain");
			} else {
				intent.setType("image/*");
				// The picture is sent as a file Uri built from the path.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPath)));
			}
			startActivity(Intent.createChooser(intent, getString(R.string.weibo_share_dialog_title)));
			dismiss();
			break;
		}
		// Close, and any other view routed here, dismisses without sending.
		default:
			dismiss();
			break;
		}
	}
}
