/*
 * Shows the people invited to a shared item, treating the first entry as the admin and every later
 * entry as a member. Each time a row is bound, the UID stored for this device is compared with the
 * UID at position 0. That decides whether the delete and permission buttons really act or only
 * explain through a toast. Confirmed actions are handed back to the hosting InviteActivity. The
 * constructor casts its context to that activity, so the adapter can only be built from it.
 * existUID lets callers look for a UID already in the list before adding it.
 */
package com.dalnolin.linktodo._main.invite.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolin.linktodo.R;
import com.dalnolin.linktodo._main.invite.InviteActivity;
import com.dalnolin.linktodo._main.invite.model.InviteUser;
import com.dalnolin.linktodo.application.AppUtils;
import com.dalnolin.linktodo.application.Keys;
import com.dalnolin.linktodo.common.dialog.MessageBox;
import com.dalnolin.linktodo.common.custom.ToastHelper;
import com.dalnolin.sdk.annontation.CustomAnnontation;
import com.dalnolin.sdk.annontation.CustomAnnontationInterface;
import com.dalnolin.sdk.font.FontUtils;
import com.dalnolin.sdk.util.StringUtils;
import com.dalnolin.sdk.widget.list.recyclerview._BaseRecyclerViewAdapter;

public class InviteUserAdapter<T> extends _BaseRecyclerViewAdapter<T> {
    private InviteActivity mContext;
    private String mMyUID;

    public InviteUserAdapter(final Context context) {
        super(context);
        // The cast throws ClassCastException for any other context; mMyUID is read once here, so a
        // UID stored later is not seen by this adapter.
        mContext = (InviteActivity) context;
        mMyUID = Keys.getUID(context);
    }

    public boolean existUID(String uid) {
        // Linear scan comparing case-insensitively, so "AbC" matches "abc"; uid must not be null
        // because its equalsIgnoreCase is called, and every item must be an InviteUser or the cast
        // fails.
        for (T item : getDataList()) {
            if (uid.equalsIgnoreCase(((InviteUser) item).getUid())) return true;
        }
        return false;
    }

    @Override
    public void onBindNormalItemView(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindNormalItemView(viewHolder, position);

        final InviteUserViewHolder holder = (InviteUserViewHolder) viewHolder;
        final InviteUser obj = (InviteUser) getItem(position);
        // The admin UID is taken from the first item on every bind, so the list must not be empty
        // and its order decides who counts as admin.
        String adminUID = ((InviteUser) getItem(0)).getUid();

        // Row 0 hides both buttons, so the admin's own membership and writing rights cannot be
        // changed from this list.
        if (position == 0) {
            // 관리자 출력
            holder.tv_uid.setText(String.format(getString(R.string.uid_admin_text), obj.getUid()));
            holder.btn_delete.setVisibility(View.GONE);
            holder.btn_permission.setVisibility(View.GONE);
        } else {
            // Only a viewer whose stored UID equals the admin UID gets working buttons; with no
            // stored UID this is false and the viewer is handled as a member.
            if (StringUtils.isNotEmpty(mMyUID) && mMyUID.equals(adminUID)) {
                holder.btn_delete.setVisibility(View.VISIBLE);
                // Listeners are set again on every bind because holders are recycled; each lambda
                // captures this row's user as it was at bind time.
                holder.btn_delete.setOnClickListener(v -> {
                    MessageBox.open(mContext, getString(R.string.msg_tag_user_delete), getString(R.string.yes), getString(R.string.no), new MessageBox.MessageBoxListener() {
                        @Override
                        public void OnYes() {
                            mContext.changeInviteUser(InviteActivity.TYPE_DELETE, obj.getUid(), null);
                        }

                        @Override
                        public void OnNo() {
                        }
                    });
                });

                holder.btn_permission.setVisibility(View.VISIBLE);
                holder.btn_permission.setOnClickListener(v -> {
                    MessageBox.open(mContext, obj.isWriter() ? getString(R.string.msg_tag_user_permission_remove) : getString(R.string.msg_tag_user_permission), getString(R.string.yes), getString(R.string.no), new MessageBox.MessageBoxListener() {
                        @Override
                        public void OnYes() {
                            // The flag follows the current writer state, so a writer gets
                            // FLAG_REMOVE and a non-writer gets FLAG_ADD, making the button a
                            // toggle.
                            mContext.changeWriterPermissionTag(obj.isWriter() ? InviteActivity.FLAG_REMOVE : InviteActivity.FLAG_ADD, obj.getUid(), null);
                        }

                        @Override
                        public void OnNo() {
                        }
                    });
                });
            } else {
                holder.btn_delete.setVisibility(View.GONE);
                // Members still see the permission icon so writer state stays visible, but tapping
                // it only shows which message applies to that user's current rights.
                holder.btn_permission.setVisibility(View.VISIBLE);
                holder.btn_permission.setOnClickListener(v -> {
                    //관리자가 아닌사용자(기본권한,쓰기권한) 기본권한에대한 오류메시지
                    String errorMessage = obj.isWriter() ? getString(R.string.error_user_writer_permission2) : getString(R.string.error_user_writer_permission1);
                    ToastHelper.show(mContext, errorMessage);
                });
            }
            //쓰기 permission 여부
            holder.btn_permission.setImageResource(obj.isWriter() ? R.drawable.btn_canedit : R.drawable.btn_unedit);
            holder.tv_uid.setText(obj.getUid());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself while the parent's layout
        // params still apply.
        return new InviteUserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_invite, viewGroup, false));
    }

    // 태그관련
    public class InviteUserViewHolder extends BaseRecyclerViewItem {
        @CustomAnnontationInterface.FindView
        View layout_frame;
        @CustomAnnontationInterface.FindView
        View btn_delete;
        @CustomAnnontationInterface.FindView
        ImageView btn_permission;
        @CustomAnnontationInterface.FindView
        TextView tv_uid;

        public InviteUserViewHolder(View itemView) {
            // The @FindView fields stay unset until the CustomAnnontation call below fills them
            // from itemView, so nothing in this constructor may read them earlier.
            super(itemView);

            FontUtils.setViewGroupFont((ViewGroup) itemView, AppUtils.getDefaultFont(mContext), AppUtils.SIZE_FONT_DEFAULT, View.class);
            new CustomAnnontation(mContext, this, itemView, false);
        }
    }
}
