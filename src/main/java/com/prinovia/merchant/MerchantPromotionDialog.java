/*
 * Shows the current merchant's promotions in a centered dialog over a fully dimmed screen.
 * onCreateDialog sets up the window, and onCreateView builds the content from
 * App.getCurrentMerchant(): a header with the merchant's name, then one inflated row per promotion
 * with its image from the shared ImageLoader or a placeholder.
 */
package com.prinovia.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.consumer.R;
import com.prinovia.model.Promotion;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("ValidFragment")
public class MerchantPromotionDialog extends DialogFragment {
    Dialog dialog;
    Context context;

    /**
     * The context is kept for building the dialog and loading the placeholder drawable.
     */
    public MerchantPromotionDialog(Context context) {
        this.context = context;
    }

    /**
     * Used by the system to re-create the dialog. The merchant screen it belongs to is not
     * re-created with it, so onCreate closes it.
     */
    public MerchantPromotionDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance has no context; with showsDialog off, dismiss runs without
        // onCreateDialog ever reading the null context.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The layout set below is replaced: the view returned by onCreateView becomes the dialog's
        // content once the fragment's activity is created.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.merchant_promotions);
        Window window = dialog.getWindow();
        // A transparent background lets only the layout's own drawing show over the dimmed screen.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.verticalMargin = 0;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 1.0f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.merchant_promotions, container,
                false);
        // Two or more promotions add an S; for "Cafe" with two promotions the header reads Cafe, a
        // line break, then PROMOTIONS.
        String header = App.getCurrentMerchant().getDisplayname()+"\nPROMOTION";
        if(App.getCurrentMerchant().getPromotions().length>1) header+="S";
        ((TextView)v.findViewById(R.id.merchant_name)).setText(header);
        TextView btnClose = (TextView)v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout promoList = (LinearLayout)v.findViewById(R.id.promoList);
        for(Promotion pm : App.getCurrentMerchant().getPromotions()){
            // Inflating with a null root drops the row's root layout parameters, so addView gives
            // it the list's default ones.
            View pView = inflater.inflate(R.layout.merchant_promotion_item,null);
            TextView promoTitle = (TextView)pView.findViewById(R.id.promoTitle);
            TextView promoDesc = (TextView)pView.findViewById(R.id.promoDescription);
            ImageView promoImg = (ImageView)pView.findViewById(R.id.promoImage);
            promoTitle.setText(pm.getPromotion_name());
            promoDesc.setText(pm.getPromotion_description());
            // A promotion with an empty image address gets the placeholder; any other address is
            // loaded asynchronously by displayImage.
            if(pm.getPromotion_image().length()>0){
                imageLoader.displayImage(pm.getPromotion_image(), promoImg);
            }else{
                promoImg.setImageDrawable(context.getResources().getDrawable(R.drawable.promotion_noimage));
            }
            promoList.addView(pView);
        }

        return v;
    }
    /**
     * Assigned when the fragment is constructed, although declared after the methods; displayImage
     * needs the singleton initialized with a configuration first.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
