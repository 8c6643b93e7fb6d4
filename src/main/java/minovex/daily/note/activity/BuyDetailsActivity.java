/*
 * Shows a full-screen subscription offer with monthly and yearly prices, a close button and an
 * animated star layer. Each buy handler starts a store purchase for its sku through
 * MyPurchaseHelper and logs the click with the start path and note edit status inherited from
 * BaseActivity. A successful purchase is logged and the screen closes.
 */
package minovex.daily.note.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Currency;

import minovex.common.purchase.MyPurchaseHelper;
import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.widget.layouts.RegionTwinkleFrameLayout;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class BuyDetailsActivity extends BaseSkinPurchaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView so the layout is inflated without a
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_buy_details_layout);
		initView();
	}

	private void initView() {
		setPrice();
		findViewById(R.id.close).setOnClickListener(v -> {
			finish();
		});

		RegionTwinkleFrameLayout layout = findViewById(R.id.animFrame);
		layout.addImage(R.drawable.ic_star);
		layout.init();
	}

	private void setPrice() {
		TextView yearBtn = findViewById(R.id.buy_year_btn);
		TextView monthBtn = findViewById(R.id.buy_month_btn);
		yearBtn.setText(getString(R.string.subscribe_price, getYearPrice()));
		monthBtn.setText(getString(R.string.subscribe_price, getMonthPrice()));
	}

	// yearly price shown per month, truncated to two decimals
	private String getYearPrice() {
		// An empty store price string, for example before prices load, falls back to a fixed
		// display text.
		if(TextUtil.isEmpty(MyPurchaseHelper.getInstance().getPriceBySkuName("sub_12_month_no_trial"))){
			return "US$1.66";
		}
		long micro = MyPurchaseHelper.getInstance().getPriceAmountMicrosBySkuName("sub_12_month_no_trial");
		Currency currency = Currency.getInstance(MyPurchaseHelper.getInstance().getPriceCurrencyCodeBySkuName("sub_12_month_no_trial"));
		// The store amount is in micros, at 1,000,000 per currency unit. For example, 19,990,000
		// gives 19.99 / 12 ≈ 1.6658, then 166 cents, shown as symbol + "1.66".
		float price = micro / 1000000f / 12f;
		int cent = (int)(price * 100);
		// A float concatenated into text drops trailing zeros, so 200 cents prints as "2.0", not
		// "2.00".
		return currency.getSymbol() + cent / 100f;
	}

	private String getMonthPrice() {
		if(TextUtil.isEmpty(MyPurchaseHelper.getInstance().getPriceBySkuName("sub_one_month_no_trial"))){
			return "US$2.99";
		}

		long micro = MyPurchaseHelper.getInstance().getPriceAmountMicrosBySkuName("sub_one_month_no_trial");
		Currency currency = Currency.getInstance(MyPurchaseHelper.getInstance().getPriceCurrencyCodeBySkuName("sub_one_month_no_trial"));
		// For example, 3,000,000 micros gives 3.0, which is 300 cents and prints as symbol +
		// "3.0".
		float price = micro / 1000000f;
		int cent = (int)(price * 100);
		return currency.getSymbol() + cent / 100f;
	}

	public void buyMonthClick(View v) {
		subcription("sub_one_month_no_trial");
		// When start path or edit status is null, the label contains the text "null".
		AnalyzeUtil.sendEvent100Percent("buyMonthClick_buyDetails", "start_from", getStartPath() + " : " + getNoteEditStatus());
	}

	public void buy7DaysFreeClick(View v) {
		// This handler buys "sub_one_month", which is a different sku from the no-trial monthly
		// one used by buyMonthClick.
		subcription("sub_one_month");
		AnalyzeUtil.sendEvent100Percent("buy7DayClick_buyDetails", "start_from", getStartPath() + " : " + getNoteEditStatus());
	}

	public void buyYearClick(View v) {
		subcription("sub_12_month_no_trial");
		AnalyzeUtil.sendEvent100Percent("buyYearClick_buyDetails", "start_from", getStartPath() + " : " + getNoteEditStatus());
	}

	public void subcription(String sku) {
		MyPurchaseHelper.getInstance().doBuy(BuyDetailsActivity.this, sku);
	}

	@Override
	public void onPurchaseSuccess() {
		AnalyzeUtil.sendEvent100Percent("buySuccess_buyDetails");
		finish();
	}
}
