/*
 * Lets the user pick an app skin from a server-provided list, or set a custom splash picture from
 * the camera or gallery. On create, SkinLoader runs on TaskExecutor, fetches the skin XML, parses
 * it with parseSkins and posts the list to SkinHandler, which prepends a default entry and fills
 * the grid through SkinAdapter. A tap stores the chosen big image url under currentSkinPrefKey and
 * the splash path under cur_splash_pic, downloading the image first when it is not yet on disk.
 * Camera and gallery results go to a crop screen, and the cropped bitmap is saved as a timestamped
 * JPEG whose path becomes the splash picture.
 */
package com.melnodex.ui.settings;

import com.melnodex.util.DeviceInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;
import com.melnodex.util.widget.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

 public class ChangeSkinActivity extends BaseActivity implements OnClickListener{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_skin);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);
		skinGrid = (GridView) findViewById(R.id.skin_gridview);
		loadingView = (RelativeLayout) findViewById(R.id.loading);
		// The grid stays hidden behind the loading view until SkinHandler receives the parsed
		// list.
		skinGrid.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);

		handler = new SkinHandler();
		skins = new ArrayList<SkinItem>();
		
		skinGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 0 is always the default entry inserted by SkinHandler, so it resets
				// both preferences to default; other positions index skins directly, matching the
				// adapter.
				if (position == 0) {
					PreferenceUtil.putStringAndApply(RingDDApp.getContext(), currentSkinPrefKey, "default");
                    PreferenceUtil.putStringAndApply(RingDDApp.getContext(), "cur_splash_pic", "default");
				} else {
					PreferenceUtil.putStringAndApply(RingDDApp.getContext(), currentSkinPrefKey, skins.get(position).bigImageUrl);
                    final String url = skins.get(position).bigImageUrl;
                    // The cached file name is the url's last segment inside DirManager.getDir(7);
                    // when that file already exists the splash preference is set at once without a
                    // download.
                    final String path = DirManager.getDir(7) + FileUtils2.getLastSegment(url);
                    if (FileUtils2.fileExists(path)) {
                        PreferenceUtil.putStringAndApply(RingDDApp.getContext() , "cur_splash_pic" , path);
                        ToastUtil.show("个性启动图设置成功");
                    }else {
                        // Otherwise the image is fetched on a background task, and the splash
                        // preference is set only when downloadToFileDefault returns true, so a
                        // failed download leaves the previous splash path in place.
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                String tmpPath = path+".tmp";
                                if (ApiUrls.downloadToFileDefault(url,path,true)) {
                                    ToastUtil.show("个性启动图设置成功");
                                    FileUtils2.renameFile(tmpPath,path);
                                    PreferenceUtil.putStringAndApply(RingDDApp.getContext() , "cur_splash_pic" , path);
                                }else {
                                    ToastUtil.show("个性启动图下载失败，请稍候重试");
                                }
                            }
                        });
                    }
				}
				((SkinAdapter)(skinGrid.getAdapter())).notifyDataSetChanged();
			}
		});

		// Loading starts after the listener and handler exist, since SkinLoader posts its result
		// to this handler.
		TaskExecutor.execute(new SkinLoader(handler));
	}
	
	private SkinHandler handler;
	private GridView skinGrid;
	private RelativeLayout loadingView;
	
	/**
	 * Created in onCreate with no looper argument, so it runs on the UI thread and may touch the
	 * grid and loading views.
	 */
	private class SkinHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null list from parseSkins becomes an empty list, so the grid then holds only the
			// default entry.
			skins = (ArrayList<SkinItem>) msg.obj;
			if (skins == null) {
				skins = new ArrayList<SkinItem>();
			}
			// Inserting the default at index 0 shifts every server skin up by one; e.g. three
			// parsed skins give a grid of four, with the first server skin at position 1.
			skins.add(0,new SkinItem("default", "default"));
			skinGrid.setAdapter(new SkinAdapter());
			skinGrid.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Sends nothing when callServerMethod returns null, so the loading view then stays visible and
	 * the grid hidden.
	 */
	private class SkinLoader implements Runnable {
		
		private Handler handler;
		
		public SkinLoader(Handler h) {
			handler = h;
		}

		@Override
		public void run() {
			String skin_params = "&type=vipskins";
            String skin = ApiUrls.callServerMethod(skin_params, "");
            if(skin!=null) {
                AppLog.debug("changeskin", skin);
                // The response text is turned into bytes with the platform charset and parsed as
                // XML; the message with what 1 carries the possibly null list.
                ArrayList<SkinItem> parsedSkins = parseSkins(new ByteArrayInputStream(skin.getBytes()));
                Message msg = handler.obtainMessage(1, parsedSkins);
                handler.sendMessage(msg);
            }
		}
	} 
	
	private class SkinAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return skins == null ? 0 : skins.size();
		}

		@Override
		public Object getItem(int arg0) {
			return skins == null ? 0 : skins.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(ChangeSkinActivity.this).inflate(R.layout.griditem_skin, null, false);
			}
			ImageView skinView = (ImageView) row.findViewById(R.id.skin);
			CheckBox chk = (CheckBox) row.findViewById(R.id.checkbox);
			// The selected skin is re-read from preferences for every row, so notifyDataSetChanged
			// after a tap is enough to move the check mark; with nothing stored, the fallback
			// default matches the default entry's bigImageUrl and position 0 is checked.
			String curSkinUrl = PreferenceUtil.getStringOrDefault(RingDDApp.getContext(), currentSkinPrefKey,"default");
			if (position == 0) {
				skinView.setImageResource(R.drawable.skin_default);
			} else {
                ImageLoader.getInstance().displayImage(skins.get(position).thumbImageUrl, skinView, ImageOptions.getInstance().getLoadingOptions());
			}
			// The checkbox is shown and checked only on the row whose bigImageUrl equals the
			// stored value.
			chk.setVisibility(curSkinUrl.equals(skins.get(position).bigImageUrl) ? View.VISIBLE : View.INVISIBLE);
			chk.setChecked(curSkinUrl.equals(skins.get(position).bigImageUrl) ? true : false);
			return row;
		}
	}
	
	/**
	 * One skin: bigImageUrl is both the stored selection value and the splash download source, and
	 * thumbImageUrl is the image the grid shows.
	 */
	private class SkinItem {
		public SkinItem(){}
		public SkinItem(String big, String thumb){
			this.bigImageUrl = big;
			this.thumbImageUrl = thumb;
		}
		public String bigImageUrl;
		public String thumbImageUrl;
	}
	

	private ArrayList<SkinItem> skins;
    /**
     * Preference key holding the selected skin's big image url, or default.
     */
    private String currentSkinPrefKey = "pref_cur_url";
	
	/**
	 * Returns null when parsing throws one of the caught exceptions or the document has no root;
	 * otherwise a list with one SkinItem per skin element, in document order, possibly empty.
	 */
	private ArrayList<SkinItem> parseSkins(InputStream inputStream) {
		ArrayList<SkinItem> skins = null;
		try {
			Element root = null;
			DocumentBuilderFactory builderFactory = null;
			DocumentBuilder builder = null;
			Document document = null;
			builderFactory = DocumentBuilderFactory.newInstance();
			if (builderFactory != null) {
				// refuse DOCTYPE declarations so no external entities are resolved
				try {
					builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// feature not supported by this parser
				}
				builderFactory.setExpandEntityReferences(false);
				builder = builderFactory.newDocumentBuilder();
				if (builder != null && inputStream != null) {
					document = builder.parse(inputStream);
					if (document != null) {
						root = document.getDocumentElement();
						if (root != null) {
							boolean bHasmore = root.getAttribute("hasmore").equalsIgnoreCase("true") ? true : false;
							// getElementsByTagName searches all descendants of the root, not only
							// its direct children, so nested skin elements are included too.
							NodeList items = root.getElementsByTagName("skin");
							if (items != null) {
								ArrayList<SkinItem> list = new ArrayList<SkinItem>();
								for (int i = 0; i < items.getLength(); i++) {
									Node item = null;
                                    item = items.item(i);
									NamedNodeMap attr = item.getAttributes();
									SkinItem skin = new SkinItem();
									// The img_b and img_s attributes fill the big and thumbnail
									// urls, read through DeviceInfo.getStringAttr.
									skin.bigImageUrl = DeviceInfo.getStringAttr(attr, "img_b");
									skin.thumbImageUrl = DeviceInfo.getStringAttr(attr, "img_s");
									list.add(skin);
								}
								skins = list;
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return skins;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Dropping queued messages keeps a load that finishes after destruction from touching
			// this activity's views.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Camera and gallery both use REQUEST_PICK_PIC, so onActivityResult tells them apart only by
	 * whether the result intent is null.
	 */
	private final int REQUEST_PICK_PIC = 2;
	private final int REQUEST_CROP_IMAGE = 3;
	/**
	 * Name of the camera output file, a millisecond timestamp plus .jpg; onActivityResult rebuilds
	 * the camera Uri from it when the camera returns no intent.
	 */
	private String photoFileName = null;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_camera:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(DirManager.getDir(6), photoFileName)));
			// resolveActivity returning null means no installed app handles the intent, so a toast
			// is shown instead of launching.
			if (RingDDApp.getInstance().getApplicationContext().getPackageManager()
					.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
				ToastUtil.show("请先安装相机");
			} else {
				startActivityForResult(intent, REQUEST_PICK_PIC);
			}
			break;
		case R.id.btn_album:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			if (RingDDApp.getInstance().getApplicationContext().getPackageManager()
					.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
				ToastUtil.show("请先安装相册");
			} else {
				startActivityForResult(intent, REQUEST_PICK_PIC);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_PIC:
				Uri uri = null;
				if (data != null) {
					// A gallery pick returns its image in the result intent, while a camera
					// writing to EXTRA_OUTPUT may return a null intent, hence the fallback to the
					// saved file name.
					uri = data.getData();
				} else if (photoFileName != null) {
					uri = Uri.fromFile(new File(DirManager.getDir(6), photoFileName));
				} else {
					break;
				}
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				// The crop target is three quarters of the screen in each dimension, using integer
				// division; e.g. 1080 by 1920 pixels gives 810 by 1440.
				int width = 3 * metric.widthPixels / 4;
				int height = 3 * metric.heightPixels / 4;
				if (uri == null) {
					ToastUtil.show("相机未提供图片,换个相机试试");
				} else {
					startCrop(uri, width, height, REQUEST_CROP_IMAGE);
				}
				break;
			case REQUEST_CROP_IMAGE:
				Bitmap bm = null;
				// The cropped image is read first from the file path in the returned Uri, and from
				// the data extra only when that decode yields nothing.
				uri = data.getData();
				if (uri != null) {
					bm = BitmapFactory.decodeFile(uri.getPath());
				}
				if (bm == null) {
					Bundle extras = data.getExtras();
					if (extras != null && extras.get("data") != null) {
						bm = (Bitmap) extras.get("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			
				if (bm != null) {
					saveBitmapAsSplash(bm);
				}
				break;
			}
		}
	}
	
	private void saveBitmapAsSplash(Bitmap bm) {
		// The name is a 14-digit timestamp to the second, so two saves within the same second
		// share one path and the later write replaces the earlier file.
		SimpleDateFormat sdf = new  SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date());
		String path = DirManager.getDir(7) + fileName + ".jpg";
		if (saveBitmap(bm, path)) {
			PreferenceUtil.putStringAndApply(this, "cur_splash_pic", path);
		}
	}

	/**
	 * Returns true only when the file could be opened and the stream flushed and closed; the JPEG
	 * is written at quality 100, and an existing file at that path is truncated, since
	 * createNewFile returning false is not treated as failure.
	 */
	boolean saveBitmap(Bitmap bitmap, String path) {
		boolean isSuccess = false;
		File imgFile = new File(path);
		try {
			imgFile.createNewFile();
		} catch (IOException e1) {
			return isSuccess;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imgFile);
		} catch (FileNotFoundException e) {
			return isSuccess;
		}

		bitmap.compress(CompressFormat.JPEG, 100, fos);

		try {
			fos.flush();
			fos.close();
			isSuccess = true;
		} catch (IOException e) {
		}
		return isSuccess;
	}

	/**
	 * The aspect extras equal the output size, so the requested ratio follows the screen;
	 * return-data is false, and the result arrives under requestCode, which onActivityResult
	 * handles as REQUEST_CROP_IMAGE.
	 */
	public void startCrop(Uri uri, int  width, int height, int requestCode) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}
}
