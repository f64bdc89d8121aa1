/*
 * Opens MainActivity when the user taps a system notification delivered through the push SDK's
 * popup base class, carrying the notification's params across in filtered and sometimes renamed
 * form. The single callback reads eventtype, picks at most one branch, copies that branch's listed
 * keys from params into a fresh Bundle, attaches it as an extra and then starts MainActivity with
 * fixed flags. An eventtype that no branch knows still opens MainActivity, only without
 * launchOptions. Nothing is kept between calls: each tap builds its own Intent and Bundle.
 */
package com.jc.pktiger;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

/**
 * Handles an opened system notification by turning its params into a "launchOptions" Bundle for
 * MainActivity. Each eventtype maps to one "type" string that the receiving side keys on. Only
 * eventtype "18" parses its ids with Integer.parseInt and stores them as ints, so they must be read
 * back with getInt; every other key is stored as the string given and read with getString.
 */
public class PopupPushActivity extends AndroidPopupActivity {
	static final String TAG = "PopupPushActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the base class setup runs here; all notification handling happens in
		// onSysNoticeOpened.
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> params) {

        // A new Bundle is made for every tap, so no key from an earlier notification can leak into
        // this one.
        Bundle parameters = new Bundle();
        Intent intent = new Intent(this,MainActivity.class);
        // With SINGLE_TOP and CLEAR_TOP together, a MainActivity already in the task has every
        // activity above it removed and gets this Intent through onNewIntent instead of being
        // created again. NEW_TASK lets the launch create or join MainActivity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // eventtype is required. get returns null when the key is missing, the equals call on it
        // then throws, and no activity is started. Matching uses exact string equality, so a value
        // such as "018" or " 18" falls through every branch.
        String eventtype = params.get("eventtype");
        if(eventtype.equals("18")) {
            // Each branch writes its type first. Other keys are copied only when params contains
            // them, so the receiver can tell a missing field from one sent empty.
            parameters.putString("type", "ReceiveNotification_launch");
            // For eventid "105" the Bundle holds the int 105. Values such as "105.0" or "1e3" make
            // parseInt throw NumberFormatException, and the tap then opens nothing.
            parameters.putInt("eventid", Integer.parseInt(params.get("eventid")));
            if (params.containsKey("memberid")) {
                // A memberid that is present but holds a non-numeric value throws here, just as
                // an absent eventid does above. Absent optional keys are simply skipped.
                parameters.putInt("memberid", Integer.parseInt(params.get("memberid")));
            }
            // Every key from here to the end of this branch is copied as raw text, with no
            // parsing, even date, times and price. A price of "30.00" reaches the receiver exactly
            // as sent.
            if(params.containsKey("nickname")) {
                parameters.putString("nickname", params.get("nickname"));
            };
            if(params.containsKey("gymname")) {
                parameters.putString("gymname", params.get("gymname"));
            };
            if (params.containsKey("date")) {
                parameters.putString("date", params.get("date"));
            }
            if (params.containsKey("starttime")) {
                parameters.putString("starttime", params.get("starttime"));
            }
            if (params.containsKey("endtime")) {
                parameters.putString("endtime", params.get("endtime"));
            }
            if (params.containsKey("price")) {
                parameters.putString("price", params.get("price"));
            }
            if (params.containsKey("isOver")) {
                parameters.putString("isOver", params.get("isOver"));
            }
            // putExtra runs only after all keys are set, and it is repeated as the last step of
            // every branch. A new branch needs the same final line, or its Bundle never reaches
            // MainActivity.
            intent.putExtra("launchOptions",parameters);
        }
        else if(eventtype.equals("20")){
            // Refund notice. All seven optional fields, money and pk amounts alike, stay strings,
            // so an amount such as "12.50" is passed on without rounding or validation.
            parameters.putString("type", "ReturnMoneyNotification_launch");
            if(params.containsKey("canceltype")) {
                parameters.putString("canceltype", params.get("canceltype"));
            }
            if(params.containsKey("gymname")) {
                parameters.putString("gymname", params.get("gymname"));
            };
            if(params.containsKey("nickname")) {
                parameters.putString("nickname", params.get("nickname"));
            }
            if(params.containsKey("returnmoney")) {
                parameters.putString("returnmoney", params.get("returnmoney"));
            }
            if(params.containsKey("returnpk")) {
                parameters.putString("returnpk", params.get("returnpk"));
            }
            if(params.containsKey("compensatemoney")) {
                parameters.putString("compensatemoney", params.get("compensatemoney"));
            }
            if(params.containsKey("compensatepk")) {
                parameters.putString("compensatepk", params.get("compensatepk"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("21")){
            // Branches "21" and "22" copy the same three keys, income, balance and pass. Only the
            // type value tells them apart.
            parameters.putString("type", "ReturnMoneyApprovedNotification_launch");
            if(params.containsKey("income")) {
                parameters.putString("income", params.get("income"));
            }
            if(params.containsKey("balance")) {
                parameters.putString("balance", params.get("balance"));
            }
            if(params.containsKey("pass")) {
                parameters.putString("pass", params.get("pass"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("22")){
            parameters.putString("type", "WithdrawApprovedNotification_launch");
            if(params.containsKey("income")) {
                parameters.putString("income", params.get("income"));
            }
            if(params.containsKey("balance")) {
                parameters.putString("balance", params.get("balance"));
            }
            if(params.containsKey("pass")) {
                parameters.putString("pass", params.get("pass"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("23")){
            // Branches "23" and "25" copy the same five keys, while "24" copies just the first two
            // of them, returnmoney and returnpk.
            parameters.putString("type", "OrderOverTimeNotification_launch");
            if(params.containsKey("returnmoney")) {
                parameters.putString("returnmoney", params.get("returnmoney"));
            }
            if(params.containsKey("returnpk")) {
                parameters.putString("returnpk", params.get("returnpk"));
            }
            if(params.containsKey("pk")) {
                parameters.putString("pk", params.get("pk"));
            }
            if(params.containsKey("income")) {
                parameters.putString("income", params.get("income"));
            }
            if(params.containsKey("balance")) {
                parameters.putString("balance", params.get("balance"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("24")){
            parameters.putString("type", "OrderAgreeNotification_launch");
            if(params.containsKey("returnmoney")) {
                parameters.putString("returnmoney", params.get("returnmoney"));
            }
            if(params.containsKey("returnpk")) {
                parameters.putString("returnpk", params.get("returnpk"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("25")){
            parameters.putString("type", "OrderRefuseNotification_launch");
            if(params.containsKey("returnmoney")) {
                parameters.putString("returnmoney", params.get("returnmoney"));
            }
            if(params.containsKey("returnpk")) {
                parameters.putString("returnpk", params.get("returnpk"));
            }
            if(params.containsKey("pk")) {
                parameters.putString("pk", params.get("pk"));
            }
            if(params.containsKey("income")) {
                parameters.putString("income", params.get("income"));
            }
            if(params.containsKey("balance")) {
                parameters.putString("balance", params.get("balance"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("26")){
            parameters.putString("type", "OrderCommentedNotification_launch");
            if(params.containsKey("message")) {
                // The incoming message key is stored under "alert". This rename is shared by every
                // branch that reads message ("26", "38", "39", "40", "204" and "209"). A key that
                // arrives already named alert is never copied.
                parameters.putString("alert", params.get("message"));
            }
            if(params.containsKey("orderid")) {
                // orderid is kept as a string, unlike the int ids written by branch "18".
                parameters.putString("orderid", params.get("orderid"));
            }
            if(params.containsKey("pk")) {
                parameters.putString("pk", params.get("pk"));
            }
            if(params.containsKey("income")) {
                parameters.putString("income", params.get("income"));
            }
            if(params.containsKey("balance")) {
                parameters.putString("balance", params.get("balance"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("38")){
            // "38" and "39" copy identical keys, all as strings. Only the "type" value tells them
            // apart.
            parameters.putString("type", "EMBAClasliNotification_launch");
            if(params.containsKey("message")) {
                parameters.putString("alert", params.get("message"));
            }
            if(params.containsKey("eventid")) {
                parameters.putString("eventid", params.get("eventid"));
            }
            if(params.containsKey("memberid")) {
                parameters.putString("memberid", params.get("memberid"));
            }
            if(params.containsKey("project")) {
                parameters.putString("project", params.get("project"));
            }
            if(params.containsKey("clasli_type")) {
                parameters.putString("clasli_type", params.get("clasli_type"));
            }
            if(params.containsKey("sub_type")) {
                parameters.putString("sub_type", params.get("sub_type"));
            }
            if(params.containsKey("round")) {
                parameters.putString("round", params.get("round"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("39")){
            parameters.putString("type", "EMBAScoreNotification_launch");
            if(params.containsKey("message")) {
                parameters.putString("alert", params.get("message"));
            }
            if(params.containsKey("eventid")) {
                parameters.putString("eventid", params.get("eventid"));
            }
            if(params.containsKey("memberid")) {
                parameters.putString("memberid", params.get("memberid"));
            }
            if(params.containsKey("project")) {
                parameters.putString("project", params.get("project"));
            }
            if(params.containsKey("clasli_type")) {
                parameters.putString("clasli_type", params.get("clasli_type"));
            }
            if(params.containsKey("sub_type")) {
                parameters.putString("sub_type", params.get("sub_type"));
            }
            if(params.containsKey("round")) {
                parameters.putString("round", params.get("round"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("40")) {
            // Ids (clasli_id, player1, player2, otherplayer1, otherplayer2, witness_id, messageid)
            // are stored as strings, like the name, head and sex values for each player.
            parameters.putString("type", "EMBAWitnessNotification_launch");
            // Same message-to-alert rename as in the other branches. The receiver must read
            // "alert", not "message".
            if(params.containsKey("message")) {
                parameters.putString("alert", params.get("message"));
            }
            if(params.containsKey("clasli_id")) {
                parameters.putString("clasli_id", params.get("clasli_id"));
            }
            if(params.containsKey("field")) {
                parameters.putString("field", params.get("field"));
            }
            if(params.containsKey("matchtype")) {
                parameters.putString("matchtype", params.get("matchtype"));
            }
            // Each of the four player slots has four keys: id, name, head and sex. Each key is
            // checked on its own, so a slot may arrive with only some of them filled.
            if (params.containsKey("player1")) {
                parameters.putString("player1", params.get("player1"));
            }
            if (params.containsKey("player1name")) {
                parameters.putString("player1name", params.get("player1name"));
            }
            if (params.containsKey("player1head")) {
                parameters.putString("player1head", params.get("player1head"));
            }
            if (params.containsKey("player1sex")) {
                parameters.putString("player1sex", params.get("player1sex"));
            }
            if (params.containsKey("player2")) {
                parameters.putString("player2", params.get("player2"));
            }
            if (params.containsKey("player2name")) {
                parameters.putString("player2name", params.get("player2name"));
            }
            if (params.containsKey("player2head")) {
                parameters.putString("player2head", params.get("player2head"));
            }
            if (params.containsKey("player2sex")) {
                parameters.putString("player2sex", params.get("player2sex"));
            }
            if (params.containsKey("otherplayer1")) {
                parameters.putString("otherplayer1", params.get("otherplayer1"));
            }
            if (params.containsKey("otherplayer1name")) {
                parameters.putString("otherplayer1name", params.get("otherplayer1name"));
            }
            if (params.containsKey("otherplayer1head")) {
                parameters.putString("otherplayer1head", params.get("otherplayer1head"));
            }
            if (params.containsKey("otherplayer1sex")) {
                parameters.putString("otherplayer1sex", params.get("otherplayer1sex"));
            }
            if (params.containsKey("otherplayer2")) {
                parameters.putString("otherplayer2", params.get("otherplayer2"));
            }
            if (params.containsKey("otherplayer2name")) {
                parameters.putString("otherplayer2name", params.get("otherplayer2name"));
            }
            if (params.containsKey("otherplayer2head")) {
                parameters.putString("otherplayer2head", params.get("otherplayer2head"));
            }
            if (params.containsKey("otherplayer2sex")) {
                parameters.putString("otherplayer2sex", params.get("otherplayer2sex"));
            }
            if(params.containsKey("sub_type")) {
                parameters.putString("sub_type", params.get("sub_type"));
            }
            if(params.containsKey("witness_id")) {
                parameters.putString("witness_id", params.get("witness_id"));
            }
            if(params.containsKey("messageid")) {
                parameters.putString("messageid", params.get("messageid"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("204")){
            // Copies every key that "40" copies, plus clasli_title, team_name and otherteam_name.
            parameters.putString("type", "EMBATeamWitnessNotification_launch");
            if(params.containsKey("message")) {
                parameters.putString("alert", params.get("message"));
            }
            if(params.containsKey("clasli_id")) {
                parameters.putString("clasli_id", params.get("clasli_id"));
            }
            if(params.containsKey("clasli_title")) {
                parameters.putString("clasli_title", params.get("clasli_title"));
            }
            if(params.containsKey("field")) {
                parameters.putString("field", params.get("field"));
            }
            if(params.containsKey("matchtype")) {
                parameters.putString("matchtype", params.get("matchtype"));
            }

            if(params.containsKey("player1")) {
                parameters.putString("player1", params.get("player1"));
            }
            if (params.containsKey("player1name")) {
                parameters.putString("player1name", params.get("player1name"));
            }
            if (params.containsKey("player1head")) {
                parameters.putString("player1head", params.get("player1head"));
            }
            if (params.containsKey("player1sex")) {
                parameters.putString("player1sex", params.get("player1sex"));
            }
            if (params.containsKey("player2")) {
                parameters.putString("player2", params.get("player2"));
            }
            if (params.containsKey("player2name")) {
                parameters.putString("player2name", params.get("player2name"));
            }
            if (params.containsKey("player2head")) {
                parameters.putString("player2head", params.get("player2head"));
            }
            if (params.containsKey("player2sex")) {
                parameters.putString("player2sex", params.get("player2sex"));
            }
            if (params.containsKey("otherplayer1")) {
                parameters.putString("otherplayer1", params.get("otherplayer1"));
            }
            if (params.containsKey("otherplayer1name")) {
                parameters.putString("otherplayer1name", params.get("otherplayer1name"));
            }
            if (params.containsKey("otherplayer1head")) {
                parameters.putString("otherplayer1head", params.get("otherplayer1head"));
            }
            if (params.containsKey("otherplayer1sex")) {
                parameters.putString("otherplayer1sex", params.get("otherplayer1sex"));
            }
            if (params.containsKey("otherplayer2")) {
                parameters.putString("otherplayer2", params.get("otherplayer2"));
            }
            if (params.containsKey("otherplayer2name")) {
                parameters.putString("otherplayer2name", params.get("otherplayer2name"));
            }
            if (params.containsKey("otherplayer2head")) {
                parameters.putString("otherplayer2head", params.get("otherplayer2head"));
            }
            if (params.containsKey("otherplayer2sex")) {
                parameters.putString("otherplayer2sex", params.get("otherplayer2sex"));
            }
            if(params.containsKey("sub_type")) {
                parameters.putString("sub_type", params.get("sub_type"));
            }
            if(params.containsKey("witness_id")) {
                parameters.putString("witness_id", params.get("witness_id"));
            }
            if(params.containsKey("messageid")) {
                parameters.putString("messageid", params.get("messageid"));
            }
            // The team names exist only in this branch. A "40" notice that carries them has them
            // dropped.
            if(params.containsKey("team_name")) {
                parameters.putString("team_name", params.get("team_name"));
            }
            if(params.containsKey("otherteam_name")) {
                parameters.putString("otherteam_name", params.get("otherteam_name"));
            }
            intent.putExtra("launchOptions",parameters);
        }else if(eventtype.equals("209")){
            // eventid is a string here, as in "38" and "39" (only "18" stores it as an int), like
            // clasli_type and matchtype.
            parameters.putString("type", "EMBADrawlotNotification_launch");
            // Only four keys are forwarded for "209". Any other params sent with it, such as
            // memberid, are dropped.
            if(params.containsKey("message")) {
                parameters.putString("alert", params.get("message"));
            }
            if(params.containsKey("eventid")) {
                parameters.putString("eventid", params.get("eventid"));
            }
            if(params.containsKey("clasli_type")) {
                parameters.putString("clasli_type", params.get("clasli_type"));
            }
            if(params.containsKey("matchtype")) {
                parameters.putString("matchtype", params.get("matchtype"));
            }
            intent.putExtra("launchOptions",parameters);
        }
        // Runs for any eventtype once the branch chain is done, provided nothing above threw. With
        // an unmatched eventtype, MainActivity gets the flags but no launchOptions extra.
        startActivity(intent);
    }
}
