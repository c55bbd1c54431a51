/*
 * Shows the customer's promo code and lets it be shared through Facebook, Twitter, text message or
 * email. The constructor builds the views, disables the four share rows and posts a request tagged
 * "PromocodeShare". OnResultReceived then fills the message text, stores the four share URLs and
 * the code, and enables the rows. Each row's click handler reads its URL field, so sharing works
 * only after a successful result. The context must be an Activity, because it is cast for fragment
 * and UI-thread access.
 */
package com.prinovia.merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.prinovia.classes.App;
import com.prinovia.classes.Utils;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.FBPromoShareDialog;
import com.prinovia.dialogs.TwitterPromoShareDialog;
import com.prinovia.utils.GatherWS;

import org.json.JSONObject;

/**
* Screen for sharing the customer's promo code
* 
*/
public class PromoCodeShareScreen extends LinearLayout implements GatherWS.GatherWSListener {

  
  private String TAG = getClass().getName();
  Context context;
  Activity act;
  String fb_url,tw_url,txt_msg_url,email_url;
  String promoCodeText;
   
  TextView tv_promoshare_msg_label;


  LikeView likeButton;

  LinearLayout linearLayout_fb,linearLayout_twitter,linearLayout_text_msg,linearLayout_email;
  
  //Constructor and initialization 
  public PromoCodeShareScreen(Context context) {
    super(context);
    this.context = context;
    
    inflate(context, R.layout.share_promocode_screen, this);
    
    act = (Activity) context;
        
    // The like button is set up outside the try block, so a failure here does not lead to the
    // no-network alert below.
    likeButton = (LikeView) findViewById(R.id.BtnFacebookLike);

    likeButton.setVisibility(View.VISIBLE);
    likeButton.setForegroundColor(getResources().getColor(R.color.white_color));
    likeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
    likeButton.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
    likeButton.setLikeViewStyle(LikeView.Style.BOX_COUNT);
    likeButton.setObjectIdAndType("https://brand.example/page", null);
    try {
    TextView tv_share_rmw_label=(TextView) findViewById(R.id.tv_share_rmw_label);
    tv_promoshare_msg_label=(TextView) findViewById(R.id.tv_promoshare_msg_label);
    
    tv_share_rmw_label.setTypeface(App.LightFont(context));
    tv_promoshare_msg_label.setTypeface(App.LightFont(context));
    
    linearLayout_fb=(LinearLayout) findViewById(R.id.linearLayout_fb);
    linearLayout_twitter=(LinearLayout) findViewById(R.id.linearLayout_twitter);
    linearLayout_text_msg=(LinearLayout) findViewById(R.id.linearLayout_text_msg);
    linearLayout_email=(LinearLayout) findViewById(R.id.linearLayout_email);
    
    // Share options stay disabled until the share URLs are received
    linearLayout_fb.setEnabled(false);
    linearLayout_twitter.setEnabled(false);
    linearLayout_text_msg.setEnabled(false);
    linearLayout_email.setEnabled(false);
    
    
    
    linearLayout_fb.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
          // The static isShowing flag stops a second Facebook dialog from opening while one is
          // already shown.
          if(!fb_url.isEmpty() && !FBPromoShareDialog.isShowing)
            new FBPromoShareDialog(context,fb_url).show(act.getFragmentManager(),null);
        
      }
    });
    linearLayout_twitter.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
          if(!tw_url.isEmpty() && !TwitterPromoShareDialog.isShowing) 
          new TwitterPromoShareDialog(context,tw_url).show(act.getFragmentManager(),null); 
          
      }
    });
    linearLayout_text_msg.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
          // The text carries only the share URL, not the promo code itself.
          if(!txt_msg_url.isEmpty())
            sendSMS("You are invited to earn Cash Back using ExamplePay. "+txt_msg_url);
        
      }
    });
    linearLayout_email.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
       
        if(!email_url.isEmpty()){
            (new Thread(new Runnable() {
                @Override
                public void run() {
                 act.runOnUiThread(new Runnable() {
                     public void run() {                            
                     Utils util=new Utils();
                     String htmlBody = util.getHTMLForMailPromoCode(promoCodeText,email_url);
                     util.sendEmail(context, getResources().getString(R.string.Mail_subject_promo_code),htmlBody);
                    }
                 });
                }
              })).start();   
            
        }
        
        
      }
    });
    
  
    // Dismissed in the finally block of OnResultReceived, or in OnErrorReceived. OnGatherWSComplete
    // does nothing here.
    MainActivity.getInstance().ProgressDialogShow();
    // Any exception from view lookup, listener setup or sending the request lands in the catch
    // below, which shows the no-network alert on the UI thread.
    GatherWS.sendPOSTRequest(App.serviceUrl+"customers/"+App.getCustomerId()+"/promoshare", null, "PromocodeShare");
    } catch (Exception e) {
    	e.printStackTrace();
    	 act.runOnUiThread(new Runnable() {
             public void run() {            
             Utils.showAlert(context, R.string.no_network);
    	 }
         });
    }
    
   
  }
  
  
  
  @SuppressLint("NewApi")
  private void sendSMS(String msg) {
    try {
      // From KitKat on, the intent is aimed at the default SMS app when one is set; otherwise any
      // app that accepts plain-text sends may handle it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)            
      {
          String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);

          Intent sendIntent = new Intent(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

          if (defaultSmsPackageName != null)
          {
              sendIntent.setPackage(defaultSmsPackageName);
          }
          
          act.startActivity(sendIntent);
           
      }
      else
      {
          // Older releases open the messaging app by its MIME type and pass the text in the
          // "sms_body" extra.
          Intent smsIntent = new Intent(Intent.ACTION_VIEW);

          smsIntent.setType("vnd.android-dir/mms-sms");
          smsIntent.putExtra("sms_body",msg);
          
          act.startActivity(smsIntent);
      }
      
    } catch (Exception e) {
      // If no activity can handle the intent, startActivity throws, and the exception is printed
      // and otherwise ignored.
      e.printStackTrace();
    }  
    
  }

 
  @Override
  public void OnResultReceived(final JSONObject result, final String tag) {
    switch (tag) {

      case "PromocodeShare":
    	  
        JSONObject myJsonObj;
        
        try {
          // getString throws when a key is absent, which stops the rest of the block. The message
          // text is set only if promocode, cbonsignup and cbonfirsttxn all exist, and the rows are
          // enabled only if all five later values are read. Example: a reply without "emurl"
          // updates the text and three URLs but leaves every row disabled.
          myJsonObj = result.getJSONObject("data");
          tv_promoshare_msg_label.setText(Html.fromHtml("Share your person promo code <b><font color=\"#0898bf\">"
                  + myJsonObj.getString("promocode") + "</font></b> with your friends and receive $"
                  + myJsonObj.getString("cbonsignup") + " for every friend that signs up and enter your code.\n\n\n\n<br />When they make their first transaction you will receive another $"
            + myJsonObj.getString("cbonfirsttxn")));
          
            fb_url= myJsonObj.getString("fburl");
            tw_url= myJsonObj.getString("twurl");
            txt_msg_url= myJsonObj.getString("smurl");
            email_url= myJsonObj.getString("emurl");
            promoCodeText=myJsonObj.getString("promocode");
            
            linearLayout_fb.setEnabled(true);
            linearLayout_twitter.setEnabled(true);
            linearLayout_text_msg.setEnabled(true);
            linearLayout_email.setEnabled(true);
            
        } catch (final Exception e) {
          e.printStackTrace();
        } finally {
          // Runs on success and on failure, so the dialog shown in the constructor closes once a
          // result arrives.
          MainActivity.getInstance().ProgressDialogDismiss();
          
         
        }
        break;
        
    }
      
  }

  @Override
  public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
      // A failed request closes the progress dialog and shows why.
      if (tag.equals("PromocodeShare")) {
          MainActivity.getInstance().ProgressDialogDismiss();
          // optString gives an empty string when the error body has no "message".
          Utils.showAlert(context, result.optString("message"));
      }
  }

  @Override
  public void OnGatherWSComplete(String tag) {
  }
  
}
