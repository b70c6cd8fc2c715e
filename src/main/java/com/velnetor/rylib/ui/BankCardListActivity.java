/*
 * Shows the list of supported banks with each bank's name and logo. getBankList runs
 * ReqApi.getBankList in a NetProcessTask with a progress dialog, on creation and again whenever
 * the refresh view is tapped. On a successful, non-empty response it replaces mDatas and installs
 * a new MyAdapter. A null, wrong-typed, unsuccessful or empty response reveals the refresh view
 * instead. MyAdapter reads mDatas directly and reuses row views through MyHolder tags.
 */
package com.velnetor.rylib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.BankModel;
import com.velnetor.rylib.util.ImageLoadUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.ActionBarView;
import com.velnetor.rylib.widget.CommonProgressDialog;

import java.util.List;

/**
 * 银行列表
 */

public class BankCardListActivity extends BaseActivity {
    private ActionBarView actionbar;
    private ListView listView;
    /**
     * Null until the first successful load; replaced as a whole by each later one.
     */
    private List<BankModel.BankVo> mDatas;
    private TextView refresh;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_bank_card_list);
        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        refresh = (TextView) findViewById(R.id.refresh);
        // The retry view starts hidden and is only made visible after a failed or empty load.
        refresh.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv_listView);

        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBankList();
            }
        });
        getBankList();
    }

    private void getBankList() {
        NetProcessTask task = new NetProcessTask(BankCardListActivity.this, new INetCallbackImpl() {

            @Override
            public Object doInBackground(int reqCode, Object... params) {
                return ReqApi.getBankList();
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                // A null or non-BankModel result, e.g. a network failure, ends in the refresh view
                // being shown.
                if (result != null && result instanceof BankModel) {
                    BankModel resp = (BankModel) result;
                    // A response that parses but is not successful offers the refresh view too.
                    if (resp.isSuc()) {
                        if (resp.bankList != null && resp.bankList.size() > 0) {
                            refresh.setVisibility(View.GONE);
                            // A fresh adapter is set on each success rather than notifying the old
                            // one, so the list always reflects the new mDatas.
                            mDatas = resp.bankList;
                            adapter = new MyAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            // A successful response with a null or empty bankList is treated like
                            // a failure.
                            refresh.setVisibility(View.VISIBLE);
                        }
                    } else {
                        refresh.setVisibility(View.VISIBLE);
                    }
                } else {
                    refresh.setVisibility(View.VISIBLE);
                }
            }

        }, new CommonProgressDialog(BankCardListActivity.this));
        TaskUtil.executeAsyncTask(task);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Before any successful load mDatas is null, so the list shows zero rows instead of
            // throwing.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // No bounds check; it relies on the ListView asking only for positions below getCount.
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder viewHolder = null;
            // New rows inflate the item layout and cache their views in a MyHolder tag; recycled
            // rows read the holder back instead of calling findViewById again.
            if (convertView == null) {
                viewHolder = new MyHolder();
                // Inflating with a null parent means the item root's layout parameters from XML
                // are not applied.
                convertView = LayoutInflater.from(BankCardListActivity.this).inflate(R.layout._adapter_banklist_item, null);

                viewHolder.iv_bank_icon = (ImageView) convertView.findViewById(R.id.iv_bank_icon);
                viewHolder.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyHolder) convertView.getTag();
            }
            viewHolder.tv_bank_name.setText(mDatas.get(position).bankname);

            // The logo is requested on every bind, so a recycled row is given the icon for its new
            // position.
            ImageLoadUtil.getInstance().loadImage(viewHolder.iv_bank_icon, mDatas.get(position).logo_url);
            return convertView;
        }

    }

    /**
     * Holds one row's icon and name views, stored as the row view's tag.
     */
    class MyHolder {
        ImageView iv_bank_icon;
        TextView tv_bank_name;
    }

}
