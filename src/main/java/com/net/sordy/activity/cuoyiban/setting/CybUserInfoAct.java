/*
 * Shows and edits the signed-in user's profile: nickname, gender and head image. onCreate binds
 * the views, sets up an xUtils BitmapUtils for remote images, then calls getuserinfo. That call's
 * POST response fills the nickname field, the gender label and the head image, and updates the
 * local UserInfo record. Picking a photo through MainPhActivity sets imgpath in onActivityResult,
 * and the gender dialog sets mysex; updateuserinfo reads both when the confirm button is pressed.
 * updateuserinfo posts the changes, saves the returned values locally on a code of 1, sets result
 * 8001 and finishes, using the updateing flag and the shared ProgressDialog pd across its
 * callbacks.
 */
package com.net.sordy.activity.cuoyiban.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.photolib.MainPhActivity;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.ralvevel.jdtshop.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CybUserInfoAct extends Activity{
	
	public BitmapUtils bitmapUtils;//获取网路图片 
	private EditText edtnick;
	private RadioButton radboy,radgirl;
	public static final String KEY_PHOTO_PATH = "photo_path";
	private ImageView imghead,mImgUserIcon;
	/**
	 * Re-entry guard for updateuserinfo: set true before a request starts and cleared on success,
	 * on network failure and when writing the compressed image fails, so repeated taps send only
	 * one request at a time.
	 */
	Boolean updateing = false;
	/**
	 * Also used as the checked index of the gender dialog, whose items are listed in this same 0,
	 * 1, 2 order, and sent as the gender parameter on update.
	 */
	int mysex=2;//0女1男2保密
	
	/**
	 * Path of the photo picked in onActivityResult; updateuserinfo attaches an image only when
	 * this names an existing file.
	 */
	private String imgpath = "",icon;
	private Button btnok;
	
	
	/**
	 * Fetches the profile for the current username and fills the form from the JSON reply; nothing
	 * is sent when no username can be found.
	 */
	public void getuserinfo(){
		
		RequestParams params = new RequestParams();
		if (IntelComInfo.username==null||IntelComInfo.username.equals("")||IntelComInfo.username.equals(null)) {
			//获取用户信息
			DBUtils.getUserInfo();
		}
		// Checked again after DBUtils.getUserInfo, so a username that is still empty skips the
		// request entirely.
		if (IntelComInfo.username==null||IntelComInfo.username.equals("")||IntelComInfo.username.equals(null)) {
		}else{
			// Sends the same suffixed username form that updateuserinfo uses.
			params.addBodyParameter("username",IntelComInfo.username+"_14060");
		
				HttpUtils http = new HttpUtils();
				http.configTimeout(1000*60);
				http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/getUserOrderAndHeadimg.jhtml",params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
										
							}
			
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
			
							}
			
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								updateing = false;
								
								// If the reply is not valid JSON, object stays null, the block
								// below throws and its catch leaves the form unfilled.
								JSONObject object = null;
								try {
									object = new JSONObject(responseInfo.result);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								
								try {
									//0女1男2保密
									String headimg = object.getString("userhead");
									String nickanme = object.getString("nickname");
									//更新用户信息
									UserInfo info = DBUtils.getUserInfo();
									if (info != null) {
										info.setUserImg(headimg);
										info.setNickNname(nickanme);
										info.save();
									}
									
									
									//个人基本信息
									bitmapUtils.display(imghead,
											"http://www.shop.example"+headimg);
									// A literal "null" string from the server is shown as an empty
									// nickname rather than the word null.
									if (nickanme.equals("null")) {
										edtnick.setText("");
									}else{
										edtnick.setText(nickanme);
									}
									// Any value other than 0 or 1 is shown as 保密, but the raw
									// number is still copied into mysex below.
									int gender = object.getInt("gender");
									if (gender==0) {
										txtgender.setText("女");
									}else if(gender==1){
										txtgender.setText("男");
									}else if (gender==2) {
										txtgender.setText("保密");
									}else{
										txtgender.setText("保密");
									}
									mysex = gender;
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
			
							@Override
							public void onFailure(HttpException error, String msg) {
								try {
									pd.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
			
							
						});	
			
		}
	}
	private View mViewLogined;
	private View mViewNotLogined;// 未登陆
	Button personal_login_button;
	private String uid;
	private TextView mTvUid, txtgender;
	
	
	
	/**
	 * Created by each updateuserinfo call and dismissed by its callbacks; getuserinfo's failure
	 * handler also dismisses it, inside a try.
	 */
	ProgressDialog pd;
	/**
	 * Temporary compressed upload copy, kept in a field so the success callback can delete it.
	 */
	File file2;
	
	/**
	 * Posts username, gender, nickname and an optional resized head image, shows upload progress
	 * in pd, and on success stores the returned values and closes the screen.
	 */
	public void updateuserinfo(){
		if(!updateing){
			updateing = true;
			RequestParams params = new RequestParams();
			
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在更新个人信息");
			pd.show();
			
			if (IntelComInfo.username==null||IntelComInfo.username.equals("")||IntelComInfo.username.equals(null)) {
				//获取用户信息
				DBUtils.getUserInfo();
			}
			params.addBodyParameter("username",IntelComInfo.username+"_14060");
			params.addBodyParameter("gender",""+mysex);
			params.addBodyParameter("nickname",edtnick.getText().toString());
			
			
			
			
					// An image part is added only when a single photo was picked earlier and its
					// file still exists.
					File file = new File(imgpath);
					if (file.exists()) {
						
					
					// Downscales the photo before upload, then writes it as a JPEG at quality 100
					// to the external storage root under a millisecond-timestamp name, so repeated
					// uploads do not collide.
					Bitmap bit = getSmallBitmap(file.getPath());
					String filepath = Environment
							.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ System.currentTimeMillis()
							+ ".jpg";
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(new File(filepath));
						bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						updateing = false;
						pd.dismiss();
						ToastUtils.showToast(CybUserInfoAct.this, "更新信息失败，请重试");
						return;
					}
					file2 = new File(filepath);
					
					Log.v("上传的文件名是",filepath);
					// The part is named after the file itself, e.g. 1700000000000.jpg, rather than
					// a fixed field name.
					params.addBodyParameter(file2.getName(),
							file2);
					}
					
			
			HttpUtils http = new HttpUtils();
			http.configTimeout(1000*60);
			http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/cuoyiban/modifyUserInfo.jhtml",params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
									
						}
		
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (isUploading) {
								try {
									// Percent of bytes sent: 300 of 1200 gives 25. A zero total
									// throws here and is swallowed, leaving the message unchanged.
									long cc = current*100/total;
									pd.setMessage("数据提交中"+cc+"%");
								} catch (Exception e) {
									
								}
							}
						}
		
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							updateing = false;
							try {
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							JSONObject object = null;
							try {
								object = new JSONObject(responseInfo.result);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							try {
								// Only a code of 1 counts as success; any other code, or a missing
								// or unparsable reply, shows the retry toast and keeps the screen
								// open.
								if (object.getInt("code")==1) {
									try {
										// Removes the temporary upload copy; when no image was
										// attached, file2 is null or an earlier copy and the catch
										// absorbs the result.
										file2.delete();
									} catch (Exception e) {
									
									}
									
									//更新用户信息
									UserInfo info = DBUtils.getUserInfo();
									info.setNickNname(object.getString("nickname"));
									info.setUserImg(object.getString("headimg"));
									info.setUserTel(object.getString("gender"));
									info.save();
										
									ToastUtils.showToast(CybUserInfoAct.this, "成功更新个人信息");
									// Returns the caller's own intent with result code 8001 before
									// finishing.
									CybUserInfoAct.this.setResult(8001, CybUserInfoAct.this.getIntent());
									CybUserInfoAct.this.finish();
								}else{
									ToastUtils.showToast(CybUserInfoAct.this, "更新信息失败，请重试");
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showToast(CybUserInfoAct.this, "更新信息失败，请重试");
							}
						}
		
						@Override
						public void onFailure(HttpException error, String msg) {
							updateing = false;
							try {
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtils.showToast(CybUserInfoAct.this, "网络错误，更新信息失败，请重试");
						}
		
						
					});		
			
		}
		
		
	}
	/**
	 * Decodes the file scaled down toward 480 wide or 800 high. A 1920x1080 landscape image gives
	 * be = 1920/480 = 4. A 1080x1920 portrait image gives be = 1920/800 = 2. A square image
	 * matches neither branch and keeps be = 1. On any exception it returns null.
	 */
	public Bitmap getSmallBitmap(String filePath) {  
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();  
		    // First pass reads only the dimensions into options without allocating pixels.
		    options.inJustDecodeBounds = true;  
		    
		    BitmapFactory.decodeFile(filePath, options);  
		    
		    int w = options.outWidth;  
		    int h = options.outHeight;  
		    float hh = 800f;//这里设置高度为800f   
		    float ww = 480f;//这里设置宽度为480f     
		    //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可 
		    
		    int be = 1;//be=1表示不缩放    
		    
		    if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
		    	be = (int) (options.outWidth / ww);    
		    } 
		    
		    else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放    
		    	be = (int) (options.outHeight / hh);    
		    }
		    
		    // Integer division can give 0, for example 500/800 when the height is just over the
		    // limit on a landscape check, so this clamps the sample size to at least 1.
		    if (be <= 0)
		    	be = 1;   
		    options.inSampleSize = be;//设置缩放比例  
		    options.inJustDecodeBounds = false;  
		    bitmap = BitmapFactory.decodeFile(filePath,options);  
		    
		    
		    } catch (Exception e) {
		    
		    
		    }
		
		    return bitmap;
	}
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.cybuserinfoact);
		//获取网路图片 	
		 bitmapUtils = BitmapHelp.getBitmapUtils(this.getApplicationContext(),Environment.getExternalStorageDirectory()+"/sordygouwu/");
					// Uses the same placeholder for loading and failure, RGB_565 to halve memory
					// per pixel, and a disk cache under the sordygouwu folder.
					bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
					bitmapUtils
							.configDefaultLoadFailedImage(R.drawable.load_logo);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.configDiskCacheEnabled(true);
		 
		 LinearLayout layout_mypalce = (LinearLayout)findViewById(R.id.layout_mypalce);
		 btnok = (Button)findViewById(R.id.btn_login);
		 edtnick = (EditText)findViewById(R.id.edtnick);
		 radboy = (RadioButton)findViewById(R.id.btn_0);
		 radgirl = (RadioButton)findViewById(R.id.btn_2);
		 txtgender = (TextView)findViewById(R.id.txtgender);
		 
		 btnok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty nickname is refused before any request; whitespace-only text still
				// passes.
				if (edtnick.getText().toString().equals("")) {
					ToastUtils.showToast(CybUserInfoAct.this, "请输入昵称");
				}else{
					updateuserinfo();
				}
			}
		});
		 
		LinearLayout layout_mine_order = (LinearLayout) findViewById(R.id.layout_mine_order);
		LinearLayout layout_mine_gender = (LinearLayout) findViewById(R.id.layout_mine_gender);
			imghead = (ImageView)findViewById(R.id.imghead);
			layout_mine_order.setOnClickListener(new View.OnClickListener() {
				 
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CybUserInfoAct.this, MainPhActivity.class);
						// The photo picker's reply is handled in onActivityResult, which checks
						// only the result code, not this request code.
						CybUserInfoAct.this.startActivityForResult(intent, 4000);
					}
				});
			
			layout_mine_gender.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View view) {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(CybUserInfoAct.this);
					builder.setIcon(R.drawable.app_icon);
					builder.setTitle("请选择性别");
					final String[] sex = {"女","男","保密"};
					// Each tap updates mysex and the label at once; both dialog buttons have empty
					// handlers, so cancelling does not undo a choice.
					builder.setSingleChoiceItems(sex, mysex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
									mysex = which;
									if (which==0) {
										txtgender.setText("女");
									}else if (which==1){
										txtgender.setText("男");
									}else{
										txtgender.setText("保密");
									}
									
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
				}
			});	
			
			layout_mypalce.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updatelocation();
				}
			});
			 
		 
		 
		 TextView tv_mine = (TextView)findViewById(R.id.tv_mine);
		 tv_mine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CybUserInfoAct.this.finish();
			}
		});

				// Called last because its callback writes into imghead, edtnick and txtgender and
				// uses bitmapUtils, all of which are assigned above.
				getuserinfo();
		
		 
	 }
	 
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);
			// Any activity returning result code 9527 is treated as a photo pick, with the path
			// list read from a bundle stored under KEY_PHOTO_PATH.
			if (resultCode == 9527) {
				@SuppressWarnings("unchecked")
				List<String> cc = (List<String>) data.getBundleExtra(
						KEY_PHOTO_PATH).getSerializable(KEY_PHOTO_PATH);
				if (cc!=null) {
					// Exactly one path is required; an empty list or several paths leave imgpath
					// and the shown image unchanged.
					if(cc.size()==1){
						bitmapUtils.display(imghead, cc.get(0));
						imgpath = cc.get(0);
					}
					
				}
			}
	 }
	 /**
	  * Opens CybSetting with request code 30000; its result is not used unless it returns code
	  * 9527.
	  */
	 private void updatelocation() {
			Intent intent = new Intent(this,CybSetting.class);
			startActivityForResult(intent, 30000);
}

}
