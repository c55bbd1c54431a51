/*
 * Groups the text and image views of one merchant row so they can be looked up once and reused
 * each time the row is filled. It only stores the references it is given and never creates,
 * inflates or updates a view itself.
 */
package com.prinovia.classes;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MerchantHolder {

	public TextView merchantName;
	public TextView distance;
	public TextView cashBack;
	/**
	 * rewardPoints, cashLabel, distance2, iv_transparent, rootMerchant and
	 * linearLayout_reservation_row have no getters or setters, so callers reach them only through
	 * these public fields.
	 */
	public TextView rewardPoints;
    public TextView cashLabel;
    public TextView distance2;
	public ImageView iv_transparent;
	public ImageView rootMerchant;
	public LinearLayout linearLayout_reservation_row;

    public ImageView getIv2() {
        return iv2;
    }

    public void setIv2(ImageView iv2) {
        this.iv2 = iv2;
    }

    public ImageView getIv3() {
        return iv3;
    }

    public void setIv3(ImageView iv3) {
        this.iv3 = iv3;
    }

    public ImageView iv2;
    public ImageView iv3;
    public ImageView iv_isNewMerchant;

    public ImageView iv1;
    public TextView textView_dicount_label;

	public TextView getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(TextView merchantName) {
		this.merchantName = merchantName;
	}

	public TextView getCashBack() {
		return cashBack;
	}

	public void setCashBack(TextView cashBack) {
		this.cashBack = cashBack;
	}

	public TextView getDistance() {
		return distance;
	}

	public void setDistance(TextView distance) {
		this.distance = distance;
	}

	public ImageView getIv1() {
		return iv1;
	}
	/**
	 * The parameter is named iv, but it sets iv1, the same field that getIv1 returns.
	 */
	public void setIv1(ImageView iv) {
		this.iv1 = iv;
	}

    public ImageView getIv_isNewMerchant() {
        return iv_isNewMerchant;
    }

    public void setIv_isNewMerchant(ImageView iv_isNewMerchant) {
        this.iv_isNewMerchant = iv_isNewMerchant;
    }

    public TextView getTextView_dicount_label() {
        return textView_dicount_label;
    }

    public void setTextView_dicount_label(TextView textView_dicount_label) {
        this.textView_dicount_label = textView_dicount_label;
    }
}
