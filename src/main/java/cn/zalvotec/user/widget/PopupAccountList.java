/*
 * Shows saved accounts in a dropdown PopupWindow under an anchor view. setData hands in the list,
 * the internal adapter renders each entry with a delete icon, and row taps go to the listener
 * given to the constructor. Deleting removes the entry from that same list and reports its
 * position through OnPopItemClickListener.
 */
package cn.zalvotec.user.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.user.R;
import cn.zalvotec.user.data.local.UserBean;

import java.util.ArrayList;
import java.util.List;

/** 账号输入框下的已保存账号列表 */
public class PopupAccountList {
    private final PopupWindow mPopupWindow;
    private final BaseAdapter mAdapter;
    /**
     * Holds the caller's list itself, not a copy, so deletions here also change the list passed to
     * setData.
     */
    private List<UserBean> mData = new ArrayList<>();
    private OnPopItemClickListener mOnPopItemClickListener;

    public PopupAccountList(Context context, AdapterView.OnItemClickListener listener) {
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object getItem(int position) {
                return mData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = View.inflate(parent.getContext(), R.layout.item_popup_account, null);
                }
                ((TextView) view.findViewById(R.id.tv_account)).setText(mData.get(position).account);
                // Rebound on every getView, so a recycled row's icon always deletes the position
                // it now shows.
                view.findViewById(R.id.iv_delete).setOnClickListener(v -> {
                    // Removal happens before the callback, so the listener sees a list that
                    // already lacks that entry; position is the removed row's index.
                    mData.remove(position);
                    notifyDataSetChanged();
                    if (mOnPopItemClickListener != null) {
                        mOnPopItemClickListener.onPopItemClick(position);
                    }
                });
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(listener);
        // Focusable, so the window takes input focus while open; its width is set later to match
        // the anchor.
        mPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setData(List<UserBean> data) {
        mData = data;
        mAdapter.notifyDataSetChanged();
    }

    public void showPopup(View anchor) {
        // Read again at each show, so the list matches the anchor's current width.
        mPopupWindow.setWidth(anchor.getWidth());
        mPopupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        mOnPopItemClickListener = listener;
    }

    public interface OnPopItemClickListener {
        void onPopItemClick(int position);
    }
}
