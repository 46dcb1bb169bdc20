/*
 * Shows the hot list's items as notices without copying its data: it borrows HotListAdapter from
 * the main screen's hot content and reads the count and items from it. The link is made lazily in
 * registerDataSetObserver, because the hot adapter may not exist yet when this adapter is created.
 * Once linked, each change in the hot adapter is relayed as a change here, so loading or
 * refreshing the hot list updates the notices.
 */
package cn.qualeria.shCultureCloud.ui.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.dto.Hot;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.ui.custom.RoundImageView;
import cn.qualeria.shCultureCloud.util.BaseUtil;

/**
 * 通知列表：场馆发布的通知，即热门页已从服务器加载的发布内容。
 * 热门列表刷新或加载更多时，通知列表随之更新。
 */
public class NoticeListAdapter extends BaseAdapter {

	private MainActivity context;
	/** 热门列表的适配器,通知直接读它的数据;热门列表尚未返回时为null,通知为空 */
	private HotListAdapter hotAdapter;

	public NoticeListAdapter(MainActivity mMainActivity) {
		this.context = mMainActivity;
	}

	/**
	 * 通知列表挂上本适配器(setAdapter或重新显示)时,取热门列表第一次返回后才有的适配器
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Looked up on every registration, but linked only once; later registrations keep the
		// first adapter.
		HotListAdapter hot = context.getMainSMenuContent().getMainSMenuHotContent().adapter;
		if (hotAdapter == null && hot != null) {
			hotAdapter = hot;
			// This relay makes the notice list follow each load of the hot list.
			hotAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
			// Tells the list just attached that items may now exist.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Zero until linked, so the list never asks for an item before then.
		return hotAdapter == null ? 0 : hotAdapter.getCount();
	}

	@Override
	public Hot getItem(int position) {
		// Valid only after linking; getCount keeps the requested positions below the hot list's
		// count.
		return hotAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.noticelist_item, parent, false);
			holder = new TagHolder();
			// Binds the holder's views by the ntli_? id pattern, once per inflated row.
			BaseUtil.initViews(context, convertView, holder, "ntli_?");
			// A recycled row reuses its holder and skips the lookup.
			convertView.setTag(holder);
		} else {
			holder = (TagHolder) convertView.getTag();
		}
		// Every view is set on every call, including in the else branches, because recycled rows
		// keep their old values.
		Hot notice = getItem(position);
		// 发布者(场馆)的头像、名称和关注数
		if (notice.company != null && notice.company.attachment != null) {
			context.mApplication.mImageLoader.displayImage(notice.company.attachment.filePath, holder.photo, true);
		} else {
			holder.photo.setImageResource(R.drawable.face_default);
		}
		// Falls back to the content name when there is no company.
		holder.title.setText(notice.company != null ? notice.company.companyName : notice.contentName);
		holder.care.setText("关注 " + (notice.company != null ? notice.company.attentionCount : 0));
		holder.describe.setText(notice.publishedContent);
		if (notice.topAttachment != null) {
			holder.background.setVisibility(View.VISIBLE);
			context.mApplication.mImageLoader.displayImage(notice.topAttachment.filePath, holder.background, false);
		} else {
			holder.background.setVisibility(View.GONE);
		}
		int images = notice.attachmentList == null ? 0 : notice.attachmentList.size();
		// The count badge shows only for two or more images, though its text is always set.
		holder.imageNumb.setVisibility(images > 1 ? View.VISIBLE : View.GONE);
		holder.imageNumb.setText(String.valueOf(images));
		// A missing count is shown as 0.
		holder.smile.setText(notice.pointCount == null ? "0" : notice.pointCount);
		return convertView;
	}

	class TagHolder {
		RoundImageView photo;
		TextView title;
		TextView care;
		TextView describe;
		ImageView background;
		TextView imageNumb;
		TextView smile;
	}
}
