/*
 * Shows purchase options for one ticket, passed in as JSON: a bump ("ladder") row, a time
 * extension row and a special row. Each purchase is sent through ApiRequest to ApiEndpoints URLs.
 * onCreate reads settings, translator and the stored login from PrefManager and parses the ticket
 * from the intent, then runs initViews, bindListeners and applyTheme in that order, because the
 * later steps use the views and ticket that the earlier ones set. onResume calls refreshLogin,
 * which logs in again with the stored credentials and rewrites the pref_info_login record;
 * loadLadder then reads the bump count from that record to choose which ladder buttons show. A
 * positive price opens PaymentDialog, which either opens a web payment page or starts a store
 * payment activity with request code 100, and a RESULT_OK from that activity makes
 * onActivityResult leave the screen.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.PaymentDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.account.LoginInfo;
import com.mivanix.tickets.Module_Register.login.LoginApi;
import com.mivanix.tickets.R;
import com.mivanix.tickets.dialog.OrderDialog;
import com.mivanix.tickets.dialog.SelectionDialog;
import com.mivanix.tickets.feature.FeatureFlags;
import com.mivanix.tickets.model.AppSettings;
import com.mivanix.tickets.model.PayParams;
import com.mivanix.tickets.model.ProductItem;
import com.mivanix.tickets.model.SettingStore;
import com.mivanix.tickets.model.TicketInfo;
import com.mivanix.tickets.network.ApiEndpoints;
import com.mivanix.tickets.network.ApiRequest;
import com.mivanix.tickets.network.TicketParser;
import com.mivanix.tickets.prefs.PrefManager;
import com.mr2app.multilan.Translator;
import com.rey.material.widget.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in package-private fields filled in onCreate and initViews. The click handlers
 * and API callbacks are anonymous inner classes that read these fields at the moment they run.
 */
public class Act_OrderAds extends AppCompatActivity {
    /**
     * Intent extra key whose String value is the ticket JSON that onCreate hands to
     * TicketParser.parse; callers that start this activity put the ticket under this key.
     */
    public static String extJsonKey="ext_json_tickets";



    /**
     * Last bump count that loadLadder read from the stored login record. It starts at 0 and keeps
     * its previous value when the record cannot be parsed, so a failed parse after an earlier
     * success still shows the old count.
     */
    int bumpCount=0;

    ConstraintLayout ladderLayout,firstSectionLayout, extensionLayout, thirdSectionLayout, specialLayout, secondLayout;
    LinearLayout barBackLayout;
    /**
     * Ladder row views. loadLadder decides whether the count and donate button or the buy button
     * is visible, and both buttons share buyClickListener.
     */
    TextView ladderSubject, ladderCount, ladderBuyButton, ladderDonateButton, ladderDesc, ladderIcon;
    TextView extensionSubject, extensionPrice, extensionBuyButton, extensionDesc, extensionIcon;
    TextView specialSubject, specialPrice, specialBuyButton, specialDesc, specialIcon;

    TextView barTitleText, barBackText, barBackIcon;
    RelativeLayout loaderLayout;
    ProgressView loaderView;
    RtlHelper rtlHelper;

    Context context;
    PrefManager prefs;
    AppSettings appSettings;
    SettingStore settings;
   /**
    * Set once in onCreate from the intent extra. applyTheme reads its status and time limit, and
    * the bump, order and checkout requests send its id.
    */
   TicketInfo orderData;

    /**
     * Login record read from pref_info_login once in onCreate. refreshLogin later rewrites that
     * preference but does not reassign this field, so the request builders use the ids and account
     * key stored at creation.
     */
    LoginInfo customerInfo;

    /**
     * The app's default text font applies to all labels; the two icon fonts below are loaded from
     * assets for the section icons and the back arrow.
     */
    Typeface defaultTypeface;
    Typeface iconTypeface;
    Typeface iconFullTypeface;

    /**
     * Built for the stored pref_language, or 1 when unset. It translates the view tree once at
     * creation and is used again for most toast texts and for the ladder count.
     */
    Translator translator;

    /**
     * Looks up every view this screen uses and applies the fonts. It must run after
     * setContentView, because findViewById searches the content layout. It must also run after
     * rtlHelper is created, because the back icon choice calls rtlHelper.isRtl().
     */
    private void initViews() {
        defaultTypeface = PrefManager.getTypeface(context);
        // The icon views receive glyph string resources as text, and these fonts turn that text
        // into the icons.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        iconFullTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome_full.ttf");


        /** Init loader*/
        loaderLayout = findViewById(R.id.rl_loder);
        // The loader stays visible from the start until refreshLogin gets a response or fails.
        loaderLayout.setVisibility(View.VISIBLE);
        // The animation is stopped and the loader hidden together, in refreshLogin's onResult and
        // onFailure callbacks and nowhere else in this class.
        loaderView = findViewById(R.id.pview_loder);
        loaderView.start();


        /**
         * Init Bar
         */
        barTitleText = findViewById(R.id.bar_txt_orderasd);
        barBackText = findViewById(R.id.bar_txt_back);
        barBackIcon = findViewById(R.id.bar_img_back);
        barTitleText.setTypeface(defaultTypeface);
        barBackText.setTypeface(defaultTypeface);
        barBackIcon.setTypeface(iconTypeface);
        /**
         * Icon Back
         */
        barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        // The setText just above is overwritten here: RTL layouts keep font_awesome_back and LTR
        // layouts switch to font_awesome_back_ltr, so each direction gets its own back glyph.
        if (rtlHelper.isRtl())
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        else
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));

        // The whole back area, not just the icon, is the click target that bindListeners wires to
        // finish().
        barBackLayout = findViewById(R.id.bar_rl_back);


        // applyTheme hides this section when the sticky price in AppSettings is exactly the text
        // "0".
        firstSectionLayout = findViewById(R.id.cl_1);

        ladderLayout = findViewById(R.id.cl_ladder);
        ladderIcon = findViewById(R.id.ico_laddre);
        ladderIcon.setTypeface(iconFullTypeface);
        ladderSubject = findViewById(R.id.txt_ladder_subject);
        ladderCount = findViewById(R.id.txt_ladder_numladder);
        ladderBuyButton = findViewById(R.id.txt_ladder_btnbuy);
        ladderDonateButton = findViewById(R.id.txt_ladder_btndon);
        ladderDesc = findViewById(R.id.txt_ladder_des);
        ladderSubject.setTypeface(defaultTypeface);
        ladderCount.setTypeface(defaultTypeface);
        ladderBuyButton.setTypeface(defaultTypeface);
        ladderDesc.setTypeface(defaultTypeface);
        ladderDonateButton.setTypeface(defaultTypeface);

        // applyTheme shows this section only when the settings report an extension and in-app
        // purchase is enabled.
        thirdSectionLayout = findViewById(R.id.cl_3);

        extensionLayout = findViewById(R.id.cl_exension);
        extensionIcon = findViewById(R.id.ico_extension);
        extensionIcon.setTypeface(iconTypeface);
        extensionSubject = findViewById(R.id.txt_ext_subject);
        extensionPrice = findViewById(R.id.txt_ext_price);
        extensionBuyButton = findViewById(R.id.txt_ext_btnbuy);
        extensionDesc = findViewById(R.id.txt_ext_des);
        extensionSubject.setTypeface(defaultTypeface);
        extensionPrice.setTypeface(defaultTypeface);
        extensionBuyButton.setTypeface(defaultTypeface);
        extensionDesc.setTypeface(defaultTypeface);

        // Visibility depends on the configured price and the in-app purchase flag; see applyTheme.
        specialLayout = findViewById(R.id.cl_spical);

        secondLayout = findViewById(R.id.cl_2);
        specialIcon = findViewById(R.id.ico_spical);
        specialIcon.setTypeface(iconTypeface);
        specialSubject = findViewById(R.id.txt_spical_subject);
        specialPrice = findViewById(R.id.txt_spical_price);
        specialBuyButton = findViewById(R.id.txt_spical_btnbuy);
        specialDesc = findViewById(R.id.txt_spical_des);
        specialSubject.setTypeface(defaultTypeface);
        specialPrice.setTypeface(defaultTypeface);
        specialBuyButton.setTypeface(defaultTypeface);
        specialDesc.setTypeface(defaultTypeface);
    }




    /**
     * Reads the bump count from the login record that refreshLogin saved and switches the ladder
     * row between two states. With no bumps only the buy button shows; with bumps the translated
     * count text and the donate button show. It is called only after a successful login response,
     * so until then the row keeps what the layout and applyTheme gave it.
     */
    private void loadLadder() {
        try {
            // The default is the empty string, which org.json rejects with a JSONException; the
            // catch then leaves bumpCount unchanged. A missing or non-numeric "bump" value fails
            // the same way.
            JSONObject jsonObjectLogin = new JSONObject(prefs.getString("pref_info_login", ""));
            LoginInfo loginInfo=new LoginInfo(jsonObjectLogin);
            bumpCount=loginInfo.getData().getInt("bump");
        } catch (JSONException e) {
            e.printStackTrace();}

        // Example: bump 0 sets the no-ladder text but hides it, hides donate and shows buy. Bump 3
        // takes the else branch, which shows the count and donate and hides buy.
        if(bumpCount==0){//no bump available
            ladderCount.setText(getResources().getString(R.string.no_ladder_available));
            ladderCount.setVisibility(View.GONE);
            ladderDonateButton.setVisibility(View.GONE);
            ladderBuyButton.setVisibility(View.VISIBLE);
        }else{//bump available
            // The count text is built from the "#" placeholder of ladder_count on every call.
            ladderCount.setText(translator.translate(getResources().getString(R.string.ladder_count)).replace("#",String.valueOf(bumpCount)));
            ladderCount.setVisibility(View.VISIBLE);
            ladderDonateButton.setVisibility(View.VISIBLE);
            ladderBuyButton.setVisibility(View.GONE);

        }
    }

    /**
     * Logs in again with the username and password stored in preferences. On success it rewrites
     * pref_info_login and refreshes the ladder row. The F-register flag picks between two login
     * endpoints whose responses have different shapes, so each branch builds the saved record
     * differently. Both branches end the initial loader in onResult and onFailure; the dialog
     * callbacks only dismiss the dialog they are given.
     */
    private void refreshLogin(){

        final String user = prefs.getString("pref_userlogin", "");
        final String pass = prefs.getString("pref_passlogin", "");


        /** handle Register*/
        if(FeatureFlags.isEnabled("F-register")){
            // Register-flow login: the response carries an error code where 1 means success, and
            // the user data sits under "customer".
            ApiRequest loginReq = new ApiRequest(Act_OrderAds.this, LoginApi.getUrl(),
                    LoginApi.buildRequest(user, pass), Boolean.FALSE);
            loginReq.callback = new ApiRequest.ApiCallback() {
                @Override public void onResult(String response, int statusCode) {
                    try {
                        loaderView.stop();
                        loaderLayout.setVisibility(View.GONE);
                        // A parse or missing-key failure before putString below falls to the
                        // catch, which shows server_error and leaves pref_info_login as it was.
                        final JSONObject resultObj = new JSONObject(response);


                        int error = resultObj.getInt("error");
                        if (error == 1) {
                            // getJSONObject returns the object held inside resultObj, so the
                            // username and pass added here become part of the saved record; the
                            // remove and put then store it again under the same key.
                            JSONObject data= resultObj.getJSONObject("customer");
                            data.put("username",user);
                            data.put("pass",pass);
                            resultObj.remove("customer");
                            resultObj.put("customer", data);

                            // id, username and email are copied from the customer object to the
                            // top level of the record. data.getString throws JSONException when
                            // any of them is missing, and then nothing is saved.
                            resultObj.put("id",data.getString("id"));
                            resultObj.put("username",data.getString("username"));
                            resultObj.put("email",data.getString("email"));
                            // Must come before loadLadder, which re-reads this preference rather
                            // than the response object.
                            prefs.putString("pref_info_login", resultObj.toString());

                            loadLadder();

                        } else if (error == -2) {
                            // Codes -2 and -3 each have their own message resource; every other
                            // code, including 0, shows server_error.
                            Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), Toast.LENGTH_SHORT).show();

                        } else if (error == -3) {
                            Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, int statusCode) {
                    // A network failure still hides the loader so the screen can be used, but the
                    // stored login and the ladder row stay as they were.
                    loaderView.stop();
                    loaderLayout.setVisibility(View.GONE);
                    Toast.makeText(Act_OrderAds.this, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog) {
                    // The dialog variants only dismiss the dialog they receive and, on failure,
                    // show a connection toast; they do not touch this screen's loader.
                    dialog.dismiss();
                    Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog) {
                    dialog.dismiss();
                }
            };
            loginReq.execute();
        } else {
            // Default login endpoint. Success is error 1 with the user under "user". Error 0 has
            // its own translated message, and any other code or exception shows the translated
            // internet error and server error texts joined by a newline.
            ApiRequest loginReq = new ApiRequest(context, ApiEndpoints.getLoginUrl(),
                    ApiEndpoints.buildLoginRequest(user, pass),
                    Boolean.FALSE);
            loginReq.callback = new ApiRequest.ApiCallback() {
                @Override
                public void onResult(String response, int statusCode) {
                    try {
                        loaderView.stop();
                        loaderLayout.setVisibility(View.GONE);

                        JSONObject output = new JSONObject(response);
                        // meta becomes the whole saved record. It is built only from the user
                        // object (with password and login name added), not from the response's
                        // other fields.
                        JSONObject meta=new JSONObject();

                        if (output.getInt("error") == 1) {
                            JSONObject customer =output.getJSONObject("user");
                            customer.put(ApiEndpoints.PASSWORD_KEY, pass);
                            customer.put("user_login", user);
                            // The same customer object is placed under both the "customer" and
                            // "meta" keys of the saved record.
                            meta.put("customer", customer);
                            meta.put("meta", customer);

                            prefs.putString("pref_info_login", meta.toString());

                            // Runs after the record is saved, so loadLadder parses the record just
                            // written.
                            loadLadder( );
                        } else if (output.getInt("error") == 0) {
                            Toast.makeText(
                                    context,
                                    translator
                                            .translate(getResources().getString(
                                                    R.string.act_login_str_ResultApi_0)),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    context,
                                    translator.translate(getResources().getString(
                                            R.string.internet_error))
                                            + "\n"
                                            + translator
                                            .translate(getResources().getString(
                                                    R.string.ErrorServer)),
                                    Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {
                        Toast.makeText(
                                context,
                                translator.translate(getResources().getString(
                                        R.string.internet_error))
                                        + "\n"
                                        + translator.translate(getResources().getString(
                                        R.string.ErrorServer)),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, int statusCode) {
                    // Hides the loader first so a failed login does not leave the screen blocked;
                    // the stored record is not changed.
                    loaderView.stop();
                    loaderLayout.setVisibility(View.GONE);
                    Toast.makeText(
                            context,
                            translator.translate(getResources().getString(
                                    R.string.internet_error))
                                    + "\n"
                                    + translator.translate(getResources().getString(
                                    R.string.ErrorConnection)),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                @Override
                public void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog) {
                    dialog.dismiss();
                    Toast.makeText(
                            context,
                            translator.translate(getResources().getString(
                                    R.string.internet_error))
                                    + "\n"
                                    + translator.translate(getResources().getString(
                                    R.string.ErrorConnection)),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                @Override
                public void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog) {
                    dialog.dismiss();
                }
            };

            loginReq.execute();
        }
    }

    /**
     * Wires the click handlers. It must run after initViews, since every view used here is looked
     * up there. The extension button has two flows, chosen at click time by the in-app purchase
     * setting.
     */
    private void bindListeners() {
        barBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() sets no result here, so the caller gets whatever setResult was last
                // called with, or RESULT_CANCELED if it was never called.
                finish();
            }
        });

        // Buy and donate share one listener. loadLadder keeps only one of them visible at a time,
        // and applyTheme disables both when the ticket status is not primary.
        ladderBuyButton.setOnClickListener(buyClickListener);
        ladderDonateButton.setOnClickListener(buyClickListener);

        specialBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "ویژه آگهی", Toast.LENGTH_SHORT).show();
            }
        });

        extensionBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            // Boolean.valueOf(String) is true only for the text "true", ignoring case. Null or any
            // other value takes the direct order flow in the else branch.
            if (Boolean.valueOf(settings.get(SettingStore.KEY_IN_APP_PURCHASE))) {

                        // With in-app purchase on, OrderDialog collects subject, topic,
                        // description and time for this ticket, and onOrder sends them to the
                        // order endpoint.
                        new OrderDialog(new OrderDialog.OrderCallback() {
                            @Override
                            public void onOrder(String subject, String topic, String description,
                                                String time) {
                                // Created with Boolean.TRUE. This callback acts only in the
                                // WithDialog methods; onResult and onFailure are left empty.
                                ApiRequest req = new ApiRequest(context, ApiEndpoints.getOrderUrl(),
                                        ApiEndpoints.buildPurchaseRequest(subject, topic, description, time),
                                        Boolean.TRUE);
                                req.callback = new ApiRequest.ApiCallback() {
                                    @Override
                                    public void onResult(String result, int statusCode) {

                                    }

                                    @Override
                                    public void onFailure(Exception e, int statusCode) {

                                    }

                                    @Override
                                    public void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog) {
                                        dialog.dismiss();

                                        try {
                                            JSONObject resultObj = new JSONObject(result);
                                            String state = resultObj.getString("result");
                                            // Result "1" marks the order as created. RESULT_OK is
                                            // set before any payment, so the caller sees success
                                            // even if the payment dialog is later cancelled.
                                            if (state.equals("1")) {
                                                setResult(RESULT_OK);
                                                // getInt throws JSONException when order_id, post_id
                                                // or total_price is missing, and the throw skips
                                                // both the payment dialog and the msg toast below.
                                                int orderID = resultObj.getInt("order_id");
                                                int postID = resultObj.getInt("post_id");
                                                int price = resultObj.getInt("total_price");
                                                // A total of 0 or less needs no payment, so only the
                                                // server message appears. Example: total_price 0
                                                // skips PaymentDialog, while total_price 5000 opens
                                                // it with the amount text "5000".
                                                if(price>0) {
                                                    PaymentDialog paymentDialog = new PaymentDialog(Act_OrderAds.this, new PaymentDialog.PaymentListener() {
                                                        @Override
                                                        public void onWebPayment(final String gateway) {
                                                            // Web payment opens Act_Webview directly on the
                                                            // payment URL built from the order id, the chosen
                                                            // gateway and the customer's account key. The
                                                            // checkout flow in buyClickListener first wraps the
                                                            // same URL with buildWebviewUrl.
                                                            Intent in = new Intent(context, Act_Webview.class);
                                                            in.putExtra(Act_Webview.EXTRA_URL,
                                                                    ApiEndpoints.buildPaymentUrl(String.valueOf(orderID), gateway,
                                                                            customerInfo.getAccountKey()));
                                                            startActivity(in);
                                                        }

                                                        @Override
                                                        public void onStorePayment(String sku) {
                                                            // open pay by bazar
                                                            if (FeatureFlags.isEnabled("F-bazar-in-app-purchase")) {
                                                                // Store payment goes to one of two store activities,
                                                                // chosen by feature flags; if neither flag is on,
                                                                // nothing happens. Both get the order, customer and
                                                                // post ids through PayParams, plus the SKU, and
                                                                // start with request code 100, which
                                                                // onActivityResult checks.
                                                                Intent in = new Intent(Act_OrderAds.this, Act_PayBazar.class);
                                                                in.putExtra("ext_in",
                                                                        PayParams.build(orderID,
                                                                                customerInfo.getId(),
                                                                                postID, "", "", "", ""));
                                                                in.putExtra("ext_sku", sku);
                                                                startActivityForResult(in, 100);
                                                            } else if (FeatureFlags.isEnabled("F-mayket-in-app-purchase")) {
                                                                Intent in = new Intent(Act_OrderAds.this, Act_PayMyket.class);
                                                                in.putExtra("ext_in",
                                                                        PayParams.build(orderID,
                                                                                customerInfo.getId(),
                                                                                postID, "", "", "", ""));
                                                                in.putExtra("ext_sku", sku);
                                                                startActivityForResult(in, 100);
                                                            }
                                                        }
                                                    }, String.valueOf(price));
                                                    // Cancelling the payment dialog closes this screen
                                                    // and shows the cancel message; RESULT_OK was
                                                    // already set above.
                                                    paymentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialogInterface) {
                                                            finish();
                                                            Toast.makeText(
                                                                    Act_OrderAds.this,
                                                                    translator.translate(getResources().getString(R.string.alert_tickets_str_cancle_pay))
                                                                    , Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    paymentDialog.show();
                                                }
                                            }
                                            // Shown for every response that parses, including
                                            // success. A missing msg key throws and is only
                                            // logged.
                                            Toast.makeText(context, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                req.execute();
                            }
                        }, orderData).show(getSupportFragmentManager(), null);
                    }else {
                    // Direct order without the dialog: the ticket id goes in the first field, the
                    // other three are empty strings, and no payment step follows.
                    ApiRequest req = new ApiRequest(context, ApiEndpoints.getOrderUrl(),
                            ApiEndpoints.buildPurchaseRequest(String.valueOf(orderData.getId()), "", "", ""),
                            Boolean.TRUE);
                    req.callback = new ApiRequest.ApiCallback() {
                        @Override
                        public void onResult(String result, int statusCode) {

                        }

                        @Override
                        public void onFailure(Exception e, int statusCode) {

                        }

                        @Override
                        public void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog) {

                            dialog.dismiss();

                            try {
                                JSONObject resultObj = new JSONObject(result);
                                String state = resultObj.getString("result");
                                // Only result "1" sets RESULT_OK; any other result just shows the
                                // server message.
                                if (state.equals("1")) {
                                    setResult(RESULT_OK);
                                }

                                Toast.makeText(context, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    req.execute();
                }
            }

        });

    }



    /**
     * Colors the screen from AppSettings and decides which sections show and which buttons are
     * enabled. It uses the ticket status, the stored server time and SettingStore values.
     * initViews must have run and orderData must be set first.
     */
    private void applyTheme() {
        // Each color is stored as hex without the leading #. With the # added, Color.parseColor
        // accepts only 6 or 8 hex digits and throws IllegalArgumentException otherwise, which
        // would abort onCreate.
        loaderLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.MAIN_BG)));
        findViewById(R.id.bar).setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        barBackText.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        barTitleText.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        barBackIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        ladderBuyButton.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        ladderBuyButton.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        ladderIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        ladderDonateButton.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        ladderDonateButton.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        extensionBuyButton.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        extensionBuyButton.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        extensionIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        specialBuyButton.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_TEXT)));
        specialBuyButton.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        specialIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));

        // Any status other than STATUS_PRIMARY shows the ladder row with both buttons disabled;
        // loadLadder may still change which of the two is visible.
        if(!orderData.getStatus().equals(TicketInfo.STATUS_PRIMARY)){
            ladderLayout.setVisibility(View.VISIBLE);
            ladderBuyButton.setEnabled(false);
            ladderDonateButton.setEnabled(false);
        }

        // pref_time_server falls back to PrefManager.DEFAULT_SERVER_TIME when unset and is
        // compared with the ticket's time limit. The ticket must also have primary or secondary
        // status for this branch.
        if ( (orderData.getStatus().equals(TicketInfo.STATUS_PRIMARY ) || orderData.getStatus().equals(TicketInfo.STATUS_SECONDARY ))
                //تمدید مهلت
                && prefs.getLong("pref_time_server", PrefManager.DEFAULT_SERVER_TIME)
                > orderData.getTimeLimit()) {
            extensionLayout.setVisibility(View.GONE);
            extensionBuyButton.setEnabled(true);
        } else {
            extensionLayout.setVisibility(View.VISIBLE);
            extensionBuyButton.setEnabled(false);
        }

        // price stays 0 when the setting is missing or not an integer, since the catch swallows
        // every exception. Example: "2500" gives 2500, while "12.5" or null gives 0.
        int price = 0;
        try {
            price = Integer.parseInt(settings.get(SettingStore.KEY_PRICE));
        } catch (Exception ignored) {
        }
        // The label is the formatted price followed by the currency setting, so a price that
        // failed to parse still shows as 0 in that currency.
        specialPrice.setText(String.format("%s %s", TicketInfo.formatPrice(String.valueOf(price)),
                settings.get(SettingStore.KEY_CURRENCY))); //set sticky price

        // Both conditions are needed: a positive price and the in-app purchase flag. Example:
        // price 0 with purchase on takes the else branch and disables the special buy button.
        if (price > 0 && Boolean.valueOf(settings.get(SettingStore.KEY_IN_APP_PURCHASE))) {
            //ویژه آگهی نمایش داده می شود
            specialLayout.setVisibility(View.GONE);
            specialBuyButton.setEnabled(true);
        } else {
            //ویژه آگهی نمایش داده نمی شود
            specialLayout.setVisibility(View.VISIBLE);
            specialBuyButton.setEnabled(false);
        }

        // hasExtension and the in-app purchase flag together decide the third section; the
        // extension row inside it has its own rule above.
        if(settings.hasExtension() && Boolean.valueOf(settings.get(SettingStore.KEY_IN_APP_PURCHASE))){
            //تمدید مهلت نمایش داده می شود
            thirdSectionLayout.setVisibility(View.VISIBLE);
        }else {
            //تمدید مهلت نمایش داده نمی شود
            thirdSectionLayout.setVisibility(View.GONE);
        }




        // Compared as text, so only exactly "0" hides the first section; "0.0" or an empty price
        // leaves it visible.
        if(appSettings.getStickyInfo().price.equals("0")){
            firstSectionLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Both store payment activities start with request code 100. When either returns RESULT_OK,
     * this screen leaves through onBackPressed; other codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }

    /**
     * Builds state in a fixed order, each step depending on the ones before: preferences, RTL
     * helper, settings and translator first; then status bar color, layout and translation; then
     * ticket and login parsing; and last initViews, bindListeners and applyTheme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = Act_OrderAds.this;
        prefs = new PrefManager(context);
        rtlHelper = new RtlHelper(context);

        // Load theme
        appSettings = new AppSettings(prefs.getString(
                "pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"
        ));
        // AppSettings above and SettingStore below read the same pref_setting JSON with the same
        // built-in default, so the two stay in step when the preference is unset.
        translator=new Translator(Act_OrderAds.this, prefs.getInt(
                "pref_language", 1));

        settings = new SettingStore(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));


        /**
         * Custom Color StatusBar
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on Lollipop and above does the status bar take the action bar color; older
            // versions keep the theme default.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getColor(AppSettings.ACT_BG)));
        }


        setContentView(R.layout.act_orderads);//set view content

        // Translation walks the view tree, so it must follow setContentView. Text set later, such
        // as the ladder count, is translated separately where it is set.
        translator.translateViews(getWindow().getDecorView().getRootView());//translate


        try {
            // Expects the extras and the extJsonKey extra to be present. A JSONException from the
            // parser is only logged, and orderData then stays null.
            orderData = TicketParser.parse(getIntent().getExtras().getString(extJsonKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Reads the record saved by an earlier login. With no record, the empty default fails
            // to parse and customerInfo stays null.
            JSONObject jsonObjectLogin = new JSONObject(prefs.getString("pref_info_login", ""));
            customerInfo = new LoginInfo(jsonObjectLogin);
        } catch (JSONException e) {
            e.printStackTrace();}

        // initViews comes before bindListeners and applyTheme because both use the view fields it
        // fills; applyTheme also needs the orderData parsed above.
        initViews();

        bindListeners();

        applyTheme();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from a web payment logs in again and reloads the bump
        // count. The loader is made visible only in initViews, so later refreshes run without it.
        refreshLogin();
        super.onResume();
    }



    /**
     * Shared by the ladder buy and donate buttons. It sends the ticket id and customer id to the
     * bump endpoint.
     */
    View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Created with Boolean.TRUE; only the WithDialog callbacks act, and onResult and
            // onFailure stay empty.
            ApiRequest req = new ApiRequest(Act_OrderAds.this, ApiEndpoints.getBumpUrl(),
                    ApiEndpoints.buildBumpRequest(String.valueOf(orderData.getId()), customerInfo.getId()), Boolean.TRUE);
            req.callback = new ApiRequest.ApiCallback() {
                @Override
                public void onResult(String result, int statusCode) {

                }

                @Override
                public void onFailure(Exception e, int statusCode) {

                }

                @Override
                public void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog) {
                    dialog.dismiss();

                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // Here result is read as a boolean, while the checkout response below
                        // reads it as a string. org.json's getBoolean also accepts the strings
                        // "true" and "false".
                        boolean state = resultObj.getBoolean("result");
                        // Only result false together with error 0 opens the product
                        // SelectionDialog; every other response only shows the server message
                        // below.
                        if (!state && resultObj.getInt("error") == 0) {

                            new SelectionDialog(new SelectionDialog.SelectionListener() {
                                @Override
                                public void onCancelled() {
                                }

                                @Override
                                public void onItemSelected(final ProductItem item) {


                                    // Checkout sends the ticket id, the chosen product id and the
                                    // customer id; the selected item also feeds the store payment
                                    // extras.
                                    ApiRequest req = new ApiRequest(context,
                                            ApiEndpoints.getCheckoutUrl(),
                                            ApiEndpoints.buildPaymentRequest(orderData.getId(), item.getId(),
                                                    customerInfo.getId()), Boolean.TRUE);
                                    req.callback = new ApiRequest.ApiCallback() {
                                        @Override
                                        public void onResult(String result, int statusCode) {

                                        }

                                        @Override
                                        public void onFailure(Exception e, int statusCode) {

                                        }

                                        @Override
                                        public void onFailureWithDialog(Exception e, int statusCode, LoadingDialog dialog) {
                                            dialog.dismiss();
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onSuccessWithDialog(String result, int statusCode, LoadingDialog dialog) {
                                            dialog.dismiss();

                                            try {
                                                JSONObject resultObj = new JSONObject(result);
                                                String state = resultObj.getString("result");
                                                // Only result "2" leads to payment. total is read as
                                                // a string and passed unchanged to PaymentDialog as
                                                // the amount; other results show nothing here.
                                                if (state.equals("2")) {
                                                    String credit = resultObj.getString("total");
                                                    final int postID = resultObj.getInt("post_id");
                                                    // post_id and order_id must be integers; otherwise
                                                    // JSONException skips the payment dialog.
                                                    final int orderID = resultObj.getInt("order_id");

                                                    // show dialog check out
                                                    PaymentDialog paymentDialog = new PaymentDialog(Act_OrderAds.this,
                                                            new PaymentDialog.PaymentListener() {
                                                                @Override
                                                                public void onWebPayment(final String gateway) {
                                                                    Intent in = new Intent(context, Act_Webview.class);
                                                                    // This flow wraps the payment URL with
                                                                    // buildWebviewUrl before handing it to Act_Webview.
                                                                    in.putExtra(Act_Webview.EXTRA_URL, ApiEndpoints.buildWebviewUrl(
                                                                            ApiEndpoints.buildPaymentUrl(String.valueOf(orderID),
                                                                                    gateway, customerInfo.getAccountKey())));
                                                                    startActivity(in);
                                                                }

                                                                @Override
                                                                public void onStorePayment(String sku) {
                                                                    // open pay by bazar
                                                                    if (FeatureFlags.isEnabled("F-bazar-in-app-purchase")) {
                                                                        // Same two store activities and request code 100 as
                                                                        // the extension flow, but the last PayParams field
                                                                        // carries the selected product id.
                                                                        Intent in = new Intent(Act_OrderAds.this, Act_PayBazar.class);
                                                                        in.putExtra("ext_in",
                                                                                PayParams.build(orderID, customerInfo.getId(),
                                                                                        postID,
                                                                                        "",
                                                                                        "",
                                                                                        "", String.valueOf(item.getId())));
                                                                        in.putExtra("ext_sku", sku);


                                                                        startActivityForResult(in, 100);
                                                                    } else if (FeatureFlags.isEnabled("F-mayket-in-app-purchase")) {
                                                                        Intent in = new Intent(Act_OrderAds.this, Act_PayMyket.class);
                                                                        in.putExtra("ext_in",
                                                                                PayParams.build(orderID, customerInfo.getId(),
                                                                                        postID,
                                                                                        "",
                                                                                        "",
                                                                                        "", String.valueOf(item.getId())));
                                                                        in.putExtra("ext_sku", sku);

                                                                        startActivityForResult(in, 100);
                                                                    }
                                                                }
                                                            }, credit);
                                                    paymentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // Unlike the extension flow's cancel handler, this
                                                            // one sets RESULT_OK itself before finishing.
                                                            setResult(RESULT_OK);
                                                            finish();
                                                            Toast.makeText(
                                                                    Act_OrderAds.this,
                                                                    translator.translate(getResources().getString(R.string.alert_tickets_str_cancle_pay))
                                                                    , Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                    paymentDialog.show();
                                                }
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    req.execute();
                                }
                            }).show(getSupportFragmentManager(), null);
                        }

                        // Also shown when the SelectionDialog was just opened, so the product
                        // choice appears together with the bump response's message.
                        Toast.makeText(context, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            req.execute();
        }
    };

}
