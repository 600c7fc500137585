/*
 * Drives a search page with an input box and search button, a search history list stored through
 * DBUtils, and up to nine hot-search terms fetched from the server. Every way of searching opens
 * JDTZhekouList with the term in the "search" extra: the button, the Enter key, a history row or a
 * hot term. Typed terms are saved to history first, and the list is then reloaded from the
 * database and resized by setlistviewheght. onCreateView builds the view once and starts
 * onRefresh, whose callback fills the hot-term slots. setUserVisibleHint reloads history each time
 * the page becomes visible.
 */
package com.net.sordy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.jdt.JDTZhekouList;
import com.net.sordy.adapter.FSearchHisAdp;
import com.net.sordy.bean.InCart;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.myview.ListViewForScrollView;
import com.net.sordy.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

import net.ralvevel.jdtshop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmSearchFragment extends Fragment {
    ListViewForScrollView mlistview;
    /**
     * History rows as read from DBUtils.getInCart; it is reassigned on each reload, and every
     * reload builds a new adapter on the new list, so row positions in the item click handler
     * match what the adapter shows.
     */
    private List<InCart> goodsList = new ArrayList<InCart>();
    private FSearchHisAdp mfsearchadp;
    EditText textView26;
    /**
     * The inflated view is kept for the life of the fragment object so a later onCreateView call
     * can return it instead of inflating again.
     */
    private View layout;
    private TextView txtsearch;
    TextView txtclear;
    /**
     * Three rows of three hot-term slots each; a row is shown only once onRefresh writes a term
     * into its first slot.
     */
    LinearLayout linfirst,linsencod,linthird;
    private TextView txt1, txt2, txt3, txt4,txt5,txt6,txt7,txt8,txt9;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view is returned as is, so listeners are not attached twice
        // and the hot-search request is not sent again.
        if (layout != null) {
            return layout;
        }

        layout = inflater.inflate(R.layout.amsearchfgmt, container, false);
        linthird  = (LinearLayout) layout.findViewById(R.id.linthird);
        linsencod = (LinearLayout) layout.findViewById(R.id.linsencod);
        linfirst = (LinearLayout) layout.findViewById(R.id.linfirst);
        // All rows and slots start hidden. Slots use INVISIBLE rather than GONE, so a row with
        // only one or two terms keeps the empty slots' space and the filled ones stay in their
        // places.
        linfirst.setVisibility(View.GONE);
        linsencod.setVisibility(View.GONE);
        linthird.setVisibility(View.GONE);
        txt1 = (TextView) layout.findViewById(R.id.txt1);
        txt2 = (TextView) layout.findViewById(R.id.txt2);
        txt3 = (TextView) layout.findViewById(R.id.txt3);
        txt4 = (TextView) layout.findViewById(R.id.txt4);
        txt5 = (TextView) layout.findViewById(R.id.txt5);
        txt6 = (TextView) layout.findViewById(R.id.txt6);
        txt7 = (TextView) layout.findViewById(R.id.txt7);
        txt8 = (TextView) layout.findViewById(R.id.txt8);
        txt9 = (TextView) layout.findViewById(R.id.txt9);
        txt1.setVisibility(View.INVISIBLE);
        txt2.setVisibility(View.INVISIBLE);
        txt3.setVisibility(View.INVISIBLE);
        txt4.setVisibility(View.INVISIBLE);
        txt5.setVisibility(View.INVISIBLE);
        txt6.setVisibility(View.INVISIBLE);
        txt7.setVisibility(View.INVISIBLE);
        txt8.setVisibility(View.INVISIBLE);
        txt9.setVisibility(View.INVISIBLE);
        // Each hot-term slot reads its text at click time, so it sends whatever term onRefresh
        // last wrote into it.
        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt1.getText().toString());
                startActivity(ccintent);
            }
        });
        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt2.getText().toString());
                startActivity(ccintent);
            }
        });
        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt3.getText().toString());
                startActivity(ccintent);
            }
        });
        txt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt4.getText().toString());
                startActivity(ccintent);
            }
        });
        txt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt5.getText().toString());
                startActivity(ccintent);
            }
        });
        txt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt6.getText().toString());
                startActivity(ccintent);
            }
        });
        txt7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt7.getText().toString());
                startActivity(ccintent);
            }
        });
        txt9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt9.getText().toString());
                startActivity(ccintent);
            }
        });
        txt8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", txt8.getText().toString());
                startActivity(ccintent);
            }
        });
        txtsearch = (TextView) layout.findViewById(R.id.textView3);
        mlistview = (ListViewForScrollView) layout.findViewById(R.id.listView);
        textView26 = (EditText) layout.findViewById(R.id.textView26);
        textView26.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key event starts a search, and, as with the button, only with a
                // non-empty field. When the keyboard action arrives with a null event, nothing
                // happens. Returning false leaves default handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && textView26.getText().toString().length() > 0) {
                    // Hides the soft keyboard before this screen is left for the results page.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    // Each saved history row carries the stored user's username in its icon field,
                    // or "test" when DBUtils has no user.
                    UserInfo mCurrentUser = DBUtils.getUserInfo();
                    InCart incart = new InCart();
                    incart.setGoodsName(textView26.getText().toString());
                    if (mCurrentUser == null) {
                        incart.setGoodsIcon("test");
                    } else {
                        incart.setGoodsIcon(mCurrentUser.getUsername());
                    }
                    // The term is saved first and then the full history is read back, so the new
                    // adapter and the height computed by setlistviewheght already include the new
                    // entry.
                    DBUtils.saveInCart(incart);
                    goodsList = DBUtils.getInCart();
                    mfsearchadp = new FSearchHisAdp(getActivity(), goodsList);
                    mlistview.setAdapter(mfsearchadp);
                    setlistviewheght();
                    // The term is read from the field again here, so the text sent is the same
                    // text that was just saved.
                    Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                    ccintent.putExtra("search", textView26.getText().toString());
                    startActivity(ccintent);
                }
                return false;
            }
        });
        txtclear = (TextView) layout.findViewById(R.id.txtclear);
        txtclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history, then empties the list object that the current adapter
                // holds and notifies it, so the rows vanish without building a new adapter; any
                // exception is printed and ignored.
                try {
                    DBUtils.deleteAllCart();
                    goodsList.clear();
                    mfsearchadp.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        txtsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing; otherwise these are the same save, reload and open
                // steps as the Enter handler, but without hiding the keyboard.
                if (textView26.getText().toString().length() > 0) {
                    UserInfo mCurrentUser = DBUtils.getUserInfo();
                    InCart incart = new InCart();
                    incart.setGoodsName(textView26.getText().toString());
                    if (mCurrentUser == null) {
                        incart.setGoodsIcon("test");
                    } else {
                        incart.setGoodsIcon(mCurrentUser.getUsername());
                    }
                    DBUtils.saveInCart(incart);
                    goodsList = DBUtils.getInCart();
                    mfsearchadp = new FSearchHisAdp(getActivity(), goodsList);
                    mlistview.setAdapter(mfsearchadp);
                    setlistviewheght();
                    Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                    ccintent.putExtra("search", textView26.getText().toString());
                    startActivity(ccintent);
                }
            }
        });
        // 查询搜索记录
        goodsList.clear();
        // History is read from the database on first creation so the list shows past searches
        // before the user types.
        goodsList=DBUtils.getInCart();

        mfsearchadp = new FSearchHisAdp(getActivity(), goodsList);
        mlistview.setAdapter(mfsearchadp);
        // The term comes from goodsList at the clicked position, which is the list the current
        // adapter was built from.
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent ccintent = new Intent(getActivity(), JDTZhekouList.class);
                ccintent.putExtra("search", goodsList.get(position).getGoodsName());
                startActivity(ccintent);
            }
        });
        // Sends the hot-search request; the slots are filled later in its callback, not before
        // this method returns.
        onRefresh();
        return layout;
    }

    /**
     * Posts act=hotsearch to serverURLString4 plus "action.php" with a 60000 ms (60 second)
     * timeout. The reply is read as a JSON array of terms, and each term is shown in one of the
     * nine slots.
     */
    public void onRefresh() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("act", "hotsearch");
        HttpUtils http = new HttpUtils();
        http.configTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, IntelComInfo.serverURLString4 + "action.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Writes the raw response body to the log under the "logs" tag before any
                    // parsing.
                    Log.v("logs", responseInfo.result);
                    JSONObject jo = new JSONObject(responseInfo.result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    // Element m goes to slot m+1: indexes 0 to 2 fill row one, 3 to 5 row two, 6
                    // to 8 row three, and each row is shown when its first slot is filled.
                    // Elements past index 8 are skipped. For example, a four-term reply fills txt1
                    // to txt4 and shows rows one and two, and txt5 and txt6 stay invisible.
                    JSONArray arr = new JSONArray(responseInfo.result);
                    for (int m = 0; m < arr.length(); m++) {

                        Object obj = arr.get(m);
                        // toString turns any element into display text, so numbers are shown as
                        // their text form.
                        String txt = obj.toString();
                        if (m == 0) {
                            txt1.setVisibility(View.VISIBLE);
                            txt1.setText(txt);
                            linfirst.setVisibility(View.VISIBLE);
                        } else if (m == 1) {
                            txt2.setVisibility(View.VISIBLE);
                            txt2.setText(txt);
                        } else if (m == 2) {
                            txt3.setVisibility(View.VISIBLE);
                            txt3.setText(txt);
                        } else if (m == 3) {
                            linsencod.setVisibility(View.VISIBLE);
                            txt4.setVisibility(View.VISIBLE);
                            txt4.setText(txt);
                        } else if (m == 4) {
                            txt5.setVisibility(View.VISIBLE);
                            txt5.setText(txt);
                        } else if (m == 5) {
                            txt6.setVisibility(View.VISIBLE);
                            txt6.setText(txt);
                        } else if (m == 6) {
                            linthird.setVisibility(View.VISIBLE);
                            txt7.setVisibility(View.VISIBLE);
                            txt7.setText(txt);
                        } else if (m == 7) {
                            txt8.setVisibility(View.VISIBLE);
                            txt8.setText(txt);
                        } else if (m == 8) {
                            txt9.setVisibility(View.VISIBLE);
                            txt9.setText(txt);
                        }
                    }
                } catch (Exception e) {
                    // If the body is not a JSON array, or any other error occurs, it is printed,
                    // and slots not yet filled stay hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is passed up to the parent class first; the history reload below runs only when
        // the page turns visible, not when it is hidden.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // A view host can set this hint before onCreateView has run, when mlistview is still
            // null; the resulting exception is caught here, so the reload is simply skipped.
            try {
                // 查询搜索记录
                goodsList.clear();
                goodsList=DBUtils.getInCart();

                mfsearchadp = new FSearchHisAdp(getActivity(), goodsList);
                mlistview.setAdapter(mfsearchadp);
                // The new adapter may have a different row count, so the list height is measured
                // again.
                setlistviewheght();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // 根据各子项高度计算列表总高度
    public void setlistviewheght() {
        // With no adapter yet there is nothing to measure, and the list keeps its current height.
        if (mfsearchadp == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < mfsearchadp.getCount(); i++) {
            // Each row is built fresh through getView with no recycled view. It is measured with
            // both specs 0, which is UNSPECIFIED, so it reports its natural height.
            View listItem = mfsearchadp.getView(i, null, mlistview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mlistview.getLayoutParams();
        // Dividers sit only between rows, so count minus one of them are added. For example, 3
        // rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154.
        params.height = totalHeight + (mlistview.getDividerHeight() * (mfsearchadp.getCount() - 1));
        Log.v("hhe", params.height + "d" + "+++++++++++++++");
        // Setting the params again makes the list lay out at the new fixed height, so it shows
        // every row instead of scrolling inside itself.
        mlistview.setLayoutParams(params);

    }
}
